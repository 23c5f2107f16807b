/*
 * Tests MediaDatabase on Robolectric's SQLite. Each test opens the database with the three fixed
 * playlists seeded under ids 1 to 3, as the app does, and closes it afterwards. Videos, playlists,
 * search history and stations are written through MediaDatabase and read back through ModelParser
 * or cursor counts. The names helper renders playlist summaries as "key:name:count" so that whole
 * lists compare as strings.
 */
package com.seldalin.vreammusicstreamforyoutube.database;

import android.database.Cursor;
import android.util.Xml;

import com.seldalin.vreammusicstreamforyoutube.models.Playlist;
import com.seldalin.vreammusicstreamforyoutube.models.Station;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.youtube.ModelParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {

    private MediaDatabase db;

    @Before
    public void setUp() {
        db = new MediaDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // the fixed playlists, as the app seeds them
        db.insertPlaylistWithId(1, "History", "");
        // 1 is history, 2 the watch-later list and 3 the favourites.
        db.insertPlaylistWithId(2, "Watch later", "");
        db.insertPlaylistWithId(3, "My favourite", "");
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static YoutubeVideo video(String id) {
        YoutubeVideo video = new YoutubeVideo();
        video.setmVideoId(id);
        video.setmTitle("Title " + id);
        // The stored thumbnail is what a playlist summary later shows (see
        // summariesHideTheFixedPlaylists).
        video.setmSmallThumbnail("https://i.ytimg.com/vi/" + id + "/default.jpg");
        return video;
    }

    private static ArrayList<String> names(Cursor summaries) {
        ArrayList<String> names = new ArrayList<>();
        for (Playlist playlist : ModelParser.parsePlaylists(summaries)) {
            // For example, "3:My favourite:0" for the empty favourites.
            names.add(playlist.getPlaylistKey() + ":" + playlist.getPlaylistName() + ":" + playlist.getNumElements());
        }
        return names;
    }

    @Test
    public void videoIsInsertedOncePerPlaylist() {
        assertTrue(db.insertVideo(video("a"), 3));
        // A second insert of the same video into the same playlist is refused and returns false.
        assertFalse(db.insertVideo(video("a"), 3));
        // The same video can still go into another playlist.
        assertTrue(db.insertVideo(video("a"), 2));
        ArrayList<YoutubeVideo> favourites = ModelParser.parseVideosFromCursor(db.getPlaylistVideos(3, 0));
        assertEquals(1, favourites.size());
        assertEquals("Title a", favourites.get(0).getmTitle());
    }

    @Test
    public void upgradeBuildsTheTablesAgain() {
        db.insertVideo(video("a"), 3);
        // what SQLiteOpenHelper runs when a new version opens this database
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Versions 1 to 2 stand for an upgrade; the helper works on the database that db has open.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();
        // The upgrade removed the seeded rows and the earlier favourites entry, so the same insert
        // succeeds again.
        assertFalse(db.hasPlaylist(3));
        assertTrue(db.insertVideo(video("a"), 3));
    }

    @Test
    public void summariesHideTheFixedPlaylists() {
        long rock = db.insertPlaylist("Rock", "");
        db.insertVideo(video("a"), rock);
        db.insertVideo(video("b"), rock);
        // A video in history (1) adds to no listed count.
        db.insertVideo(video("c"), 1);
        // the add-to-favourites dialog keeps "my favourite", My music lists it apart
        assertEquals("[3:My favourite:0, " + rock + ":Rock:2]", names(db.getVisiblePlaylistSummaries()).toString());
        // getPlaylistSummaries hides all three fixed lists, while getVisiblePlaylistSummaries
        // keeps favourites (3).
        assertEquals("[" + rock + ":Rock:2]", names(db.getPlaylistSummaries()).toString());
        Playlist one = new Playlist(db.getPlaylistSummary(rock));
        // The summary's thumbnail comes from one of the playlist's videos; the test accepts a or
        // b.
        assertTrue(one.getmSmallThumbnail().matches("https://i.ytimg.com/vi/[ab]/default.jpg"));
    }

    @Test
    public void playlistIsRenamedAndDeletedWithItsVideos() {
        long id = db.insertPlaylist("Old", "PL1");
        db.insertVideo(video("a"), id);
        db.renamePlaylist("New", id);
        assertEquals("[3:My favourite:0, " + id + ":New:1]", names(db.getVisiblePlaylistSummaries()).toString());
        // Deletion goes by the second insertPlaylist argument; a repeat finds nothing and returns
        // false.
        assertTrue(db.deletePlaylistByPlaylistId("PL1"));
        assertFalse(db.deletePlaylistByPlaylistId("PL1"));
        // The playlist's videos were removed with it.
        assertEquals(0, db.getPlaylistVideos(id, 0).getCount());
    }

    @Test
    public void videoIsRemovedFromUserPlaylistsOnly() {
        long rock = db.insertPlaylist("Rock", "");
        db.insertVideo(video("a"), 1);
        db.insertVideo(video("a"), 2);
        db.insertVideo(video("a"), rock);
        // Only the user playlist is reported, although the video also sits in 1 and 2.
        assertEquals(rock, db.findPlaylistIdForVideo("a"));
        assertTrue(db.deleteVideoFromUserPlaylists("a"));
        // -1 once no user playlist holds the video.
        assertEquals(-1, db.findPlaylistIdForVideo("a"));
        // History and watch later keep their copies.
        assertEquals(1, db.getPlaylistVideos(1, 0).getCount());
        assertEquals(1, db.getPlaylistVideos(2, 0).getCount());
    }

    @Test
    public void searchHistoryIsMatchedTrimmedAndCleared() {
        // 25 queries plus "Rock Hits" twice make 27 adds.
        for (int i = 0; i < 25; i++) {
            db.addSearch("query " + i);
        }
        db.addSearch("Rock Hits");
        db.addSearch("Rock Hits");
        Cursor history = db.getSearches();
        // The history is capped at 20 rows, newest first.
        assertEquals(20, history.getCount());
        history.moveToFirst();
        assertEquals("Rock Hits", history.getString(history.getColumnIndex("name")));
        // "roc" matches "Rock Hits" once despite the case difference, so the repeated search is
        // stored as one row.
        assertEquals(1, db.findSearches("roc").getCount());
        assertTrue(db.clearSearches());
        assertEquals(0, db.getSearches().getCount());
    }

    @Test
    public void favouriteStationIsStoredAndListed() throws Exception {
        // Station lists have their own insert and lookup calls.
        db.insertStationPlaylist(1, "My stations", "");
        assertTrue(db.hasStationPlaylist(1));
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader("<station name=\"Jazz FM\" id=\"42\" lc=\"7\" genre=\"Jazz\"/>"));
        parser.nextTag();
        // The station is read from the element's attributes; its URL joins a fixed host, the given
        // path and the id attribute, as the assertion below shows.
        Station station = new Station(parser, "/sbin/tunein-station.pls");
        assertTrue(db.insertStation(station, 1));
        // The same station twice in one list is refused.
        assertFalse(db.insertStation(station, 1));
        ArrayList<Station> stations = ModelParser.parseStationsFromCursor(db.getPlaylistStations(1, 0));
        assertEquals(1, stations.size());
        assertEquals("Jazz FM", stations.get(0).getName());
        assertEquals("http://yp.shoutcast.com/sbin/tunein-station.pls?id=42", stations.get(0).getUrl());
        // Deletion takes the station id and the list id as strings.
        assertTrue(db.deleteStation("42", "1"));
    }
}
