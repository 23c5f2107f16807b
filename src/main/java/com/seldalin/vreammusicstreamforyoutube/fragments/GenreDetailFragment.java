/*
 * Shows the videos of one genre, reading the genre id, name and local id from the arguments set by
 * newInstance. onCreateView hides the search view and the more-options button, shows the name as
 * the title, and gives the adapter favorite, watch-later and share menu entries. It starts loader
 * 3 when no videos are held yet. loadInBackground serves a cached JSON file while it is fresh and
 * otherwise searches by genre id and refreshes the cache. onLoadFinished hands the list to the
 * adapter, and selecting a row plays the whole list from that row.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.GsonBuilder;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.adapters.SearchVideoListAdapter;
import com.seldalin.vreammusicstreamforyoutube.YoutubeScopes;
import com.seldalin.vreammusicstreamforyoutube.youtube.ModelParser;
import com.seldalin.vreammusicstreamforyoutube.youtube.YoutubeLoader;
import com.seldalin.vreammusicstreamforyoutube.youtube.YoutubeRepository;
import com.seldalin.vreammusicstreamforyoutube.cache.FileCache;
import com.seldalin.vreammusicstreamforyoutube.query.BundleLoader;
import com.seldalin.vreammusicstreamforyoutube.helpers.AnalyticsTracker;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.helpers.PreferenceHelper;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.models.TypedEntry;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class GenreDetailFragment extends ToolbarFragment implements
        View.OnClickListener, LoaderManager.LoaderCallbacks<Object>, BundleLoader {

    SearchVideoListAdapter adapter;
    /**
     * Stays on the fragment instance across view rebuilds; while it still holds videos,
     * onCreateView skips reloading.
     */
    ArrayList<YoutubeVideo> videos = new ArrayList<>();
    AppCompatTextView titleView;
    String genreId, genreName, genreLocalId;
    AVLoadingIndicatorView loadingIndicator;

    /**
     * Static constructor
     *
     */
    public static GenreDetailFragment newInstance(String genreId, String genreName, String genreLocalId) {

        GenreDetailFragment f = new GenreDetailFragment();

        //Supply the genre values as arguments
        Bundle b = new Bundle();
        // These keys must match the ones read back in onCreateView.
        b.putString("bundle_key_genre_id", genreId);
        b.putString("bundle_key_genre_name", genreName);
        b.putString("bundle_key_genre_local_id", genreLocalId);
        f.setArguments(b);

        return f;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.search_item1_fragment, container, false);

        //get references to the ImageButtons
        ImageButton moreOptions = (ImageButton) v.findViewById(R.id.moreOptionsButton);
        ImageButton backButton = (ImageButton) v.findViewById(R.id.backButton);
        listView = (ListView) v.findViewById(android.R.id.list);

        titleView =  (AppCompatTextView) v.findViewById(R.id.titleTextView);
        loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.avi);

        //set typeface
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Rubik-Light.ttf");

        //hide the search view on this page
        View searchView = v.findViewById(R.id.searchView);
        searchView.setVisibility(View.GONE);

        //show the title on this page
        titleView.setTypeface(typeface);
        titleView.setVisibility(View.VISIBLE);

        //find the toolbar and set font on title
        toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        AppUtils.applyToolbarTitleFont(toolbar, activity, "fonts/Rubik-Light.ttf");

        //hide the more options button
        moreOptions.setVisibility(View.GONE);

        backButton.setOnClickListener(this);

        // Without arguments, the adapter is never created and the genre fields stay unset.
        if(getArguments() != null) {

            genreId = getArguments().getString("bundle_key_genre_id");
            genreName = getArguments().getString("bundle_key_genre_name");
            genreLocalId = getArguments().getString("bundle_key_genre_local_id");
            titleView.setText(genreName);

            List<TypedEntry> menuItems = new ArrayList<>();

            menuItems.add(new TypedEntry(YoutubeScopes.ItemAction.FAVORITE_ITEM, activity.getString(R.string.action_add_favorite),
                    R.drawable.ic_action_favorite));
            menuItems.add(new TypedEntry(YoutubeScopes.ItemAction.WATCH_LATER_ITEM, activity.getString(R.string.action_watch_later),
                    R.drawable.ic_action_alarms));
            menuItems.add(new TypedEntry(YoutubeScopes.ItemAction.SHARE_ITEM, activity.getString(R.string.action_share),
                    R.drawable.ic_action_share));

            adapter = new SearchVideoListAdapter(activity, this, videos);

            //apply the menu items to the adapter
            adapter.setMenuItems(menuItems);

            listView.setAdapter(adapter);
        }

        if (videos == null || videos.size() == 0) {
            startLoading();
        }

        AnalyticsTracker.getInstance().sendScreen("Genre Detail");

        return v;
    }

    private void startLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.show();

        //execute in background thread via Loader
        Bundle bundle = new Bundle();
        // Loader id 3 must match the cases in loadInBackground and onLoadFinished. restartLoader
        // discards any loader already running under that id, and the activity's loader manager
        // scopes the id to the whole activity. The bundle is empty because the genre values are
        // read from fields.
        activity.getSupportLoaderManager().restartLoader(3, bundle, this);
    }

    /**
     * Passes this fragment, a BundleLoader, to YoutubeLoader; the fetch for loader 3 is in
     * loadInBackground below.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {

        // This is called when a new Loader needs to be created.
        return new YoutubeLoader(activity, this);
    }

    @Override
    public Object loadInBackground(int id, Bundle bundle) {

        ArrayList<YoutubeVideo> response = null;

        switch (id) {
            case 3:

                // Cache names come from the local id, so local id 7 gives the timestamp preference
                // video_genre_7 and the file video_genre_7.txt, while the search below uses
                // genreId.
                String videoCacheKey = "video_genre_" + genreLocalId;
                String videoCacheName = videoCacheKey+".txt";

                //use the cached file while it is younger than 12 hours
                if (!AppUtils.isHoursElapsed(12, PreferenceHelper.getLong(activity, videoCacheKey))) {

                    // Read only inside the 12-hour window; a blank result falls through to the
                    // network search.
                    String videoCacheValue = FileCache.readFile(activity, videoCacheName);

                    if(!AppUtils.isBlank(videoCacheValue)) {


                        response = ModelParser.parseVideos(videoCacheValue);
                        // Leaves the switch with the parsed cache, skipping both the search and
                        // the cache write.
                        break;
                    }
                }

                // Reached when the cache is stale or blank; a null result is returned as is and
                // nothing is cached.
                response = YoutubeRepository.getInstance().searchVideos(activity, genreId);

                //Caching data
                if (response != null) {
                    try {

                        // An empty result is not cached, so the next load searches again.
                        if(response.size() > 0) {
                            // Writes only @Expose fields and keeps nulls, producing the JSON that
                            // ModelParser.parseVideos reads back on the cache path.
                            String res = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create().toJson(response);

                            FileCache.writeFile(activity, res, videoCacheName);


                            // The timestamp is stored after the file, so if writing the file
                            // throws, the catch swallows it and the old timestamp stays.
                            PreferenceHelper.putLong(activity, videoCacheKey, System.currentTimeMillis());
                        }
                    } catch (Exception ex) {

                    }
                }

                break;
            default:

                break;
        }
        return response;
    }

    @Override
    public void onLoadFinished( Loader<Object> loader, Object response) {

        // Finish the Loader
        switch (loader.getId()) {
            case 3:

                // Unchecked cast of the loader result. A null result is stored as null, so the
                // next onCreateView finds no videos and loads again.
                videos = (ArrayList<YoutubeVideo>) response;

                //Hide loading indicator
                loadingIndicator.hide();
                loadingIndicator.setVisibility(View.GONE);

                // The adapter is updated only while the view exists; otherwise the videos wait in
                // the field for the adapter built by the next onCreateView.
                if(listView != null) {

                    // The list should now be shown
                    adapter.setVideos(videos);
                    adapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset( Loader<Object> loader) {
    }

    @Override
    public void onVideoIndexSelected(int selectedIndex) {

        // Does nothing when no adapter was created, which happens when the fragment had no
        // arguments.
        if (adapter != null) {
            //Play all the items in the list and start from index selected
            activity.playQueue(adapter.getVideos(), selectedIndex);
        }
    }

    @Override
    public void goBack() {
        activity.refreshCurrentTab();
    }

    @Override
    public void onClick(View v) {

        // Only the back button is wired to this listener.
        switch (v.getId()) {

            case R.id.backButton:
                goBack();
                break;

            default:
                break;
        }
    }
}
