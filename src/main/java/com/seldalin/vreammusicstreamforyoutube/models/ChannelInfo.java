package com.seldalin.vreammusicstreamforyoutube.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One lyrics result: artist, song title, a lyrics excerpt and the page of the whole text.
 */
public class ChannelInfo {

    String publisher;
    String songTitle;
    String lyrics;
    String url;

    /**
     * Reads the lyrics API's reply object; a missing key throws.
     */
    public ChannelInfo(JSONObject info) throws JSONException {
        // getString throws when a key is missing, and a JSON null comes back as the text "null".
        // publisher holds the artist.
        this.publisher = info.getString("artist");
        this.songTitle = info.getString("song");
        this.lyrics = info.getString("lyrics");
        this.url = info.getString("url");
    }

    public String getPublisher() {
        return publisher;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getUrl() {
        return url;
    }
}
