/*
 * Looks up lyrics for a song and artist taken from the fragment arguments and lists the matches;
 * tapping one opens its page in a browser. onCreateView builds the recycler view around the lyrics
 * list and calls loadLyrics when that list is empty. loadLyrics restarts loader 1 with a URI and a
 * query bundle, onCreateLoader turns them into an HTTP GET, and onLoadFinished routes the response
 * to handleLoadResult. That method refills lyrics in place and notifies the adapter, which was
 * built on the same list.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.adapters.SectionAdapter;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.ChannelInfo;
import com.seldalin.vreammusicstreamforyoutube.models.ListItem;
import com.seldalin.vreammusicstreamforyoutube.youtube.HttpLoader;
import com.seldalin.vreammusicstreamforyoutube.youtube.ModelParser;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class LyricsFragment extends ToolbarFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    RecyclerView recyclerView;
    SectionAdapter adapter;
    /**
     * Shared with the adapter; it is cleared and refilled in place, never reassigned, so the
     * adapter keeps seeing the current results.
     */
    ArrayList<ListItem> lyrics = new ArrayList<>();
    String songName = null;
    String artist = null;
    AppCompatTextView titleView;
    AVLoadingIndicatorView loadingIndicator;

    public LyricsFragment() {
        super();
    }

    /**
     * Clears first so a repeated search replaces rather than appends; an empty infos list leaves
     * the screen empty.
     */
    private void populateLyrics(ArrayList<ChannelInfo> infos) {
        lyrics.clear();
        for(int i = 0; i < infos.size(); i++) {
            lyrics.add(new ListItem(ListItem.DataType.LYRICS_SECTION_DETAIL, infos.get(i)));
        }
    }

    private void loadLyrics() {
        // Without both names no request is made and the indicator stays hidden.
        if(AppUtils.isBlank(songName) || AppUtils.isBlank(artist)) {
            return;
        }
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.show();
        Uri uri = Uri.parse("https://lyrics.wikia.com/api.php?action=lyrics&fmt=realjson");
        Bundle args = new Bundle();
        Bundle params = new Bundle();
        params.putString("artist", artist);
        params.putString("song", songName);
        args.putParcelable("com.seldalin.vreammusicstreamforyoutube.ARGS_URI", uri);
        args.putParcelable("com.seldalin.vreammusicstreamforyoutube.ARGS_PARAMS", params);
        // restartLoader discards any loader already using id 1 and starts a new one, so the latest
        // search wins; the id must match the case in handleLoadResult.
        activity.getSupportLoaderManager().restartLoader(1, args, this);
    }

    @Override
    public void onVideoIndexSelected(int position) {
        // Position indexes the lyrics list, the same list the adapter displays.
        ChannelInfo info = lyrics.get(position).getLyricsResult();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
    }

    public void handleLoadResult(Loader<HttpLoader.HttpResponse> loader, HttpLoader.HttpResponse response) {
        int statusCode = response.getStatusCode();
        String myResponse = response.getBody();
        // The indicator is hidden before the result is checked, so a failed request does not leave
        // it showing.
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);
        // A non-200 status or an empty body returns early and leaves the previous results
        // untouched.
        if (statusCode != 200 || AppUtils.isBlank(myResponse)) {
            return;
        }
        switch(loader.getId()) {
            case 1:
                ArrayList<ChannelInfo> infos = ModelParser.parseInfo(myResponse);
                populateLyrics(infos);
                if(adapter != null) {
                    adapter.setSections(lyrics);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void goBack() {
        // Back is handled by having the activity refresh its current tab.
        activity.refreshCurrentTab();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public Loader<HttpLoader.HttpResponse> onCreateLoader(int id, Bundle extras) {
        Loader loader = null;
        Uri uri;
        Bundle params;
        // Both keys must be present, or null is returned instead of a loader.
        if (extras != null
                && extras.containsKey("com.seldalin.vreammusicstreamforyoutube.ARGS_URI")
                && extras.containsKey("com.seldalin.vreammusicstreamforyoutube.ARGS_PARAMS")) {
            uri = extras.getParcelable("com.seldalin.vreammusicstreamforyoutube.ARGS_URI");
            params = extras.getParcelable("com.seldalin.vreammusicstreamforyoutube.ARGS_PARAMS");
            loader = new HttpLoader(activity, HttpLoader.HttpMethod.GET, uri, params);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (HttpLoader.HttpResponse) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_item1_fragment, container, false);
        if(getArguments() != null) {
            songName = getArguments().getString("bundle_key_song_name");
            artist = getArguments().getString("bundle_key_artist");
        }
        ImageButton moreOptionsButton = ((ImageButton)view.findViewById(R.id.moreOptionsButton));
        ImageButton backButton = ((ImageButton)view.findViewById(R.id.backButton));
        // The layout's ListView and search box are hidden; results go in the recycler view
        // instead.
        view.findViewById(android.R.id.list).setVisibility(View.GONE);
        titleView = (AppCompatTextView)view.findViewById(R.id.titleTextView);
        view.findViewById(R.id.searchView).setVisibility(View.GONE);
        Typeface rubik = Typeface.createFromAsset(activity.getAssets(), "fonts/Rubik-Light.ttf");
        titleView.setTypeface(rubik);
        titleView.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        loadingIndicator.setVisibility(View.GONE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SectionAdapter(activity, lyrics, LyricsFragment.this);
        recyclerView.setAdapter(adapter);

        // A grid with a span count of 1 lays the items out in a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setVisibility(View.VISIBLE);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppUtils.applyToolbarTitleFont(toolbar, activity, "fonts/Rubik-Light.ttf");
        moreOptionsButton.setVisibility(View.GONE);
        backButton.setOnClickListener(LyricsFragment.this);
        titleView.setText(R.string.search_lyrics);
        // Fetches only when nothing is loaded yet, so rebuilding the view of the same fragment
        // instance reuses the earlier results.
        if(lyrics == null || lyrics.size() == 0) {
            loadLyrics();
        }
        return view;
    }
}
