/*
 * Robolectric tests for the full-list screen opened by tapping a My music section header's count.
 * Setup grants the overlay permission, starts the app, puts three songs in playlist 2 and one in
 * playlist 1, then selects the My music tab. The helpers for finding rows, choosing menu entries,
 * answering dialogs and reading the popup queue come from MyProfileFragmentTest. The tests cover
 * opening and leaving each list, removing with confirmation, Remove all, and Play all.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.popup.Floaty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragmentTest.answer;
import static com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragmentTest.count;
import static com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragmentTest.idle;
import static com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragmentTest.menu;
import static com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragmentTest.openMyMusic;
import static com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragmentTest.played;
import static com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragmentTest.row;
import static com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragmentTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * A screen 2000dp tall gives room to lay out every row; the row helpers search only children that
 * are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HistoryFragmentTest {

    MainActivity activity;
    RecyclerView list;

    @Before
    public void openTab() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivityStartTest.installFromStore();
        activity = MainActivityStartTest.start().get();
        activity.database.insertVideo(video("Rk1aNw0dUs7", "Song A"), 2);
        activity.database.insertVideo(video("Cp4kZr9WnE2", "Song B"), 2);
        activity.database.insertVideo(video("Gs0hNc9WeY2", "Song C"), 2);
        activity.database.insertVideo(video("Lm2xHf6QaR0", "Song D"), 1);
        list = openMyMusic(activity);
    }

    /** Taps the count of a section header; returns the full list's screen. */
    View openFullList(String header) {
        // Clicks the header's moreTextView, and the full list then sits in R.id.container.
        row(list, header).findViewById(R.id.moreTextView).performClick();
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    static ListView videos(View screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    @Test
    public void countOpensTheWholeListAndBackReturns() {
        View screen = openFullList("Watch later");
        assertEquals("Watch later", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
        // 3 rows, one for each insert into playlist 2.
        assertEquals(3, videos(screen).getAdapter().getCount());
        assertNotNull(row(videos(screen), "Song A"));

        screen.findViewById(R.id.backButton).performClick();
        idle();
        // Back empties the container, so the next header tap opens a new screen.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        screen = openFullList("Recently watched");
        assertEquals("Recently watched", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
        // Recently watched holds only Song D, the one insert into playlist 1.
        assertEquals(1, videos(screen).getAdapter().getCount());
    }

    @Test
    public void removingOneAsksFirst() {
        View screen = openFullList("Watch later");
        row(videos(screen), "Song B").findViewById(R.id.overflowButton).performClick();
        menu("Remove from watch later");
        // A negative answer keeps all three rows; the positive answer later removes Song B, shows
        // a toast and leaves 2.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, videos(screen).getAdapter().getCount());

        row(videos(screen), "Song B").findViewById(R.id.overflowButton).performClick();
        menu("Remove from watch later");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Song B removed", ShadowToast.getTextOfLatestToast());
        assertEquals(2, videos(screen).getAdapter().getCount());
        assertNull(row(videos(screen), "Song B"));
    }

    @Test
    public void removeAllEmptiesTheList() {
        View screen = openFullList("Watch later");
        // moreOptionsButton opens the screen's own menu.
        screen.findViewById(R.id.moreOptionsButton).performClick();
        menu("Remove all");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, videos(screen).getAdapter().getCount());

        screen.findViewById(R.id.backButton).performClick();
        // Back on My music, Watch later shows its empty text while Recently watched keeps its
        // count of 1, so Remove all cleared only this list.
        assertNotNull(row(list, "No videos to watch later"));
        assertEquals("1", count(row(list, "Recently watched")));
    }

    @Test
    public void playAllPlaysTheListFromTheStart() {
        View screen = openFullList("Watch later");
        screen.findViewById(R.id.moreOptionsButton).performClick();
        menu("Play all");
        Floaty popup = played();
        assertEquals(0, popup.videoIndex);
        assertEquals(3, popup.videos.size());
        // Song C was inserted last and comes first, so the queue starts at index 0 with the newest
        // entry.
        assertEquals("Song C", popup.videos.get(0).getmTitle());
    }
}
