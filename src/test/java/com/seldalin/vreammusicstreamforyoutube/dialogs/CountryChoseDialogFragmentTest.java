/*
 * Robolectric tests for the country picker opened from the settings screen. Setup starts the
 * installed app, waits until the Trending tab's VideoAdapter holds videos, opens settings through
 * the options handler and taps the country row to show the dialog. The type helper works out from
 * CountryCatalog which country names, in lower case, start with the typed text, then waits until
 * the dialog's adapter shows exactly those. The tests check that a choice is saved under
 * country_pref_key, shown on the settings row and checked when the picker reopens, and that
 * Trending loads the new country's chart after going back to the tabs.
 */
package com.seldalin.vreammusicstreamforyoutube.dialogs;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.adapters.VideoAdapter;
import com.seldalin.vreammusicstreamforyoutube.fragments.TopChartFragment;
import com.seldalin.vreammusicstreamforyoutube.helpers.CountryCatalog;
import com.seldalin.vreammusicstreamforyoutube.models.NamedItem;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountryChoseDialogFragmentTest {

    /**
     * Adapter position of the country entry in the settings list. Both opening the picker and
     * reading the shown name depend on it.
     */
    private static final int COUNTRY_ROW = 5;

    private MainActivity activity;
    private RecyclerView settingsList;
    private CountryChoseDialogFragment dialog;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View list) {
        // Measuring and laying out at a fixed 1080 by 4000 px makes the RecyclerView create its
        // view holders, so position lookups work without a real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private VideoAdapter trending() {
        // Searches the attached fragments for the TopChartFragment and returns its list's adapter.
        // The test fails with an AssertionError if no such fragment is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TopChartFragment) {
                return (VideoAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter();
            }
        }
        throw new AssertionError("no Trending tab");
    }

    private List<String> trendingIds() {
        List<String> ids = new ArrayList<>();
        for (YoutubeVideo video : trending().getVideos()) {
            ids.add(video.getmVideoId());
        }
        return ids;
    }

    @Before
    public void openTheCountryPicker() throws Exception {
        MainActivityStartTest.installFromStore();
        activity = MainActivityStartTest.start().get();
        // Trending has its first list (the device's region)
        MainActivityStartTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return trending().getItemCount() > 0;
            }
        });
        // Calls the activity's options handler directly with the settings item id. After idling,
        // the settings fragment sits in R.id.container.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        idle();
        settingsList = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.recyclerView);
        openPicker();
    }

    private void openPicker() {
        // The list is laid out again before each lookup so that the country row has a view holder.
        // The dialog is then found by its tag.
        layout(settingsList);
        settingsList.findViewHolderForAdapterPosition(COUNTRY_ROW).itemView.performClick();
        idle();
        dialog = (CountryChoseDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CountryChoseDialogFragment");
    }

    /** Types into the filter and waits for the countries whose names start with the text. */
    private void type(final String text) throws Exception {
        final List<NamedItem> matching = new ArrayList<>();
        for (NamedItem country : CountryCatalog.getInstance().getCountries().values()) {
            // The name is lowercased but the typed text is not, so callers pass lowercase text. An
            // empty string matches every country.
            if (country.getName().toLowerCase().startsWith(text)) {
                matching.add(country);
            }
        }
        ((EditText) dialog.getView().findViewById(R.id.newList)).setText(text);
        MainActivityStartTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<NamedItem> shown = dialog.adapter.getDisplayedItems();
                // Equal size plus containsAll means the shown items are exactly the expected ones,
                // in any order, as long as neither list has duplicates.
                return shown.size() == matching.size() && shown.containsAll(matching);
            }
        });
        // The dialog's list is laid out after filtering so that choice() can reach the new rows.
        layout(dialog.recyclerView);
    }

    private RadioButton choice(int position) {
        return (RadioButton) dialog.recyclerView.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.defaultRadioButton);
    }

    @Test
    public void aCountryChosenByPrefixIsSavedShownAndUsedByTrending() throws Exception {
        List<String> before = trendingIds();
        // The first id is in the chart loaded at startup; the second appears only after the
        // country changes.
        assertTrue(before.contains("Cp4kZr9WnE2"));
        assertFalse(before.contains("Fz9qRt2YnM6"));

        type("fra");
        // Only one country starts with "fra", so position 0 is France.
        assertEquals(1, dialog.adapter.getItemCount());
        choice(0).performClick();
        idle();

        // Clicking saves the code FR, closes the dialog, and after a fresh layout the settings row
        // shows "France".
        assertEquals("FR", PreferenceManager.getDefaultSharedPreferences(activity).getString("country_pref_key", null));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CountryChoseDialogFragment"));
        layout(settingsList);
        assertEquals("France", ((TextView) settingsList.findViewHolderForAdapterPosition(COUNTRY_ROW).itemView
                .findViewById(R.id.titleHeaderTextView2)).getText().toString());

        // back on the tabs, Trending asks again for France's chart
        activity.findViewById(R.id.backButton).performClick();
        // idleUntil waits for the chart to be reloaded for France. The old id must then be gone,
        // so the list is replaced rather than added to.
        MainActivityStartTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return trendingIds().contains("Fz9qRt2YnM6");
            }
        });
        assertFalse(trendingIds().contains("Cp4kZr9WnE2"));
    }

    @Test
    public void theSavedCountryComesCheckedAndAnEmptyFilterListsThemAll() throws Exception {
        type("ger");
        assertEquals("Germany", choice(0).getText().toString());
        // Before any choice, the Germany row is unchecked.
        assertFalse(choice(0).isChecked());
        choice(0).performClick();
        idle();

        // Reopening builds a new dialog, which must read the saved preference to check Germany. An
        // empty filter then lists the whole catalog.
        openPicker();
        type("ger");
        assertTrue(choice(0).isChecked());
        type("");
        assertEquals(CountryCatalog.getInstance().getCountries().size(), dialog.adapter.getItemCount());
    }
}
