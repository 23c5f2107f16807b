/*
 * Holds one row of the station list screen; the type selects a header, search, station or genre
 * row, and a Genre can be attached after construction.
 */
package com.seldalin.vreammusicstreamforyoutube.models;

import android.content.Context;

public class StationSection {

    public enum StationSectionType {
        STATION_HEADER_SECTION,
        STATION_SEARCH_SECTION,
        STATION_DATA_SECTION,
        STATION_GENRE_SECTION
    }


    StationSectionType type;
    String title;
    String subtitle;
    Station station;
    Genre stationData;
    Context context;

    public StationSection(String title, String subtitle, Station station, StationSectionType type, Context context) {
        this.title = title;
        this.subtitle = subtitle;
        this.station = station;
        this.type = type;
        this.context = context;
    }

    public StationSectionType getType() {
        return type;
    }

    /**
     * Until this is called, getStationData returns null, because the constructor never sets it.
     */
    public void setStationData(Genre data) {
        this.stationData = data;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Station getStation() {
        return station;
    }

    public Genre getStationData() {
        return stationData;
    }
}
