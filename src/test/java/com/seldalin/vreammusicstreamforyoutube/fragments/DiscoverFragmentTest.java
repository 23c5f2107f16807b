/*
 * Robolectric tests for the Explore tab: its sections, a genre's video list and playing from it in
 * the popup player, the lyrics search dialog, and the genre list's cache. Setup saves JP as the
 * country before starting the app, moves the pager to page 1 and takes the DiscoverFragment from
 * the pager adapter. The static helpers flatten a view's text, scroll a section into place, open a
 * genre through its tile and wait for loading to end, and read a genre list's titles. The
 * favourites dialog test also uses openGenre. Cache expiry is tested by setting the
 * video_genre_rock preference to an older time.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.helpers.PreferenceHelper;
import com.seldalin.vreammusicstreamforyoutube.popup.Floaty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest.idleUntil;
import static com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest.installFromStore;
import static com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    MainActivity activity;
    DiscoverFragment explore;

    @Before
    public void openExplore() {
        installFromStore();
        // The country is written before start(), so the first genre fetch is for JP; the cache
        // test compares against that list.
        PreferenceHelper.putString(RuntimeEnvironment.getApplication(), "country_pref_key", "JP");
        activity = start().get();
        activity.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        explore = explore(activity);
    }

    static DiscoverFragment explore(MainActivity activity) {
        // Page 1 of the pager is Explore.
        return (DiscoverFragment) ((FragmentPagerAdapter) activity.pager.getAdapter()).getItem(1);
    }

    static String text(View view) {
        // Joins text depth-first with no separators. A view that is neither a TextView nor a
        // ViewGroup adds an empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    static View section(DiscoverFragment explore, int position) {
        // Scrolling and idling bind the position, so its view holder exists when it is looked up.
        explore.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return explore.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the genre tile at that position on Explore and waits for its list. */
    public static GenreDetailFragment openGenre(MainActivity activity, int position) throws Exception {
        // Clicks the tile's image and takes the detail fragment from R.id.container. It then waits
        // until the fragment's loading indicator is GONE.
        section(explore(activity), position).findViewById(R.id.discoverImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final GenreDetailFragment genre = (GenreDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        idleUntil(() -> genre.loadingIndicator.getVisibility() == View.GONE);
        return genre;
    }

    static List<String> titles(GenreDetailFragment genre) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < genre.listView.getCount(); i++) {
            // Passing no recycled view makes the adapter build every row, not only the rows on
            // screen.
            View row = genre.listView.getAdapter().getView(i, null, genre.listView);
            titles.add(((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        }
        return titles;
    }

    AlertDialog openLyricsSearch() {
        // Section 0 is "Search lyrics". Tapping it shows an AlertDialog, which is taken as the
        // latest dialog.
        section(explore, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void exploreShowsTheSectionsAGenreListPlaysAndLyricsSearchOpensTheBrowser() throws Exception {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < explore.adapter.getItemCount(); i++) {
            shown.add(text(section(explore, i)));
        }
        // Eight sections in this order, so position 3 is the Rock tile.
        assertEquals(Arrays.asList("Search lyrics", "Music genres", "Pop", "Rock", "Hip hop",
                "Electronic", "Jazz", "Classical"), shown);

        GenreDetailFragment rock = openGenre(activity, 3);
        assertEquals("Rock", rock.titleView.getText().toString());
        List<String> titles = titles(rock);
        // The JP Rock list has 4 titles and does not yet include the one that the cache test later
        // expects after the refetch.
        assertEquals(4, titles.size());
        assertTrue(titles.contains("Paper Harbour - Kite Season"));
        assertFalse(titles.contains("Copper Kings - Gravel Road"));

        // The overlay permission is granted before the tap so that the popup player's service is
        // started.
        ShadowSettings.setCanDrawOverlays(true);
        // Tapping the second row's image starts the service with the whole genre list as the queue
        // and index 1.
        rock.listView.getChildAt(1).findViewById(R.id.videoImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Floaty.FloatHeadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(rock.adapter.getVideos(), Floaty.instance.videos);
        assertEquals(1, Floaty.instance.videoIndex);

        rock.getView().findViewById(R.id.backButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back removes the detail fragment, leaving the container empty.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));

        AlertDialog dialog = openLyricsSearch();
        // Tapping the positive button with both fields empty animates both fields and keeps the
        // dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(dialog.findViewById(R.id.editText1).getAnimation());
        assertNotNull(dialog.findViewById(R.id.editText2).getAnimation());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editText1)).setText("Hall & Oates");
        ((EditText) dialog.findViewById(R.id.editText2)).setText("Rich Girl");
        // With both fields filled, an ACTION_VIEW intent opens the lyrics site, and its query
        // parameter joins the two fields with one space.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("lyricstranslate.com", browser.getData().getHost());
        assertEquals("Hall & Oates Rich Girl", browser.getData().getQueryParameter("query"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lyricsSearchWithOneFieldShakesOnlyTheEmptyOneAndStays() {
        AlertDialog dialog = openLyricsSearch();
        ((EditText) dialog.findViewById(R.id.editText2)).setText("Paper Planes Tonight");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(dialog.findViewById(R.id.editText1).getAnimation());
        assertNull(dialog.findViewById(R.id.editText2).getAnimation());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aGenreListComesFromItsCacheForTwelveHours() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The first fetch, for JP, is cached. Switching the country to US must still give the same
        // titles.
        List<String> japan = titles(openGenre(activity, 3));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // the country changes; the cached list stays until 12 h have passed
        PreferenceHelper.putString(app, "country_pref_key", "US");
        assertEquals(japan, titles(openGenre(activity, 3)));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Setting video_genre_rock 13 hours back (13 × 3600 × 1000 = 46,800,000 ms) goes past the
        // 12-hour limit. The next opening therefore refetches for US and shows a title that JP's
        // list lacked.
        PreferenceHelper.putLong(app, "video_genre_rock", System.currentTimeMillis() - 13 * 3600 * 1000L);
        assertTrue(titles(openGenre(activity, 3)).contains("Copper Kings - Gravel Road"));
    }
}
