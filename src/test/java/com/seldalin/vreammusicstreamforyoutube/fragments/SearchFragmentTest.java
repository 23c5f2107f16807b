/*
 * Tests the search screen through the real activity. The screen is opened from the options menu,
 * then the tests type or submit queries and check the rows of its ListView. That ListView swaps
 * adapters: a SearchCursorAdapter for saved queries and suggestions, a SearchVideoListAdapter for
 * results. The helpers wait for that swap rather than for a fixed number of loop passes. Saved
 * searches and watched videos are read and written through the activity's database, which ties the
 * history rows, the popup queue and the watch-later playlist to what the screen does.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.adapters.SearchCursorAdapter;
import com.seldalin.vreammusicstreamforyoutube.adapters.SearchVideoListAdapter;
import com.seldalin.vreammusicstreamforyoutube.dialogs.AddToFavDialogFragment;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.popup.Floaty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private MainActivity activity;
    private SearchFragment search;

    @Before
    public void start() {
        MainActivityStartTest.installFromStore();
        activity = MainActivityStartTest.start().get();
        openSearch();
    }

    private void openSearch() {
        // Goes through onOptionsItemSelected, as a tap on the search action would, and then reads
        // whatever fragment the container holds. Calling it again after going back builds a fresh
        // search screen.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        idle();
        search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows on screen, after a layout pass. */
    private List<View> rows() {
        // A ListView has no child views until it is measured and laid out. The exact 1080 by 4000
        // size gives every test the same set of rows on screen, tall enough for the short lists
        // used here.
        ListView list = search.listView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types into the search field and waits for the rows the text brings (there are some). */
    private void type(final String text) throws Exception {
        // Saved first so that the wait below ends only on a new cursor, not on the one already on
        // screen from history.
        final Cursor before = search.suggestionAdapter.getCursor();
        // Passing false only changes the text, which asks for suggestions without running a
        // search.
        search.searchView.setQuery(text, false);
        MainActivityStartTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring more than zero rows means a text that brings no rows would never meet
                // the condition, so callers must pass text that does.
                Cursor shown = search.suggestionAdapter.getCursor();
                return search.listView.getAdapter() instanceof SearchCursorAdapter
                        && shown != before && shown.getCount() > 0;
            }
        });
    }

    private List<YoutubeVideo> submit(String query) throws Exception {
        // Passing true submits the query, which runs the search and later swaps in the results
        // adapter.
        search.searchView.setQuery(query, true);
        return results();
    }

    private List<YoutubeVideo> results() throws Exception {
        MainActivityStartTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter type is the signal that results have replaced suggestions or
                // history.
                return search.listView.getAdapter() instanceof SearchVideoListAdapter;
            }
        });
        return ((SearchVideoListAdapter) search.listView.getAdapter()).getVideos();
    }

    private static List<String> ids(List<YoutubeVideo> videos) {
        List<String> ids = new ArrayList<>();
        for (YoutubeVideo video : videos) {
            ids.add(video.getmVideoId());
        }
        return ids;
    }

    @Test
    public void submitListsResultsAndSavesTheQueryShownOnOpenAndFirstAmongSuggestions() throws Exception {
        // Three results for this query, with the first row's title, channel, views, date and
        // duration formatted as shown.
        List<YoutubeVideo> results = submit("lena marlow");
        assertEquals(3, results.size());
        View first = rows().get(0);
        assertEquals("Lena Marlow - Paper Planes Tonight", text(first, R.id.titleTextView));
        assertEquals("Lena Marlow", text(first, R.id.channelTitleTextView));
        assertEquals("42.1M views", text(first, R.id.viewsTitleTextView));
        assertEquals("08 March 2019 17:00", text(first, R.id.publishTitleTextView));
        assertEquals("3:18", text(first, R.id.durationTextView));

        // back to the tabs and in again: the saved query is shown, removable
        activity.findViewById(R.id.backButton).performClick();
        openSearch();
        View history = rows().get(0);
        assertEquals("lena marlow", text(history, R.id.searchTextView1));
        // A visible remove button marks a row from the saved history.
        assertEquals(View.VISIBLE, history.findViewById(R.id.removeImageButton).getVisibility());

        type("lena");
        List<View> suggestions = rows();
        // Typed text lists matching saved queries first, with the remove button, ahead of fetched
        // suggestions, which hide it.
        assertEquals("lena marlow", text(suggestions.get(0), R.id.searchTextView1));
        assertEquals(View.VISIBLE, suggestions.get(0).findViewById(R.id.removeImageButton).getVisibility());
        assertTrue(suggestions.size() > 1);
        assertTrue(text(suggestions.get(1), R.id.searchTextView1).startsWith("lena"));
        assertEquals(View.GONE, suggestions.get(1).findViewById(R.id.removeImageButton).getVisibility());

        // tapping a suggestion searches for it
        assertEquals("lena marlow - paper planes tonight", text(suggestions.get(2), R.id.searchTextView1));
        suggestions.get(2).performClick();
        // Clicking the third row, a fetched suggestion, searches for its text: a single result,
        // with the query field set to that text.
        assertEquals("[Lm2xHf6QaR0]", ids(results()).toString());
        assertEquals("lena marlow - paper planes tonight", search.searchView.getQuery().toString());
    }

    @Test
    public void anEmptyFieldShowsTheHistoryAndARemovedRowGoes() throws Exception {
        submit("northwind");
        // Clearing the field brings back the history list, here the one query just submitted.
        type("");
        List<View> history = rows();
        assertEquals(1, history.size());
        assertEquals("northwind", text(history.get(0), R.id.searchTextView1));

        history.get(0).findViewById(R.id.removeImageButton).performClick();
        idle();
        assertEquals(0, rows().size());
        // Removing the row also deletes the saved search, so the database count drops to zero too.
        assertEquals(0, activity.database.getSearches().getCount());
    }

    @Test
    public void optionsPopupChangesOrderAndNarrowsToMusic() throws Exception {
        activity.findViewById(R.id.moreOptionsButton).performClick();
        idle();
        PopupWindow options = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(options.isShowing());
        // Each option only applies to the next search, which is why the same query is submitted
        // again after each click.
        options.getContentView().findViewById(R.id.publishDateOption).performClick();
        assertEquals("[Id2oQs5LuG0, Lm2xHf6QaR0, Yv7nQk3DsW9]", ids(submit("lena marlow")).toString());

        options.getContentView().findViewById(R.id.music_only_search).performClick();
        // Music-only drops the first video of the date ordering and keeps the other two.
        assertEquals("[Lm2xHf6QaR0, Yv7nQk3DsW9]", ids(submit("lena marlow")).toString());
    }

    @Test
    public void theMusicOnlySettingStartsTheSearchMusicOnly() throws Exception {
        // The preference is written before the search screen is rebuilt, since only a reopened
        // screen starts with it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("music_only_pref_key", true).apply();
        activity.findViewById(R.id.backButton).performClick();
        openSearch();
        assertEquals("[Lm2xHf6QaR0, Yv7nQk3DsW9]", ids(submit("lena marlow")).toString());
    }

    @Test
    public void tappingAResultStartsThePopupWithItFirstInTheHistoryQueue() throws Exception {
        // Lets the overlay permission check pass, so the tap starts the popup service instead of
        // asking for the permission.
        ShadowSettings.setCanDrawOverlays(true);
        List<YoutubeVideo> results = submit("northwind");
        // both were watched before
        activity.database.insertVideo(results.get(0), 1L);
        activity.database.insertVideo(results.get(1), 1L);
        // The image of the second row is tapped, so that video must come first in the queue.
        rows().get(1).findViewById(R.id.videoImageView).performClick();
        idle();

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(Floaty.FloatHeadService.class.getName(), service.getComponent().getClassName());
        assertEquals(0, Floaty.instance.videoIndex);
        // The queue holds the tapped video at index 0, followed by the other watched video.
        assertEquals(Arrays.asList(results.get(1).getmVideoId(), results.get(0).getmVideoId()), ids(Floaty.instance.videos));
    }

    @Test
    public void resultMenuAddsToFavouritesWatchLaterAndShares() throws Exception {
        YoutubeVideo first = submit("northwind").get(0);

        // The menu entries are used by position: 0 opens the favourites dialog, 1 adds to watch
        // later and 2 shares.
        MainActivityStartTest.chooseFromMenu(rows().get(0), 0);
        AddToFavDialogFragment favourites = (AddToFavDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("AddToFavDialogFragment");
        assertNotNull(favourites);
        // Dismissed so that the next menu opens over the list again.
        favourites.dismiss();
        idle();

        MainActivityStartTest.chooseFromMenu(rows().get(0), 1);
        // Playlist 2 holds watch later, and the menu added only the first result to it.
        Cursor watchLater = activity.database.getPlaylistVideos(2L, -1);
        assertEquals(1, watchLater.getCount());
        watchLater.moveToFirst();
        assertEquals(first.getmVideoId(), new YoutubeVideo(watchLater).getmVideoId());

        MainActivityStartTest.chooseFromMenu(rows().get(0), 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share chooser wraps an intent whose text is the video's watch address built from its
        // id.
        assertEquals("http://www.youtube.com/watch?v=" + first.getmVideoId(), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
