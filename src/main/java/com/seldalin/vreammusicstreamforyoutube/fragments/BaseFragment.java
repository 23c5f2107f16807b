/*
 * Gives empty defaults for every PlayerCallbacks method, so subclasses override only the events
 * they need. It also offers playlist, watch-later, favorite and share helpers that work through
 * the hosting MainActivity. The activity field is set in onCreate, so the helpers rely on onCreate
 * having run and on the host being a MainActivity.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.models.ListRow;

public class BaseFragment extends Fragment implements PlayerCallbacks {

    /**
     * Host reference read by every helper below; it stays null until onCreate assigns it.
     */
    public MainActivity activity;

    @Override
    public void onVideoIndexSelected(int index) {

    }

    @Override
    public void onTimeChanged(long rowId) {
    }

    @Override
    public void onStateChanged(ListRow.SectionType sectionType) {
    }

    @Override
    public void onPlayStarted(int position) {
    }

    @Override
    public void onPlayPaused(int position) {
    }

    @Override
    public void onPlayStopped(int position) {
    }

    @Override
    public void onBufferingStarted(int position) {
    }

    @Override
    public void onBufferingEnded(int position) {
    }

    @Override
    public void onPlaylistChanged(int position) {
    }

    @Override
    public void onQueueChanged(int position) {
    }

    @Override
    public void onRepeatModeChanged(int position) {
    }

    public void refresh() {

    }

    public void reset() {

    }

    /**
     * Returns false when the database is missing or it refuses the video id.
     */
    public boolean removeFromPlaylist(YoutubeVideo video, int playlistId) {

        // With no database the call reports false without attempting a delete.
        if (activity.database == null) {
            return false;
        }
        // The result mirrors deleteVideo, which receives the video's id rather than the whole
        // object, together with the playlist id.
        if (activity.database.deleteVideo(video.getmVideoId(), playlistId)) {
            return true;
        }
        return false;
    }

    public void addToWatchLater(YoutubeVideo video) {

        if (activity.database == null) {
            return;
        }
        // Inserts into playlist id 2. The toast, made by formatting video_added with the
        // watch_later label, appears only when insertVideo reports success; a failed insert stays
        // silent.
        if (activity.database.insertVideo(video, 2)) {
            Toast.makeText(activity, String.format(getString(R.string.video_added), getString(R.string.watch_later)),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void goBack() {

        activity.refreshCurrentTab();
    }

    public void addToFavorites(YoutubeVideo video) {

        activity.showAddToFavDialog(video, this);
    }

    public void shareVideo(YoutubeVideo video) {
    	
    	activity.shareVideo(video);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The cast throws if the host is not a MainActivity.
        activity = (MainActivity) getActivity();
    }
}
