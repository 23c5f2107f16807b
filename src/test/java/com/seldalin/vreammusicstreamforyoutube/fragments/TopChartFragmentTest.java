/*
 * Tests the trending tab, page 0 of the main activity's pager, against the country and music-only
 * preferences and against its twelve-hour cache. The public static helpers are open for other
 * tests to use. titlesShown waits for the loading indicator to go away, then scrolls to each row
 * in turn so the row is bound before its title is read. The first test also checks three things: a
 * tap gives Floaty's service a queue of the tapped video followed by the history, and the row
 * menu's three entries open the favorites dialog, add the video to watch later and share it.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.dialogs.AddToFavDialogFragment;
import com.seldalin.vreammusicstreamforyoutube.helpers.PreferenceHelper;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.popup.Floaty;
import com.seldalin.vreammusicstreamforyoutube.youtube.ModelParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest.idleUntil;
import static com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest.chooseFromMenu;
import static com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest.installFromStore;
import static com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopChartFragmentTest {

    public static TopChartFragment trending(MainActivity activity) {
        // The tests rely on getItem returning the fragment the pager actually shows, because they
        // read that fragment's loaded list.
        return (TopChartFragment) ((FragmentPagerAdapter) activity.pager.getAdapter()).getItem(0);
    }

    /** Scrolls the list to a row and returns it. */
    public static View row(TopChartFragment f, int position) {
        // Scrolling first makes the RecyclerView bind a holder for rows beyond the visible area;
        // idling runs the scroll and layout, without which findViewHolderForAdapterPosition
        // returns null for those positions.
        f.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return f.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the load and reads the titles on the list's rows. */
    public static List<String> titlesShown(final TopChartFragment f) throws Exception {
        // A GONE loading indicator marks the end of the load; only after that does
        // adapter.getItemCount reflect the chart.
        idleUntil(() -> f.loadingIndicator.getVisibility() == View.GONE);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < f.adapter.getItemCount(); i++) {
            titles.add(((TextView) row(f, i).findViewById(R.id.titleTextView)).getText().toString());
        }
        return titles;
    }


    @Test
    public void trendingShowsTheCountrysMusicChartPlaysAndRowMenuActs() throws Exception {
        installFromStore();
        Context app = RuntimeEnvironment.getApplication();
        // The preferences are written before start, so the first load already uses Japan and the
        // music-only filter.
        PreferenceHelper.putString(app, "country_pref_key", "JP");
        PreferenceHelper.putBoolean(app, "music_only_pref_key", true);
        MainActivity activity = start().get();
        TopChartFragment f = trending(activity);

        List<String> titles = titlesShown(f);
        assertTrue(titles.contains("DJ Halcyon - Circuit Garden"));
        // Copper Kings appears only in the US chart; Kitchen Corner is in the unfiltered Japan
        // chart of the other test, so the music-only filter is what removes it here.
        assertFalse(titles.contains("Copper Kings - Gravel Road"));
        assertFalse(titles.contains("Kitchen Corner - Ten Minute Tomato Soup"));

        // a tap plays the video first, then the history without it
        YoutubeVideo first = f.adapter.getVideos().get(0), tapped = f.adapter.getVideos().get(2);
        // Both videos go into list 1, the history; tapping row 2 must give the queue [tapped,
        // first], with tapped not repeated even though the history also holds it.
        activity.database.insertVideo(tapped, 1);
        activity.database.insertVideo(first, 1);
        // Overlay permission lets the tap reach Floaty.FloatHeadService, as asserted below.
        ShadowSettings.setCanDrawOverlays(true);
        View row = row(f, 2);
        row.findViewById(R.id.videoImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(Floaty.FloatHeadService.class.getName(), service.getComponent().getClassName());
        assertEquals(2, Floaty.instance.videos.size());
        assertEquals(tapped.getmVideoId(), Floaty.instance.videos.get(0).getmVideoId());
        assertEquals(first.getmVideoId(), Floaty.instance.videos.get(1).getmVideoId());
        assertEquals(0, Floaty.instance.videoIndex);

        // Entry 0 opens AddToFavDialogFragment with the row's video in its arguments.
        chooseFromMenu(row, 0);
        AddToFavDialogFragment dialog = (AddToFavDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AddToFavDialogFragment");
        assertEquals(tapped.getmVideoId(), ((YoutubeVideo) dialog.getArguments().getParcelable("BUNDLE_KEY_VIDEO")).getmVideoId());
        dialog.dismiss();

        chooseFromMenu(row, 1);
        // Entry 1 stores the video in playlist 2, which is read back as watch later; the tapped
        // video must be its first row.
        Cursor watchLater = activity.database.getPlaylistVideos(2L, -1);
        assertEquals(tapped.getmVideoId(), ModelParser.parseVideosFromCursor(watchLater).get(0).getmVideoId());
        watchLater.close();

        // Entry 2 shares the video's watch URL through a chooser.
        chooseFromMenu(row, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://www.youtube.com/watch?v=" + tapped.getmVideoId(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theChartComesFromItsCacheForTwelveHours() throws Exception {
        installFromStore();
        Context app = RuntimeEnvironment.getApplication();
        PreferenceHelper.putString(app, "country_pref_key", "JP");
        List<String> japan = titlesShown(trending(start().get()));
        assertTrue(japan.contains("Kitchen Corner - Ten Minute Tomato Soup"));

        // the country changes without the settings' flag: the cache answers until it is 12 h old
        PreferenceHelper.putString(app, "country_pref_key", "US");
        assertEquals(japan, titlesShown(trending(start().get())));
        // Backdating the cache time by 13 h, that is 13 * 3600 * 1000 ms, puts it past the 12-hour
        // limit, so the next start loads the US chart.
        PreferenceHelper.putLong(app, "topchart_cachee_pref_key", System.currentTimeMillis() - 13 * 3600 * 1000L);
        List<String> us = titlesShown(trending(start().get()));
        assertTrue(us.contains("Copper Kings - Gravel Road"));
        assertFalse(us.contains("DJ Halcyon - Circuit Garden"));
    }
}
