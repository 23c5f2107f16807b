package com.seldalin.vreammusicstreamforyoutube.query;

import com.seldalin.vreammusicstreamforyoutube.models.ListRow;

/**
 * Player events forwarded to screens; each clip, playlist or queue event carries the id it
 * concerns.
 */
public interface PlayerCallbacks {

    void onVideoIndexSelected(int index);
    /**
     * The argument is named duration but reports a time change.
     */
    void onTimeChanged(long duration);
    void onStateChanged(ListRow.SectionType state);
    void onPlayStarted(int clipId);
    void onPlayPaused(int clipId);
    void onPlayStopped(int clipId);
    void onBufferingStarted(int clipId);
    void onBufferingEnded( int clipId);
    void onPlaylistChanged(int playlistId);
    void onQueueChanged(int queueId);
    void onRepeatModeChanged(int playlistId);
}
