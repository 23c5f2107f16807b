/*
 * Single-method callback that reports a new position as an int.
 */
package com.seldalin.vreammusicstreamforyoutube.query;

public interface PositionListener {

    void onPositionChanged(int position);
}
