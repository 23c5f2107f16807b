/*
 * Defines the SQLite schema for the app's database, vream_db, at version 1. Android calls onCreate
 * the first time the database is opened, and it creates five tables. Android calls onUpgrade when
 * the version passed to the superclass constructor is raised above the stored one. Videos and
 * stations point at their owning list through an integer playlist_id column. The playlist and
 * station_playlist tables keep a text playlist_id beside their own _id.
 */
package com.seldalin.vreammusicstreamforyoutube.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper{

    public DatabaseHelper(Context context) {
        // Null selects the default cursor factory. Raising the last argument is what makes
        // existing installs run onUpgrade.
        super(context, "vream_db", null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTableVideos = "create table video ("
                + "_id integer primary key autoincrement, "
                + "video_id text,"
                + "title text,"
                + "thumbnail text,"
                + "thumbnail_small text,"
                + "publish_date text,"
                + "author_name text,"
                + "summary text,"
                + "video_format_1 text,"
                + "video_format_6 text,"
                + "high_quality_url text,"
                + "view_count integer default 0,"
                + "numlikes integer default 0,"
                + "numdislikes integer default 0,"
                + "duration integer default 0,"
                + "playlist_id integer)";

        String createTablePlaylist = "create table playlist ("
                + "_id integer primary key autoincrement, "
                + "playlist_id text, "
                + "name text)";

        // Search rows inserted without an rtype get the text history, as happens with rows added
        // by addSearch in MediaDatabase.
        String createTableSearch = "create table search ("
                + "_id integer primary key autoincrement, "
                + "rtype text DEFAULT 'history' ,"
                + "name text)";

        String createTableStation = "create table station ("
                + "_id integer primary key autoincrement, "
                + "station_id text,"
                + "title text,"
                + "url text,"
                + "genre text,"
                + "last_update text,"
                + "playlist_id integer)";

        String createTableStationPlaylist = "create table station_playlist ("
                + "_id integer primary key autoincrement, "
                + "playlist_id text, "
                + "name text)";

        db.execSQL(createTableVideos);
        db.execSQL(createTablePlaylist);
        db.execSQL(createTableSearch);
        db.execSQL(createTableStation);
        db.execSQL(createTableStationPlaylist);

    }
    /**
     * Drops every table, then calls onCreate to build them again at the new version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logging upgrade
        Log.w(DatabaseHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // This list must name every table that onCreate builds. Its plain create table statements
        // would throw on any table left in place.
        for (String table : new String[]{"video", "playlist", "search", "station", "station_playlist"}) {
            db.execSQL("drop table if exists " + table);
        }
        onCreate(db);
    }

}
