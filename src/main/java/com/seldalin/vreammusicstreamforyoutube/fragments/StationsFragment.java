package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldalin.vreammusicstreamforyoutube.adapters.StationSectionAdapter;
import com.seldalin.vreammusicstreamforyoutube.models.StationSection;

import java.util.ArrayList;

/**
 * The Stations tab: radio genres, the stations of a genre, and playing one.
 */
public class StationsFragment extends BaseFragment {

    RecyclerView recyclerView;
    StationSectionAdapter adapter;
    ArrayList<StationSection> sections = new ArrayList<>();

    public static StationsFragment newInstance() {
        return new StationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new StationSectionAdapter(activity, sections, this);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
