/*
 * Represents one row of a sectioned library list. A row is either a data row, built from the
 * current Cursor row as a YoutubeVideo or a Playlist, or a labelled row such as a header or empty
 * placeholder. SectionType tells which section and kind of row it is, and an index is carried
 * alongside.
 */
package com.seldalin.vreammusicstreamforyoutube.models;

import android.content.Context;
import android.database.Cursor;

public class ListRow {


    public enum SectionType {
        WATCH_LATER_SECTION,
        HISTORY_SECTION,
        FAVORITE_SECTION,
        WATCH_LATER_SECTION_HEADER,
        HISTORY_SECTION_HEADER,
        FAVORITE_SECTION_HEADER,
        EMPTY_SECTION,
        FAVORITE_SECTION_STATION,
        FAVORITE_SECTION_DOWNLOAD,
        FAVORITE_SECTION_ADD
    }

    SectionType section;
    YoutubeVideo video;
    Playlist playlist;
    int index;
    Context context;
    String label;

    /**
     * Reads whatever row the cursor currently points at, so the caller must position the cursor
     * first. isVideo picks which model is built; the other reference stays null, as does label.
     */
    public ListRow(Cursor data, SectionType section, Context context, boolean isVideo, int index) {
        if (isVideo) {
            this.video = new YoutubeVideo(data);
        }
        else {
            this.playlist = new Playlist(data);
        }

        this.section = section;
        this.context = context;
        this.index = index;
    }

    /**
     * Neither video nor playlist is set here, so both getters return null for such rows.
     */
    public ListRow(String label, int index, SectionType section, Context context) {
        this.label = label;
        this.index = index;
        this.section = section;
        this.context = context;
    }

    public SectionType getSection() {
        return section;
    }

    public String getLabel() {
        return label;
    }

    public YoutubeVideo getVideo() {
        return video;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public int getIndex() {
        return index;
    }
}
