/*
 * Robolectric tests for the dialog that adds a video to a playlist from a row's menu. Setup starts
 * the installed app and waits for titles on the Trending tab, and openFromTrending opens the
 * dialog from the first Trending row. The helpers scroll the dialog's RecyclerView so each row
 * gets bound, read the radio buttons, and count a playlist's videos straight from the activity's
 * database. The tests check that a typed name creates a playlist holding the video, that picking
 * another row moves the video there, and that scrolling a long list never changes the stored
 * choice.
 */
package com.seldalin.vreammusicstreamforyoutube.dialogs;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.fragments.GenreDetailFragment;
import com.seldalin.vreammusicstreamforyoutube.fragments.TopChartFragment;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest.installFromStore;
import static com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest.start;
import static com.seldalin.vreammusicstreamforyoutube.fragments.DiscoverFragmentTest.openGenre;
import static com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest.chooseFromMenu;
import static com.seldalin.vreammusicstreamforyoutube.fragments.TopChartFragmentTest.row;
import static com.seldalin.vreammusicstreamforyoutube.fragments.TopChartFragmentTest.titlesShown;
import static com.seldalin.vreammusicstreamforyoutube.fragments.TopChartFragmentTest.trending;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddToFavDialogFragmentTest {

    MainActivity activity;
    TopChartFragment trending;

    /**
     * Runs before each test, so both fields are set and Trending already shows rows;
     * openFromTrending needs row 0 to exist.
     */
    @Before
    public void openTrending() throws Exception {
        installFromStore();
        activity = start().get();
        trending = trending(activity);
        titlesShown(trending);
    }

    /** Taps "Add to favourites" in the first Trending row's menu. */
    AddToFavDialogFragment openFromTrending() {
        // Menu entry 0 is the add-to-favourites item. The dialog is then looked up by its tag
        // string, and the lookup gives null if the dialog was shown under another tag.
        chooseFromMenu(row(trending, 0), 0);
        return (AddToFavDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddToFavDialogFragment");
    }

    RadioButton radio(AddToFavDialogFragment dialog, int position) {
        // The list is scrolled and the looper idled first so that the row at this position is laid
        // out and bound. Without this step, findViewHolderForAdapterPosition gives null for a row
        // off screen.
        dialog.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (RadioButton) dialog.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.defaultRadioButton);
    }

    /** The playlist names on the rows, the checked one marked with a star. */
    List<String> rows(AddToFavDialogFragment dialog) {
        List<String> rows = new ArrayList<>();
        // Walks every adapter position rather than the visible children, so playlists off screen
        // are included. For example, once the video is in "Road trip", this gives [My favorites,
        // Road trip*].
        for (int i = 0; i < dialog.recyclerView.getAdapter().getItemCount(); i++) {
            RadioButton radio = radio(dialog, i);
            rows.add(radio.getText() + (radio.isChecked() ? "*" : ""));
        }
        return rows;
    }

    int count(long playlist) {
        Cursor videos = activity.database.getPlaylistVideos(playlist, -1);
        int count = videos.getCount();
        // The cursor is closed right after counting, so repeated calls leave no cursor open.
        videos.close();
        return count;
    }

    @Test
    public void aNewNameMakesAPlaylistAndAChoiceMovesTheVideoThere() throws Exception {
        AddToFavDialogFragment dialog = openFromTrending();
        YoutubeVideo video = dialog.video;
        assertEquals(Arrays.asList("My favorites"), rows(dialog));
        // a blank name makes nothing
        dialog.addButton.performClick();
        // The dialog stays open and the playlist total stays at 1, the lone "My favorites" row
        // shown above.
        assertTrue(dialog.isAdded());
        assertEquals(1, activity.database.getVisiblePlaylistSummaries().getCount());
        dialog.newPlaylistField.setText("Road trip");
        dialog.addButton.performClick();
        // Idling lets the posted dismissal and the database write finish before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        long roadTrip = activity.database.findPlaylistIdForVideo(video.getmVideoId());
        // The new playlist's id must be greater than 3, the id that choosing "My favorites" gives
        // below.
        assertTrue(roadTrip > 3);

        dialog = openFromTrending();
        assertEquals(Arrays.asList("My favorites", "Road trip*"), rows(dialog));
        // Row 0 is "My favorites". Clicking its radio moves the video, so "Road trip" drops to 0
        // videos and the video is not kept in both playlists.
        radio(dialog, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertEquals(3, activity.database.findPlaylistIdForVideo(video.getmVideoId()));
        assertEquals(0, count(roadTrip));

        // a genre list's menu opens it too, for its own video
        activity.pager.setCurrentItem(1);
        GenreDetailFragment genre = openGenre(activity, 3);
        // getChildAt(1) is the second laid-out row of the genre list. Matching its title against
        // dialog.video shows that the dialog takes that row's own video.
        View row = ((ListView) genre.getView().findViewById(android.R.id.list)).getChildAt(1);
        chooseFromMenu(row, 0);
        dialog = (AddToFavDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddToFavDialogFragment");
        assertEquals(((TextView) row.findViewById(R.id.titleTextView)).getText().toString(), dialog.video.getmTitle());
        // Neither row is starred for this other video.
        assertEquals(Arrays.asList("My favorites", "Road trip"), rows(dialog));
    }

    @Test
    public void scrollingALongListLeavesTheVideoInItsPlaylist() {
        AddToFavDialogFragment dialog = openFromTrending();
        YoutubeVideo video = dialog.video;
        // The dialog is closed before the database is changed, so the next opening reads fresh
        // data. The video goes into playlist 3, and 30 more playlists (List 10 to List 39) make
        // the list long.
        dialog.dismiss();
        activity.database.insertVideo(video, 3);
        for (int i = 10; i < 40; i++) {
            activity.database.insertPlaylist("List " + i, "");
        }

        // a finger drags the list down to its last row, the checked "My favorites"
        dialog = openFromTrending();
        // 60 steps of 50 px scroll 3000 px in all. Idling after each step lets rows be recycled
        // and rebound, and rebinding must not fire a radio click that would move the video.
        for (int i = 0; i < 60; i++) {
            dialog.recyclerView.scrollBy(0, 50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, activity.database.findPlaylistIdForVideo(video.getmVideoId()));
        assertTrue(dialog.isAdded());
        // 30 inserted lists plus "My favorites" make 31 rows, so position 30 is the last row. It
        // must still be checked.
        assertTrue(radio(dialog, 30).isChecked());
    }
}
