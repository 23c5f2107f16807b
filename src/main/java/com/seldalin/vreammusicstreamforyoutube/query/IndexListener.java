/*
 * Single-method callback that reports a changed index as an int.
 */
package com.seldalin.vreammusicstreamforyoutube.query;

public interface IndexListener {

    void onIndexChanged(int index);
}
