// Stand-in for the YouTube Android Player API's YouTubePlayerView: a plain view whose player keeps id, clock and state.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows only a black background; the real view renders the video.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	/** Every stand-in video plays for this long, then ends. */
	public static final int VIDEO_LENGTH_MILLIS = 30000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private StandInPlayer player;

	public YouTubePlayerView(Context context) {
		this(context, null);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(Color.BLACK);
	}

	/** Takes a 16:9 height for its width when the layout leaves the height open, as the real view does. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = resolveSize(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, heightMeasureSpec);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Hands a player to the listener on the main thread; any key is accepted.
	 */
	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		if (player != null) {
			player.release();
		}
		player = new StandInPlayer();
		final StandInPlayer initialized = player;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerView.this, initialized, false);
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (player != null) {
			player.release();
		}
	}

	private enum State { IDLE, LOADING, PLAYING, PAUSED, ENDED }

	/**
	 * This player plays no media and never calls onAdStarted or onBuffering, which the real player
	 * reports. Loading succeeds at once for any non-blank id, and every video ends after
	 * VIDEO_LENGTH_MILLIS.
	 */
	private class StandInPlayer implements YouTubePlayer {
		PlayerStateChangeListener stateListener;
		PlaybackEventListener playbackListener;
		String videoId;
		State state = State.IDLE;
		// Position at the last change, and the uptime when playing last (re)started
		int positionMillis;
		long playingSince;
		boolean started;
		boolean released;

		final Runnable end = new Runnable() {
			@Override
			public void run() {
				positionMillis = VIDEO_LENGTH_MILLIS;
				state = State.ENDED;
				if (playbackListener != null) {
					playbackListener.onStopped();
				}
				if (stateListener != null) {
					stateListener.onVideoEnded();
				}
			}
		};

		@Override
		public void loadVideo(final String id) {
			if (released) {
				return;
			}
			handler.removeCallbacksAndMessages(null);
			videoId = id;
			state = State.LOADING;
			positionMillis = 0;
			started = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (id == null || id.trim().isEmpty()) {
						state = State.IDLE;
						if (stateListener != null) {
							stateListener.onError(ErrorReason.NOT_PLAYABLE);
						}
						return;
					}
					if (stateListener != null) {
						stateListener.onLoading();
						stateListener.onLoaded(id);
					}
					// A listener may already have started playback (e.g. by seeking)
					if (state == State.LOADING) {
						startPlaying();
					}
				}
			});
		}

		@Override
		public void play() {
			if (released || videoId == null || state == State.PLAYING) {
				return;
			}
			if (state == State.ENDED) {
				positionMillis = 0;
			}
			startPlaying();
		}

		@Override
		public void pause() {
			if (state != State.PLAYING) {
				return;
			}
			positionMillis = getCurrentTimeMillis();
			state = State.PAUSED;
			handler.removeCallbacks(end);
			if (playbackListener != null) {
				playbackListener.onPaused();
			}
		}

		@Override
		public boolean isPlaying() {
			return state == State.PLAYING;
		}

		@Override
		public int getCurrentTimeMillis() {
			if (state != State.PLAYING) {
				return positionMillis;
			}
			long now = positionMillis + SystemClock.uptimeMillis() - playingSince;
			return (int) Math.min(now, VIDEO_LENGTH_MILLIS);
		}

		@Override
		public void seekToMillis(int millis) {
			if (released || videoId == null) {
				return;
			}
			positionMillis = Math.max(0, Math.min(millis, VIDEO_LENGTH_MILLIS));
			if (state == State.PLAYING) {
				playingSince = SystemClock.uptimeMillis();
				scheduleEnd();
			}
			if (playbackListener != null) {
				playbackListener.onSeekTo(positionMillis);
			}
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			stateListener = listener;
		}

		@Override
		public void setPlaybackEventListener(PlaybackEventListener listener) {
			playbackListener = listener;
		}

		private void startPlaying() {
			state = State.PLAYING;
			playingSince = SystemClock.uptimeMillis();
			scheduleEnd();
			if (playbackListener != null) {
				playbackListener.onPlaying();
			}
			if (!started) {
				started = true;
				if (stateListener != null) {
					stateListener.onVideoStarted();
				}
			}
		}

		private void scheduleEnd() {
			handler.removeCallbacks(end);
			handler.postDelayed(end, VIDEO_LENGTH_MILLIS - positionMillis);
		}

		void release() {
			released = true;
			state = State.IDLE;
			handler.removeCallbacksAndMessages(null);
		}
	}
}
