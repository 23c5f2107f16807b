/*
 * Tests the settings screen, a RecyclerView list opened from the options menu, through the real
 * activity. Rows are found by adapter position and tapped. The stored preferences, database
 * counts, toasts, started intents and the page loaded by the web fragment that replaces settings
 * in the container are then checked. The AlertDialog helper answers each confirmation with a
 * chosen button.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    // rows, in order: header, music only, loop, clear recently watched, clear searches, country,
    // header, help, feedback, Facebook, credits, privacy, copyright
    private static final int MUSIC_ONLY = 1, LOOP = 2, CLEAR_WATCHED = 3, CLEAR_SEARCHES = 4, HELP = 7,
            FEEDBACK = 8, FACEBOOK = 9, CREDITS = 10, PRIVACY = 11;

    private MainActivity activity;
    private SettingsFragment settings;

    @Before
    public void openSettings() {
        MainActivityStartTest.installFromStore();
        activity = MainActivityStartTest.start().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        idle();
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row on screen at that position, after a layout pass. */
    private View row(int position) {
        // A RecyclerView only creates view holders during layout, so without this pass
        // findViewHolderForAdapterPosition returns null. It also returns null for a position that
        // stays off screen at this size.
        View list = settings.settingsList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return settings.settingsList.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position) {
        row(position).performClick();
        idle();
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void musicOnlyAndLoopAreSaved() {
        // Each checkbox is clicked once. Music-only flips from unset to true, and loop, read with
        // a default of true, must end stored as false.
        row(MUSIC_ONLY).findViewById(R.id.checkBox1).performClick();
        row(LOOP).findViewById(R.id.checkBox1).performClick();

        assertTrue(prefs().getBoolean("music_only_pref_key", false));
        // Changing a setting also raises this flag.
        assertTrue(prefs().getBoolean("settings_did_change_pref_key", false));
        assertFalse(prefs().getBoolean("loop_pref_key", true));
    }

    @Test
    public void clearingHistoryAndSearchesWaitsForYes() {
        YoutubeVideo video = new YoutubeVideo();
        video.setmVideoId("Rk1aNw0dUs7");
        activity.database.insertVideo(video, 1L);
        activity.database.addSearch("northwind");

        tap(CLEAR_WATCHED);
        // No leaves the watched video and the saved search in place; only yes clears them and
        // shows the matching toast.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, activity.database.getPlaylistVideos(1L, -1).getCount());
        tap(CLEAR_WATCHED);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, activity.database.getPlaylistVideos(1L, -1).getCount());
        assertEquals(activity.getString(R.string.remove_all_recent_cleared), ShadowToast.getTextOfLatestToast());

        tap(CLEAR_SEARCHES);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, activity.database.getSearches().getCount());
        tap(CLEAR_SEARCHES);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, activity.database.getSearches().getCount());
        assertEquals(activity.getString(R.string.remove_search_history_cleared), ShadowToast.getTextOfLatestToast());
    }

    private String openPage(int position) throws IOException {
        tap(position);
        WebFragment page = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // Strips the asset prefix, so the URL for help becomes "en/support.html". Opening that
        // path throws IOException when the file is not packaged, which fails the test.
        activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
        // Going back through the page's own button restores the settings screen, which the next
        // openPage call needs to find its row.
        page.getView().findViewById(R.id.backButton).performClick();
        idle();
        return url;
    }

    @Test
    public void helpCreditsAndPrivacyOpenTheirPages() throws IOException {
        assertEquals("file:///android_asset/en/support.html", openPage(HELP));
        assertEquals("file:///android_asset/en/credit.html", openPage(CREDITS));
        assertEquals("file:///android_asset/en/policy.html", openPage(PRIVACY));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
    }

    private Intent chosen() {
        // Both feedback and the social page go through a chooser, so the real intent is the one
        // wrapped inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void feedbackWritesAMailAndFacebookOpensThePage() {
        tap(FEEDBACK);
        Intent mail = chosen();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // A mailto address and a subject carrying the app version.
        assertEquals("App Feedback v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        tap(FACEBOOK);
        assertEquals("https://www.facebook.com/exampleapp", chosen().getData().toString());

        // with the Facebook app installed, the page opens in it
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        tap(FACEBOOK);
        assertEquals("fb", chosen().getData().getScheme());
    }
}
