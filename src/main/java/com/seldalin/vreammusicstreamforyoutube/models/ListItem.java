/*
 * Models one entry of a sectioned list. An entry either wraps a ChannelInfo result or is built
 * from a JSON description whose image is given as a drawable resource name. The DataType tag
 * separates content rows from header rows, and the getters pass the stored values to whatever
 * renders the list.
 */
package com.seldalin.vreammusicstreamforyoutube.models;

import android.content.Context;

import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItem {

    String title;
    String subTitle;
    DataType dataType;
    String dataId;
    String localId;
    /**
     * -1 means no drawable, and it stays -1 unless the JSON gives a non-blank imgResId.
     */
    int imageResId = -1;

    ChannelInfo lyricsResult;

    public enum DataType {
        LYRICS_SECTION,
        LYRICS_SECTION_DETAIL,
        STATIONS_SECTION,
        GENRE_SECTION,

        LYRICS_HEADER_SECTION,
        STATIONS_HEADER_SECTION,
        GENRE_HEADER_SECTION,
        TOPIC_HEADER_SECTION,
    }

    /**
     * Only the type and the ChannelInfo are set here; title, subtitle and ids stay null and the
     * image id stays -1.
     */
    public ListItem(DataType type, ChannelInfo lyricsResult) {
        this.dataType = type;
        this.lyricsResult = lyricsResult;
    }

    /**
     * Each key is optional, and an absent key leaves its field at the default. A dataType that is
     * present must match an enum constant name exactly, or Enum.valueOf throws
     * IllegalArgumentException.
     */
    public ListItem(JSONObject detail, Context context) throws JSONException {
        if (detail.has("localId"))
            this.localId = detail.getString("localId");
        if (detail.has("title"))
            this.title = detail.getString("title");
        if (detail.has("subTitle"))
            this.subTitle = detail.getString("subTitle");
        if (detail.has("dataType"))
            this.dataType = DataType.valueOf(detail.getString("dataType"));
        if (detail.has("dataId"))
            this.dataId = detail.getString("dataId");
        if (detail.has("imgResId")) {
            String resName = detail.getString("imgResId");
            if (!AppUtils.isBlank(resName)) {
                // The name is looked up among the drawables of the app's own package; for example,
                // imgResId "ic_star" resolves to the drawable named ic_star.
                this.imageResId = AppUtils.getResourceId(context, resName, "drawable", context.getPackageName());
            }
        }
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getDataId() {
        return dataId;
    }

    public ChannelInfo getLyricsResult() {
        return lyricsResult;
    }

    public String getLocalId() {
        return localId;
    }
}
