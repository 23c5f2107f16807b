/*
 * Models one radio station, built either from a station element of an XML feed or from a Cursor
 * row. The XML path derives a stream URL from a prefix supplied by the caller and the station id.
 * The Cursor path reads the URL, playlist id and last-update time as they were saved.
 */
package com.seldalin.vreammusicstreamforyoutube.models;

import android.database.Cursor;

import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Station {


    String name;
    String stationId;
    String locale;
    String genre;
    String url;
    String playlistId;
    String lastUpdate;

    /**
     * Expects the parser to sit on a station start tag. Parse errors are printed and swallowed, so
     * a partly filled Station can be returned.
     */
    public Station(XmlPullParser parser, String prefix) {
        try {
            parser.require(XmlPullParser.START_TAG, null, "station");

            this.name = AppUtils.nullToEmpty(parser.getAttributeValue(null, "name"));
            this.stationId = parser.getAttributeValue(null, "id");
            this.locale = parser.getAttributeValue(null, "lc");
            this.genre = AppUtils.nullToEmpty(parser.getAttributeValue(null, "genre"));
            // The URL is built only when AppUtils.isBlank rejects neither prefix nor id, otherwise
            // it stays null; for prefix "/p" and id "42" the part after the host is "/p?id=42".
            if (!AppUtils.isBlank(prefix) && !AppUtils.isBlank(this.stationId)) {
                this.url = String.format("http://yp.shoutcast.com%s?id=%s", prefix, this.stationId);
            }

            // Requiring the station end tag right after nextTag means the element may have no
            // child elements; a child makes require throw, and control lands in the catch.
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, null, "station");
        } catch (XmlPullParserException|IOException e) {
            e.printStackTrace();
        }
    }

    public Station(Cursor cursor) {
        this.name = cursor.getString(cursor.getColumnIndex("title"));
        this.stationId = cursor.getString(cursor.getColumnIndex("station_id"));
        // No locale column is read; a fixed "0" is stored instead.
        this.locale = "0";
        this.genre = cursor.getString(cursor.getColumnIndex("genre"));
        this.url = cursor.getString(cursor.getColumnIndex("url"));
        this.playlistId = cursor.getString(cursor.getColumnIndex("playlist_id"));
        this.lastUpdate = cursor.getString(cursor.getColumnIndex("last_update"));
    }

    public String getName() {
        return name;
    }

    public String getStationId() {
        return stationId;
    }

    public String getLocale() {
        return locale;
    }

    public String getGenre() {
        return genre;
    }

    public String getUrl() {
        return url;
    }

    public String getPlaylistId() {
        return playlistId;
    }
}
