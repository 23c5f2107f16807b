package com.seldalin.vreammusicstreamforyoutube.models;

import com.seldalin.vreammusicstreamforyoutube.YoutubeScopes;

/**
 * Plain holder that pairs an item action with its text and index.
 */
public class TypedEntry {
    public YoutubeScopes.ItemAction type;
    public String text;
    public int index;

    public TypedEntry(YoutubeScopes.ItemAction t, String txt, int ind) {
        this.type = t;
        this.text = txt;
        this.index = ind;
    }
}
