package com.seldalin.vreammusicstreamforyoutube.query;

import com.seldalin.vreammusicstreamforyoutube.models.ListRow;

/**
 * Player events forwarded to screens; each clip, playlist or queue event carries the list
 * position of the row it concerns.
 */
public interface PlayerCallbacks {

    void onVideoIndexSelected(int index);
    void onTimeChanged(long rowId);
    void onStateChanged(ListRow.SectionType sectionType);
    void onPlayStarted(int position);
    void onPlayPaused(int position);
    void onPlayStopped(int position);
    void onBufferingStarted(int position);
    void onBufferingEnded( int position);
    void onPlaylistChanged(int position);
    void onQueueChanged(int position);
    void onRepeatModeChanged(int position);
}
