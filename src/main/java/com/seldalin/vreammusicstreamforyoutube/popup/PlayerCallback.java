/*
 * The set of actions the popup's player views report to FloatHeadService, which implements it.
 * They cover sharing, opening links, saving or queueing videos, changing the playlist and
 * switching between the popup and the full-screen player.
 */
package com.seldalin.vreammusicstreamforyoutube.popup;

import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

import java.util.ArrayList;

public interface PlayerCallback {
    void shareVideo(YoutubeVideo item);
    void openLink(String url);
    void onPlayerModeChanged(boolean openFullPlayer);
    void saveVideo(YoutubeVideo item);
    void playFromQueue(ArrayList<YoutubeVideo> list, int index);
    void addToQueue(YoutubeVideo item);
    void playInPlayer(ArrayList<YoutubeVideo> list, int index);
    void showPlaylist(ArrayList<YoutubeVideo> list, int index);
    void updatePlayerList(ArrayList<YoutubeVideo> list, int index);
    void onPlaybackEnded(ArrayList<YoutubeVideo> list, int index);
    void openFullScreen(ArrayList<YoutubeVideo> list, int index);
    void openAddToFavorite(ArrayList<YoutubeVideo> list, int index);
}
