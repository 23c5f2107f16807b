package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.adapters.SearchVideoListAdapter;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

/**
 * Base for the screens opened over the tabs, with their own toolbar and a list. The video list's
 * menu actions (add to favourites, watch later, share) reach BaseFragment's actions here.
 */
public class ToolbarFragment extends BaseFragment {

    ListView listView;
    Toolbar toolbar;
    SearchView searchView;
    PopupWindow popupWindow;
    View popupContent;

    /**
     * Reveals the screen's content.
     */
    public void showContent(View content) {
        content.setVisibility(View.VISIBLE);
        content.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_in));
    }

    private YoutubeVideo videoAt(int position) {
        // position indexes the adapter's video list. Callers check showsVideos first, because the
        // cast needs a SearchVideoListAdapter.
        return ((SearchVideoListAdapter) listView.getAdapter()).getVideos().get(position);
    }

    private boolean showsVideos() {
        // False before the list exists or while it shows something other than videos; the menu
        // actions below then do nothing.
        return listView != null && listView.getAdapter() instanceof SearchVideoListAdapter;
    }

    /**
     * The list menu's callbacks are reused: started adds to favourites, paused adds to watch
     * later, stopped shares.
     */
    @Override
    public void onPlayStarted(int position) {
        if (showsVideos()) {
            addToFavorites(videoAt(position));
        }
    }

    @Override
    public void onPlayPaused(int position) {
        if (showsVideos()) {
            addToWatchLater(videoAt(position));
        }
    }

    @Override
    public void onPlayStopped(int position) {
        if (showsVideos()) {
            shareVideo(videoAt(position));
        }
    }
}
