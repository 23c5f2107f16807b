/*
 * Robolectric tests for the My music tab, which previews Watch later, Recently watched and user
 * playlists. The file also holds helpers that the other fragment tests import. Setup puts three
 * songs in playlist 2, one in playlist 1 and two in a new Gym playlist, then selects pager page 3.
 * The helpers find rows by exact text among a list's laid-out children, click entries in the
 * latest popup menu, answer the latest AlertDialog, type into the edit dialog and confirm, and
 * check that the popup player service started before returning its static instance. The helpers
 * that click or read rows idle the main looper so that posted work has finished.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.popup.Floaty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyProfileFragmentTest {

    MainActivity activity;
    RecyclerView list;
    /**
     * Row id of the Gym playlist, used to check its videos after it is deleted.
     */
    long gym;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the My music tab; returns its list. */
    static RecyclerView openMyMusic(MainActivity activity) {
        // Page 3 is My music. The fragment is found by the tag that FragmentPagerAdapter gives its
        // pages, android:switcher:<pager id>:<position>.
        activity.pager.setCurrentItem(3);
        idle();
        View tab = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":3").getView();
        return (RecyclerView) tab.findViewById(R.id.recyclerView);
    }

    /** The shown rows of a list (RecyclerView or ListView) that hold this text. */
    static List<View> all(ViewGroup list, String text) {
        // Idles first so that pending adapter changes are laid out. Only direct children are
        // searched, so rows that are not laid out are never found.
        idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static View row(ViewGroup list, String text) {
        List<View> rows = all(list, text);
        // Returns null instead of throwing when nothing matches, which the tests use to assert
        // that a row is gone.
        return rows.isEmpty() ? null : rows.get(0);
    }

    static int rows(ViewGroup list, String text) {
        return all(list, text).size();
    }

    static TextView find(View view, String text) {
        // Matches the whole text exactly, not a substring; "Gym" does not match "Gym mix".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the entry with this label in the menu that is open. */
    static void menu(String label) {
        // Takes Robolectric's latest popup window, finds its ListView and clicks the labelled item
        // with performItemClick, so the list's item listener runs.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = listIn(popup.getContentView());
        View item = row(items, label);
        items.performItemClick(item, items.getPositionForView(item), 0);
        idle();
    }

    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first search that returns the first ListView found, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the dialog that is open with its positive or negative button. */
    static AlertDialog answer(int button) {
        // Clicks the given button on the latest dialog; callers pass BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    /** Types into the edit dialog that is open and taps Add. */
    static void type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(text);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The popup player's service was started; returns the queue it plays. */
    static Floaty played() {
        // Robolectric's getNextStartedService removes the intent it returns, so each call checks
        // the next start. The call fails if that start is not FloatHeadService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Floaty.FloatHeadService.class.getName(), service.getComponent().getClassName());
        // The queue and index are read from Floaty's static instance field.
        return Floaty.instance;
    }

    static YoutubeVideo video(String id, String title) {
        // Only the id, title and channel name are set, which is enough for the rows and queues
        // checked here.
        YoutubeVideo video = new YoutubeVideo();
        video.setmVideoId(id);
        video.setmTitle(title);
        video.setmAuthorName("Some channel");
        return video;
    }

    @Before
    public void openTab() {
        // the user lets the app draw over other apps (the popup player)
        ShadowSettings.setCanDrawOverlays(true);
        MainActivityStartTest.installFromStore();
        activity = MainActivityStartTest.start().get();
        // These inserts go to playlists 2 and 1, shown below as Watch later and Recently watched.
        activity.database.insertVideo(video("Rk1aNw0dUs7", "Song A"), 2);
        activity.database.insertVideo(video("Cp4kZr9WnE2", "Song B"), 2);
        activity.database.insertVideo(video("Gs0hNc9WeY2", "Song C"), 2);
        activity.database.insertVideo(video("Lm2xHf6QaR0", "Song D"), 1);
        // insertPlaylist returns the new playlist's id, which then receives two songs.
        gym = activity.database.insertPlaylist("Gym", "");
        activity.database.insertVideo(video("Aq2fVn5KjT9", "Song E"), gym);
        activity.database.insertVideo(video("Jz4cUe7QbL1", "Song F"), gym);
        list = openMyMusic(activity);
    }

    static String count(View header) {
        return ((TextView) header.findViewById(R.id.moreTextView)).getText().toString();
    }

    @Test
    public void previewsShowTheNewestTwoWithCountsAndPlayFromTheTappedOne() {
        // Watch later previews only its two newest songs. C and B were inserted last and show, A
        // does not, and the count still says 3.
        assertEquals("3", count(row(list, "Watch later")));
        assertNotNull(row(list, "Song C"));
        assertNotNull(row(list, "Song B"));
        assertNull(row(list, "Song A"));
        assertEquals("1", count(row(list, "Recently watched")));
        assertNotNull(row(list, "Song D"));

        // Tapping a preview queues the whole list of 3 and starts at the tapped song rather than
        // at index 0.
        row(list, "Song B").findViewById(R.id.videoImageView).performClick();
        Floaty popup = played();
        assertEquals(3, popup.videos.size());
        assertEquals("Song B", popup.videos.get(popup.videoIndex).getmTitle());
    }

    @Test
    public void removingAPreviewAsksFirst() {
        row(list, "Song C").findViewById(R.id.overflowButton).performClick();
        menu("Remove from watch later");
        // After the negative answer the count stays at 3.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("3", count(row(list, "Watch later")));

        row(list, "Song C").findViewById(R.id.overflowButton).performClick();
        menu("Remove from watch later");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Song C removed", ShadowToast.getTextOfLatestToast());
        assertEquals("2", count(row(list, "Watch later")));
        // Once C is removed the preview refills from the two newest left, so A appears.
        assertNull(row(list, "Song C"));
        assertNotNull(row(list, "Song A"));

        // Removing the only history song leaves the section's empty text.
        row(list, "Song D").findViewById(R.id.overflowButton).performClick();
        menu("Remove from history");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(row(list, "Song D"));
        assertNotNull(row(list, "No recently watched videos"));
    }

    @Test
    public void newPlaylistIsAddedByName() {
        row(list, "New playlist").performClick();
        type("Road");
        // "0 videos" is searched only inside the new row.
        assertNotNull(find(row(list, "Road"), "0 videos"));
    }

    @Test
    public void emptyNameAddsOrRenamesNothing() {
        int shown = list.getAdapter().getItemCount();
        row(list, "New playlist").performClick();
        // Both a name of one space and an empty rename leave the row count and Gym unchanged.
        type(" ");
        row(list, "Gym").findViewById(R.id.overflowButton).performClick();
        menu("Rename");
        type("");
        assertEquals(shown, list.getAdapter().getItemCount());
        assertNotNull(row(list, "Gym"));
    }

    @Test
    public void playlistIsRenamed() {
        row(list, "Gym").findViewById(R.id.overflowButton).performClick();
        menu("Rename");
        // The rename dialog opens filled with the current name.
        assertEquals("Gym", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).getText().toString());
        type("Gym mix");
        assertNull(row(list, "Gym"));
        // The renamed playlist keeps its 2 videos.
        assertNotNull(find(row(list, "Gym mix"), "2 videos"));
    }

    @Test
    public void deletingAPlaylistAsksFirst() {
        row(list, "Gym").findViewById(R.id.overflowButton).performClick();
        menu("Delete playlist");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(row(list, "Gym"));

        row(list, "Gym").findViewById(R.id.overflowButton).performClick();
        menu("Delete playlist");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Gym removed", ShadowToast.getTextOfLatestToast());
        assertNull(row(list, "Gym"));
        // Deleting also removes the playlist's videos, checked through a cursor on the stored id.
        assertEquals(0, activity.database.getPlaylistVideos(gym, -1).getCount());
    }

    @Test
    public void playlistOpensInItsFullList() {
        // Tapping the playlist's image opens its full list in R.id.container.
        row(list, "Gym").findViewById(R.id.videoImageView).performClick();
        idle();
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("Gym", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
        ListView videos = (ListView) screen.findViewById(android.R.id.list);
        assertNotNull(row(videos, "Song E"));
        assertNotNull(row(videos, "Song F"));
    }

    @Test
    public void playAllPlaysThePlaylistFromTheStart() {
        row(list, "Gym").findViewById(R.id.overflowButton).performClick();
        menu("Play all");
        Floaty popup = played();
        assertEquals(0, popup.videoIndex);
        // Song F, added last, leads the queue of 2, and playback starts at index 0.
        assertEquals("Song F", popup.videos.get(0).getmTitle());
        assertEquals(2, popup.videos.size());
    }
}
