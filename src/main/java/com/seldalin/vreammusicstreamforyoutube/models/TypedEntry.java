package com.seldalin.vreammusicstreamforyoutube.models;

import com.seldalin.vreammusicstreamforyoutube.YoutubeScopes;

/**
 * Plain holder that pairs an item action with its text and icon.
 */
public class TypedEntry {
    public YoutubeScopes.ItemAction type;
    public String text;
    public int iconResId;

    public TypedEntry(YoutubeScopes.ItemAction type, String text, int iconResId) {
        this.type = type;
        this.text = text;
        this.iconResId = iconResId;
    }
}
