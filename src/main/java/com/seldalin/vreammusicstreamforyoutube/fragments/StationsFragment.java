/*
 * Lists either the radio directory's genres or one genre's stations, with the load done off the
 * main thread by a loader that this fragment drives as its BundleLoader. onCreateView builds the
 * list and, while nothing is loaded yet, restarts loader 6 when genreName is null and loader 7
 * otherwise. loadInBackground returns a list of Genre or Station, and onLoadFinished turns it into
 * StationSection rows. Taps and menu actions come back as positions into that same sections list.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.adapters.StationSectionAdapter;
import com.seldalin.vreammusicstreamforyoutube.cache.FileCache;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.Genre;
import com.seldalin.vreammusicstreamforyoutube.models.Station;
import com.seldalin.vreammusicstreamforyoutube.models.StationSection;
import com.seldalin.vreammusicstreamforyoutube.query.BundleLoader;
import com.seldalin.vreammusicstreamforyoutube.youtube.HttpClient;
import com.seldalin.vreammusicstreamforyoutube.youtube.ModelParser;
import com.seldalin.vreammusicstreamforyoutube.youtube.YoutubeLoader;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The Stations tab: the radio directory's genres, fetched once and then read from the cache. A
 * genre opens its stations over the tabs; a station plays through the radio service.
 */
public class StationsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object>, BundleLoader {

    RecyclerView recyclerView;
    AVLoadingIndicatorView loadingIndicator;
    StationSectionAdapter adapter;
    /**
     * Kept as a field across view recreation: when it already holds rows, onCreateView shows them
     * again without a new request.
     */
    ArrayList<StationSection> sections = new ArrayList<>();
    // the genre whose stations this screen lists; null on the tab itself
    String genreName;

    public static StationsFragment newInstance() {
        return new StationsFragment();
    }

    /**
     * The stations of one genre.
     */
    public static StationsFragment newInstance(String genreName) {
        // The genre travels in the arguments, which are kept when the fragment is recreated;
        // onCreateView reads it back from there.
        StationsFragment fragment = new StationsFragment();
        Bundle args = new Bundle();
        args.putString("bundle_key_genre", genreName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // Only newInstance(String) sets arguments, so without them genreName stays null and the
        // genre list is shown.
        if (getArguments() != null) {
            genreName = getArguments().getString("bundle_key_genre");
            // shown over the tabs
            rootView.setBackgroundColor(Color.WHITE);
            // A clickable root takes the touches itself, so taps on empty space don't reach the
            // tabs underneath.
            rootView.setClickable(true);
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        loadingIndicator = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new StationSectionAdapter(activity, sections, this);
        recyclerView.setAdapter(adapter);

        // An empty list means nothing has loaded yet; restartLoader drops any earlier result for
        // that id and starts a fresh load.
        if (sections.isEmpty()) {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.show();
            // loader 6 reads the genres, loader 7 the stations of a genre
            activity.getSupportLoaderManager().restartLoader(genreName == null ? 6 : 7, null, this);
        }
        return rootView;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Both ids get the same loader, which is handed this fragment; the id passed to
        // loadInBackground picks the work.
        return new YoutubeLoader(activity, this);
    }

    @Override
    public Object loadInBackground(int id, Bundle args) {
        try {
            switch (id) {
                case 6:
                    // Any non-blank cached text is used with no age check, so after one good fetch
                    // the genres come only from the cache.
                    String cached = FileCache.readCache(activity, FileCache.CacheFile.STATIONS_GENRE_CACHE);
                    if (!AppUtils.isBlank(cached)) {
                        return ModelParser.parseGenres(cached);
                    }
                    // No query parameters are sent; a null reply gives an empty list below.
                    String fetched = HttpClient.request("https://api.shoutcast.com/genre/primary?f=json", null);
                    ArrayList<Genre> genres = fetched == null ? new ArrayList<Genre>() : ModelParser.parseGenres(fetched);
                    // only a readable genre list is kept
                    if (!genres.isEmpty()) {
                        // The raw reply is stored, so later loads parse it again through the
                        // cached branch.
                        FileCache.writeCache(activity, fetched, FileCache.CacheFile.STATIONS_GENRE_CACHE);
                    }
                    return genres;
                case 7:
                    // The genre name is sent as the "genre" parameter.
                    String stations = HttpClient.request("https://api.shoutcast.com/legacy/genresearch?%s",
                            Collections.singletonMap("genre", genreName));
                    return stations == null ? new ArrayList<Station>() : ModelParser.parseStations(stations);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached after an UnsupportedEncodingException or an unknown id; onLoadFinished ignores
        // null, so the indicator keeps spinning.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Drops null results and results for the other id, so a genre screen never draws the tab's
        // genre list or the reverse. For example, genreName "Jazz" expects id 7.
        if (loader.getId() != (genreName == null ? 6 : 7) || data == null) {
            return;
        }
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);
        sections.clear();
        if (genreName == null) {
            // This cast holds because the id check pairs a null genreName with id 6, which only
            // returns a Genre list; id 7 returns a Station list.
            for (Genre genre : (ArrayList<Genre>) data) {
                // Genre rows carry the genre as station data and no station; onVideoIndexSelected
                // reads the genre's name back from it.
                StationSection section = new StationSection(genre.getName(), null, null,
                        StationSection.StationSectionType.STATION_GENRE_SECTION, activity);
                section.setStationData(genre);
                sections.add(section);
            }
        } else {
            for (Station station : (ArrayList<Station>) data) {
                sections.add(new StationSection(station.getName(), station.getGenre(), station,
                        StationSection.StationSectionType.STATION_DATA_SECTION, activity));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * A genre opens its stations; a station (or its menu's play) plays.
     */
    @Override
    public void onVideoIndexSelected(int position) {
        // The position indexes sections in the order onLoadFinished built it.
        StationSection section = sections.get(position);
        if (section.getType() == StationSection.StationSectionType.STATION_GENRE_SECTION) {
            activity.showFragment(StationsFragment.newInstance(section.getStationData().getName()), false, true);
        } else if (section.getType() == StationSection.StationSectionType.STATION_DATA_SECTION) {
            activity.playStation(section.getStation());
        }
    }

    /**
     * The menu's share: the station's name and address.
     */
    @Override
    public void onPlayStopped(int position) {
        // Expects a station row, since genre rows are built with no station.
        Station station = sections.get(position).getStation();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, station.getName());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, station.getName() + " " + station.getUrl());
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_text)));
    }
}
