/*
 * Wraps the app's SQLite database with queries for saved video playlists, station playlists and
 * search history. A caller constructs it, calls open to get a writable database, uses the insert,
 * query and delete methods, then calls close. Every method other than the constructor, open and
 * close uses the database field, so calling one before open throws NullPointerException. Videos
 * and stations link to their list by storing that list's numeric _id in playlist_id. Several
 * queries leave out playlists with _id 1 and 2, and getPlaylistSummaries also leaves out 3.
 * Cursors returned here are closed by the caller.
 */
package com.seldalin.vreammusicstreamforyoutube.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.Station;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

public class MediaDatabase {

    private DatabaseHelper helper;
    /**
     * Stays null until open runs. close goes through helper, which also closes this connection.
     */
    private SQLiteDatabase database;

    public MediaDatabase(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    /**
     * The caller chooses _id, so playlists can be created at fixed ids. Because _id is the primary
     * key, inserting an id that already exists fails and insert returns -1; hasPlaylist lets the
     * caller check first.
     */
    public long insertPlaylistWithId(int id, String name, String playlistId) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        values.put("playlist_id", playlistId);
        return database.insert("playlist", null, values);
    }

    public boolean hasPlaylist(int id) {
        Cursor cursor = database.query("playlist", new String[]{"_id"}, "_id = " + id, null, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public long insertPlaylist(String name, String playlistId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("playlist_id", playlistId);
        return database.insert("playlist", null, values);
    }

    /**
     * Videos are deleted first so that none keep pointing at the removed _id. The result reflects
     * only whether the playlist row itself was deleted.
     */
    public boolean deletePlaylist(long id) {
        database.delete("video", "playlist_id=" + id, null);
        return database.delete("playlist", "_id=" + id, null) > 0;
    }

    /**
     * Returns the number of rows updated, so 0 means no playlist had that _id.
     */
    public long renamePlaylist(String name, long id) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return database.update("playlist", values, "_id"
                + " = " + id, null);
    }

    /**
     * Removes the video from this one playlist only; copies in other playlists stay.
     */
    public boolean deleteVideo(String videoId, int playlistId) {
        return database.delete("video", "video_id"
                + " = ? and " + "playlist_id"
                + " = " + playlistId, new String[]{String.valueOf(videoId)}) > 0;
    }

    public boolean deleteVideosInPlaylist(long playlistId) {
        return database.delete("video", "playlist_id = " + playlistId, null) > 0;
    }

    /**
     * Removes the video from every playlist except those with _id 1 and 2, and reports whether any
     * row was deleted.
     */
    public boolean deleteVideoFromUserPlaylists(String videoId) {
        return database.delete("video", "video_id"
                + " = ? and " + "playlist_id"
                + " NOT IN (1 , 2)", new String[]{String.valueOf(videoId)}) > 0;
    }

    public Cursor getPlaylistVideos(long id, int maxresult) {
        // A null limit means no LIMIT clause, so a maxresult of 0 or less returns every row. Rows
        // come newest first by _id.
        String limit = maxresult > 0 ? String.valueOf(maxresult) : null;
        return database.query("video", new String[]{
                "_id",
                "video_id",
                "title",
                "thumbnail",
                "thumbnail_small",
                "publish_date",
                "playlist_id",
                "author_name",
                "summary",
                "video_format_1",
                "video_format_6",
                "high_quality_url",
                "view_count",
                "numlikes",
                "numdislikes",
                "duration"},
                "playlist_id = " + id, null, null, null, "_id DESC",limit
        );
    }

    public boolean hasVideoInPlaylist(long id, String videoId) {
        Cursor cursor = database.query("video", new String[]{"_id"},
                "playlist_id = " + id + " and "
                        + "video_id = ?", new String[]{String.valueOf(videoId)}, null,
                null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public boolean insertVideo(YoutubeVideo video, long playlistId) {
        boolean isInserted = false;
        // Duplicates are checked per playlist and video id pair. The same video can therefore sit
        // in several playlists, but only once in each.
        if (!hasVideoInPlaylist(playlistId, video.getmVideoId())) {

            ContentValues values = new ContentValues();
            values.put("video_id", video.getmVideoId());
            values.put("title", video.getmTitle());
            values.put("thumbnail", AppUtils.nullToEmpty(video.getmThumbnail()));
            values.put("thumbnail_small", AppUtils.nullToEmpty(video.getmSmallThumbnail()));
            values.put("publish_date", AppUtils.nullToEmpty(video.getmPublished()));
            values.put("playlist_id", playlistId);
            values.put("author_name", AppUtils.nullToEmpty(video.getmAuthorName()));
            values.put("summary", AppUtils.nullToEmpty(video.getmSummary()));
            // The format columns and the high-quality URL are stored as empty strings here.
            values.put("video_format_1", "");
            values.put("video_format_6","");
            values.put("high_quality_url", "");
            values.put("view_count", video.getmViewCount());
            values.put("numlikes", video.getmNumLikes());
            values.put("numdislikes", video.getmNumDislikes());
            values.put("duration", video.getmDuration());
            long res = database.insert("video", null, values);
            // insert returns the new row id, or -1 on failure. Autoincrement ids start at 1, so a
            // positive value means the row was written.
            if (res > 0)
                isInserted = true;
        }
        return isInserted;
    }

    public boolean insertStation(Station station,int playlist_id){
        boolean isInserted = false;
        // As in insertVideo, a station is added only once per playlist, keyed by its station id.
        if (!hasStationInPlaylist(playlist_id, station.getStationId())) {

            ContentValues values = new ContentValues();



            // last_update stores the insert time as epoch milliseconds, written as a decimal
            // string.
            long millis = System.currentTimeMillis();

            values.put("station_id", station.getStationId());
            values.put("title", station.getName());
            values.put("url", AppUtils.nullToEmpty(station.getUrl()));
            values.put("genre", AppUtils.nullToEmpty(station.getGenre()));
            values.put("last_update", String.valueOf(millis));
            values.put("playlist_id", playlist_id);

            long res = database.insert("station", null, values);
            if (res > 0)
                isInserted = true;
        }
        return isInserted;
    }

    public boolean hasStationInPlaylist(long id,String stationId) {
        Cursor cursor = database.query("station", new String[]{"_id"},
                "playlist_id = " + id + " and "
                        + "station_id = ?", new String[]{String.valueOf(stationId)}, null,
                null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }


    /**
     * Both values are bound as text. SQLite applies playlist_id's integer affinity to the bound
     * text, so "5" matches a stored 5.
     */
    public boolean deleteStation(String stationId, String playlists_id) {
        return database.delete("station", "station_id"
                + " = ? and " + "playlist_id"
                + " = ?", new String[]{String.valueOf(stationId), String.valueOf(playlists_id)}) > 0;
    }

    public boolean hasStationPlaylist(int id) {
        Cursor cursor = database.query("station_playlist", new String[]{"_id"}, "_id = " + id, null, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * The same fixed-id rule as insertPlaylistWithId applies: reusing an existing _id makes insert
     * return -1.
     */
    public long insertStationPlaylist(int id, String name, String playlistId) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        values.put("playlist_id", playlistId);

        return database.insert("station_playlist", null, values);
    }

    public Cursor getPlaylistStations(long id, int maxresult) {
        // The same limit rule as getPlaylistVideos applies: a maxresult of 0 or less returns every
        // station.
        String limit = maxresult > 0 ? String.valueOf(maxresult) : null;
        return database.query("station", new String[]{
                "_id",
                "station_id",
                "title",
                "url",
                "genre",
                "last_update",
                "playlist_id",
              },
                "playlist_id = " + id, null, null, null, "_id DESC",limit
        );
    }

    public void close() {
        helper.close();
    }

    /**
     * Maps a text playlist id to its row's _id and returns -1 when no row matches. When several
     * rows match, it returns the _id of the first row the query yields.
     */
    public long findPlaylistId(String playlistId) {
        long ret = -1;
        Cursor cursor = database.query("playlist", new String[]{"_id"}, "playlist_id = ?", new String[]{String.valueOf(playlistId)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ret = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return ret;
    }

    public long findPlaylistIdForVideo(String videoId) {
        long ret = -1;
        // Playlists 1 and 2 are skipped, so this finds which other playlist holds the video, or -1
        // if none does.
        Cursor cursor = database.query("video", new String[]{"playlist_id"}, "video_id = ? and " + "playlist_id NOT IN (1 , 2)", new String[]{String.valueOf(videoId)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ret = cursor.getLong(cursor.getColumnIndex("playlist_id"));
            }
            cursor.close();
        }
        return ret;
    }

    public Cursor getVisiblePlaylistSummaries() {
        // The LEFT OUTER JOIN keeps playlists that have no videos. count(video.playlist_id) counts
        // only matched rows, so such a playlist shows elements 0 and a null thumbnail_small. For
        // other groups, SQLite takes thumbnail_small from one of the playlist's video rows.
        Cursor cursor = database.rawQuery("SELECT " +
                "playlist._id as _id," +
                "playlist.playlist_id as playlist_id," +
                "playlist.name as name, " +
                "count(video.playlist_id) as elements," +
                "video.thumbnail_small as thumbnail_small " +
                "FROM playlist " +
                "LEFT OUTER JOIN video ON playlist._id = video.playlist_id " +
                "WHERE playlist._id NOT IN (1 , 2) " +
                "GROUP BY playlist._id " +
                "order by playlist.name ASC ",null);
        // Moving to the first row lets callers read straight away. On an empty result moveToFirst
        // returns false, so callers still need to check the count.
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    /**
     * Runs the same query as getVisiblePlaylistSummaries, except that playlist _id 3 is also left
     * out.
     */
    public Cursor getPlaylistSummaries() {
        Cursor cursor = database.rawQuery("SELECT " +
                "playlist._id as _id," +
                "playlist.playlist_id as playlist_id," +
                "playlist.name as name, " +
                "count(video.playlist_id) as elements," +
                "video.thumbnail_small as thumbnail_small " +
                "FROM playlist " +
                "LEFT OUTER JOIN video ON playlist._id = video.playlist_id " +
                "WHERE playlist._id NOT IN (1 , 3 , 2) " +
                "GROUP BY playlist._id " +
                "order by playlist.name ASC ",null);
        if (cursor != null)
            cursor.moveToFirst();
        return cursor;
    }

    /**
     * Returns at most one row, because the WHERE picks a single _id and rows are grouped by it. An
     * unknown id gives an empty cursor.
     */
    public Cursor getPlaylistSummary(long id) {
        Cursor cursor = database.rawQuery("SELECT " +
                "playlist._id as _id," +
                "playlist.playlist_id as playlist_id," +
                "playlist.name as name, " +
                "count(video.playlist_id) as elements," +
                "video.thumbnail_small as thumbnail_small " +
                "FROM playlist " +
                "LEFT OUTER JOIN video ON playlist._id = video.playlist_id " +
                "WHERE playlist._id = " + id + " " +
                "GROUP BY playlist._id " +
                "order by playlist.name ASC ", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Resolves the text id through findPlaylistId, so its -1 not-found value becomes false and
     * nothing is deleted.
     */
    public boolean deletePlaylistByPlaylistId(String playlistId) {
        long id = findPlaylistId(playlistId);
        if (id != -1) {
            return deletePlaylist(id);
        }
        return false;
    }


    public boolean deleteSearch(long id) {
        return database.delete("search", "_id=" + id, null) > 0;
    }

    public Cursor getSearches() {
        return database.query("search", new String[]{
                "_id",
                "name",
                "rtype"
            },
                null, null, null, null, "_id DESC"
         );
    }

    /**
     * Matches any substring without regard to case by lowering both sides. For example, text
     * "Rock" finds "classic rock live". text must not be null, since toLowerCase is called on it.
     */
    public Cursor findSearches(String text) {
        return database.query("search", new String[]{
                        "_id",
                        "name",
                        "rtype"
                },
                "lower(name) like ?", new String[]{"%" + text.toLowerCase() + "%"}, null, null, null
        );
    }


    public boolean clearSearches() {
        return database.delete("search", null, null) > 0;
    }

    public boolean hasSearch(String name) {
        // The comparison is exact and case-sensitive, so "Rock" and "rock" count as different
        // searches.
        Cursor cursor = database.query("search", new String[]{"_id"}, "name = ? ", new String[]{name}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    // Keeps only the 20 most recent search entries
    public void trimSearchHistory() {
        String sql = "SELECT count(*) nbr  FROM search";
        Cursor cursor = database.rawQuery(sql, null);
        // count(*) always yields one row, so moveToFirst succeeds even when the table is empty.
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("nbr"));
        cursor.close();
        if (count > 20) {
            // The subquery picks the 20 highest _id values, and every other row is selected and
            // deleted one at a time. For example, with ids 1 to 23, rows 1, 2 and 3 are removed.
            String query = "select * FROM search WHERE _id not in ( SELECT _id FROM search order by _id DESC LIMIT " + 20 + "  )";
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    database.delete("search", "_id=" + id, null);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }

    public void addSearch(String name) {
        if (!hasSearch(name)) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            database.insert("search", null, values);
            // A trim follows every new insert, so history added only through this method never
            // stays above 20 rows. A repeated name skips both the insert and the trim.
            trimSearchHistory();
        }
    }



}
