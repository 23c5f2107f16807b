/*
 * Shows a grid of sections built from a JSON array in the asset file lang/data.txt, where lang
 * comes from a string resource. onCreateView builds a three-column grid in which station and genre
 * sections take one column and all others a full row. It loads the data only while the section
 * list is still empty. Selecting an item routes by its data type: a genre opens
 * GenreDetailFragment through the activity, and the lyrics section opens a dialog that asks for
 * artist and song before starting a lyrics search.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.adapters.SectionAdapter;
import com.seldalin.vreammusicstreamforyoutube.helpers.AnalyticsTracker;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.ListItem;
import com.seldalin.vreammusicstreamforyoutube.youtube.LyricsSearchLauncher;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the sections listed in the bundled data file;
 * selecting a genre opens its detail page
 */
public class DiscoverFragment extends BaseFragment {

    RecyclerView recyclerView;
    SectionAdapter adapter;
    /**
     * The same list object is handed to the adapter at construction and filled by loadData. It
     * lives on the fragment instance, so it survives when only the view is rebuilt.
     */
    ArrayList<ListItem> sections = new ArrayList<>();
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Loaded in onCreateView and reused by the lyrics dialog, so the dialog expects the view to
     * have been created first.
     */
    Typeface typeface;

    /**
     * Construct a new instance of this fragment
     *
     * @return The newly created fragment
     */
    public static DiscoverFragment newInstance() {

        return new DiscoverFragment();
    }

    @Override
    public void onVideoIndexSelected(int index) {
        // Returns early before the view exists or when another adapter type is attached, which
        // keeps the SectionAdapter cast below from failing.
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof SectionAdapter))
            return;

        ListItem clickedItem = ((SectionAdapter)(recyclerView.getAdapter())).getSections().get(index);
        ListItem.DataType dataType = clickedItem.getDataType();
        switch (dataType) {

            case GENRE_SECTION:
                // Passes the item's data id, title and local id, which the detail page uses as its
                // search id, its title and part of its cache key.
                Fragment genreFragment = GenreDetailFragment.newInstance(clickedItem.getDataId(), clickedItem.getTitle(), clickedItem.getLocalId());
                activity.showFragment(genreFragment, false, true);
                break;
            case LYRICS_SECTION:
                AnalyticsTracker.getInstance().sendAction("Lyrics Search");
                showLyricsSearchDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_list, container, false);

        //set typeface
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
        
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.avi);
        loadingIndicator.setVisibility(View.GONE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SectionAdapter(activity, sections, this);
        recyclerView.setAdapter(adapter);

        //Specify a fixed size
        recyclerView.setHasFixedSize(true);

        //Create a gridLayoutManager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        //Set the span size lookup for the layoutManager
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // Relies on the adapter's view types being DataType ordinals; a view type of 2,
                // for example, maps to values()[2]. With span 1, three genre or station tiles
                // share a row, while any other section spans all 3 columns.
                ListItem.DataType dataType = ListItem.DataType.values()[adapter.getItemViewType(position)];

                //Stations and genres take one column, every other section the full row
                return dataType == ListItem.DataType.STATIONS_SECTION || dataType == ListItem.DataType.GENRE_SECTION ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        // Because the sections field outlives the view, this check stops a rebuilt view from
        // appending the same entries a second time.
        if (sections == null || sections.size() == 0) {
            loadData();
        }

        AnalyticsTracker.getInstance().sendScreen("Discover");

        return v;
    }

    public void loadData() {
        try {

            // For example, a lang string of en reads en/data.txt from the assets.
            String data_file = getString(R.string.lang)+"/data.txt";

            String json = AppUtils.readAssetText(activity, data_file);
            JSONArray entries = new JSONArray(json);

            for(int i = 0; i<entries.length(); i++) {
                JSONObject entry =  entries.getJSONObject(i);
                // Each JSON object becomes one ListItem built from that entry; entries are
                // appended to whatever the list already holds.
                ListItem item = new ListItem(entry, activity);
                sections.add(item);
            }
            // Reached only when every entry parsed. A JSONException skips this adapter update,
            // while entries added before the failing one stay in the list.
            adapter.setSections(sections);
            adapter.notifyDataSetChanged();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showLyricsSearchDialog() {

        // get the lyrics search dialog view
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the dialog supplies the container through setView.
        View promptsView = inflater.inflate(R.layout.lyrics_search_dialog, null);

        final EditText artistInput = (EditText) promptsView.findViewById(R.id.editText1);
        final EditText songInput = (EditText) promptsView.findViewById(R.id.editText2);

        artistInput.setTypeface(typeface);
        songInput.setTypeface(typeface);

        // set the view to the alertdialog builder
        AlertDialog d = builder
                .setTitle(R.string.search_lyrics)
                .setView(promptsView)
                .setPositiveButton(R.string.submit_name,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // replaced by the button listener set after show()
                            }
                        })
                .setNegativeButton(R.string.cancel_name,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .create();

        // show it
        d.show();

        // Final alias so the anonymous click listener can dismiss the dialog.
        final AlertDialog dialog = d;

        // getButton returns the button only after show(). Replacing its click listener here
        // bypasses the dialog's automatic dismiss, so blank input leaves the dialog open for
        // correction.
        Button button = d.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-blank. releaseAds runs before the search opens, and the
                // dialog closes only on this path.
                if(artistInput.getText() != null && songInput.getText() != null &&
                   !AppUtils.isBlank(artistInput.getText().toString()) &&
                   !AppUtils.isBlank(songInput.getText().toString())) {

                    activity.releaseAds();
                    LyricsSearchLauncher.openSearch(activity, artistInput.getText().toString(), songInput.getText().toString());
                    dialog.dismiss();
                }
                else {

                    // Separate Animation instances let both fields shake at the same time when
                    // both are blank.
                    Animation shake1 = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    Animation shake2 = AnimationUtils.loadAnimation(activity, R.anim.shake);

                    if(AppUtils.isBlank(artistInput.getText().toString())) {
                        artistInput.startAnimation(shake1);
                    }
                    if(AppUtils.isBlank(songInput.getText().toString())) {
                        songInput.startAnimation(shake2);
                    }
                }
            }
        });
    }

}
