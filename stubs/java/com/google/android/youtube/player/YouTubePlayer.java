// Stand-in for the YouTube Android Player API's YouTubePlayer: the player handed out by YouTubePlayerView.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	/** Why a video could not be played. */
	enum ErrorReason {
		NOT_PLAYABLE
	}

	/** Something that hands out a player (the view). */
	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	void loadVideo(String videoId);

	void play();

	void pause();

	boolean isPlaying();

	int getCurrentTimeMillis();

	void seekToMillis(int millis);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setPlaybackEventListener(PlaybackEventListener listener);
}
