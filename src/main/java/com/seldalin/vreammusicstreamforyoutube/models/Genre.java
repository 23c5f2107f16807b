package com.seldalin.vreammusicstreamforyoutube.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Absent keys fall back to an empty name and a zero count and id. Any "&amp;" in a name is turned
 * back into "&".
 */
public class Genre {

    int id,count;
    String name;

    public Genre(JSONObject obj) throws JSONException {
        if (obj.has("name")) {
            name = obj.getString("name");
            name = name.replace("&amp;", "&");
        } else {
            name = "";
        }

        if (obj.has("count"))
            count = obj.getInt("count");
        else
            count = 0;

        if (obj.has("id"))
            id = obj.getInt("id");
        else
            id = 0;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
