/*
 * Shows the most popular videos in a list, fetched in the background through a loader with id 1
 * whose work is done by loadInBackground. onCreateView builds the list and starts the loader when
 * no videos are held, and onLoadFinished hands the result to the adapter. Results are cached to a
 * file for up to 12 hours, and a preference flag marking changed settings forces a fresh fetch;
 * refresh and setUserVisibleHint reload only while that flag is set. onVideoIndexSelected plays a
 * video ahead of playlist 1, and the three play callbacks add a video to favorites or watch later,
 * or share it.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.GsonBuilder;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.YoutubeScopes;
import com.seldalin.vreammusicstreamforyoutube.adapters.VideoAdapter;
import com.seldalin.vreammusicstreamforyoutube.cache.FileCache;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.helpers.PreferenceHelper;
import com.seldalin.vreammusicstreamforyoutube.models.TypedEntry;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.query.BundleLoader;
import com.seldalin.vreammusicstreamforyoutube.youtube.ModelParser;
import com.seldalin.vreammusicstreamforyoutube.youtube.YoutubeLoader;
import com.seldalin.vreammusicstreamforyoutube.youtube.YoutubeRepository;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that displays list of trending videos
 */
public class TopChartFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, BundleLoader {

    /**
     * Shared with the adapter; onLoadFinished replaces the reference with the loader result, so it
     * becomes null if the fetch returns null.
     */
    ArrayList<YoutubeVideo> videos = new ArrayList<>();
    RecyclerView recyclerView;
    VideoAdapter adapter;
    AVLoadingIndicatorView loadingIndicator;

    /**
     * The linear layout manager set here replaces the two-column staggered grid set just before
     * the call in onCreateView, so the list shows as a single column.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VideoAdapter(activity, videos, this);
        List<TypedEntry> items = new ArrayList<>();
        // Item menu entries, in order favorite, watch later, share, each tying an action id to its
        // label and icon.
        items.add(new TypedEntry(YoutubeScopes.ItemAction.FAVORITE_ITEM,activity.getString(R.string.action_add_favorite), R.drawable.ic_action_favorite));
        items.add(new TypedEntry(YoutubeScopes.ItemAction.WATCH_LATER_ITEM,activity.getString(R.string.action_watch_later), R.drawable.ic_action_alarms));
        items.add(new TypedEntry(YoutubeScopes.ItemAction.SHARE_ITEM,activity.getString(R.string.action_share), R.drawable.ic_action_share));
        adapter.setMenuItems(items);
        recyclerView.setAdapter(adapter);
    }


    public static TopChartFragment newInstance() {
        return new TopChartFragment();
    }



    /**
     * Must run only after onCreateView has assigned loadingIndicator.
     */
    private void startLoader() {

        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.show();

        Bundle bundle = new Bundle();

        // restartLoader drops any existing loader with id 1 and starts a new one, so a reload
        // happens even when an earlier load already finished; the activity's loader manager is
        // used, not the fragment's.
        activity.getSupportLoaderManager().restartLoader(
                1,
                bundle,
                TopChartFragment.this);

    }





    @Override
    public Object loadInBackground(int id, Bundle args) {
        Object result = null;
        switch (id) {
            case 1:

                // The flag defaults to true, so with no stored value the cache is skipped and the
                // network is used.
                boolean didSettingsChanged = PreferenceHelper.getBoolean(activity, "settings_did_change_pref_key", true);
                long lastUpdateDate = PreferenceHelper.getLong(activity, "topchart_cachee_pref_key");
                //try to get from cache only if date doesnt expire
                if (!didSettingsChanged && !AppUtils.isHoursElapsed(12, lastUpdateDate)) {
                    String cache = FileCache.readCache(activity, FileCache.CacheFile.VIDEOS_TOP_CHART_CACHE);
                    // An empty or missing cache falls through to the network fetch below instead
                    // of returning nothing.
                    if (!AppUtils.isBlank(cache)) {
                        result = ModelParser.parseVideos(cache);
                        // Leaves the switch so no network fetch happens when the cache was read.
                        break;
                    }
                }
                boolean musicOnly = PreferenceHelper.getBoolean(activity, "music_only_pref_key", false);
                result = YoutubeRepository.getInstance().fetchMostPopularVideos(activity, musicOnly);

                if (result != null) {
                    try {
                        // If the result is not an ArrayList the cast throws, the empty catch skips
                        // caching, and the result is still returned.
                        ArrayList<YoutubeVideo> list = (ArrayList<YoutubeVideo>) result;
                        // An empty list is not cached and leaves the timestamp and flag untouched,
                        // so the next load tries the network again.
                        if (list.size() > 0) {

                            // Only fields marked with @Expose are written, and null fields are
                            // kept as JSON nulls.
                            String jsonStr = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create().toJson(list);

                            FileCache.writeCache(activity, jsonStr, FileCache.CacheFile.VIDEOS_TOP_CHART_CACHE);
                            // The timestamp and the cleared flag are saved only after the write,
                            // so later loads within 12 hours read this file.
                            PreferenceHelper.putLong(activity, "topchart_cachee_pref_key", System.currentTimeMillis());
                            PreferenceHelper.putBoolean(activity, "settings_did_change_pref_key", false);
                        }
                    } catch (Exception e) {

                    }
                }

                break;
        }

        return result;
    }

    @Override
    public void refresh(){
        // Reloads only while the settings flag is set (true when absent), and the null checks keep
        // it from running before the view and adapter exist.
        if (PreferenceHelper.getBoolean(activity, "settings_did_change_pref_key", true) && adapter != null && videos != null){
            // Clearing first makes the old items disappear while the new load runs.
            videos.clear();
            adapter.setVideos(videos);
            adapter.notifyDataSetChanged();
            startLoader();
        }
    }

    @Override
    public void onVideoIndexSelected(int position) {
        if (adapter != null) {
            //add video to top of play history
            YoutubeVideo video = adapter.getVideos().get(position);
            // Runs before playlist 1 is read, so the list read below reflects the deletion.
            activity.database.deleteVideo(video.getmVideoId(), 1);

            ArrayList<YoutubeVideo> vids = ModelParser.parseVideosFromCursor(activity.database.getPlaylistVideos(1L, -1));
            vids.add(0,video);
            // After add(0, video) the first occurrence is at 0, so index is always 0 and the queue
            // starts with the selected video.
            int index = vids.indexOf(video);
            if (index > -1 && index < vids.size())
                activity.playQueue(vids, index);
        }
    }

    @Override
    public void onPlayStarted(int position) {
        // Reads from the adapter attached to the list; the position is not bounds-checked.
        if (recyclerView != null && recyclerView.getAdapter() instanceof VideoAdapter) {
            YoutubeVideo video = ((VideoAdapter) recyclerView.getAdapter()).getVideos().get(position);
            addToFavorites(video);
        }
    }

    @Override
    public void onPlayPaused(int position) {
        // Unlike the other two callbacks, this one also requires the database.
        if (recyclerView != null && recyclerView.getAdapter() instanceof VideoAdapter && activity.database != null) {
            YoutubeVideo video = ((VideoAdapter) recyclerView.getAdapter()).getVideos().get(position);
            addToWatchLater(video);
        }
    }

    @Override
    public void onPlayStopped(int position) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof VideoAdapter) {
            YoutubeVideo video = ((VideoAdapter) recyclerView.getAdapter()).getVideos().get(position);
            shareVideo(video);
        }
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Ignores id and args; the loader receives this fragment as its BundleLoader.
        return new YoutubeLoader(activity, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        setupRecyclerView(recyclerView);

        // A list kept from an earlier load is reused when the view is rebuilt, so no reload
        // happens then.
        if (videos == null || videos.size() == 0) {
            startLoader();
        }
        return rootView;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case 1:
                // The data is cast without a check and may be null.
                videos = (ArrayList<YoutubeVideo>) data;
                loadingIndicator.hide();
                loadingIndicator.setVisibility(View.GONE);
                if (adapter != null){
                    adapter.setVideos(videos);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed keeps refresh from running before onCreateView has set the loading indicator
        // that startLoader uses.
        if (isVisibleToUser && isResumed()){

            refresh();
        }
    }
}
