/*
 * Single-method callback that reports an item's new position as an int.
 */
package com.seldalin.vreammusicstreamforyoutube.query;

public interface ItemListener {

    void onItemPositionChanged(int position);
}
