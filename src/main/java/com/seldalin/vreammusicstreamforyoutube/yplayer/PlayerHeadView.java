/*
 * Runs a floating player that plays a queue of YouTube videos in a CustomVideoView, with a seek
 * bar, play/pause, next/previous and expand/collapse controls. setPlaylist stores the queue and
 * index, and setRunning(true), playNext, playPrevious, selectVideo or playFromPosition then load
 * the current item through updateCurrentItem and loadCurrentVideo. An item with a stored URL plays
 * directly; otherwise resolveAndPlay extracts one, saves it on the item and hands it to playUrl.
 * playUrl clears prepared, and its prepared callback sizes the view, sets prepared and starts
 * playback and the 100 ms progress ticks. The prepared flag gates navigation, play/pause and
 * seeking, and one Handler runs both the progress ticks and the 7 second controls auto-hide.
 */
package com.seldalin.vreammusicstreamforyoutube.yplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import at.huber.youtubeExtractor.YouTubeUriExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.helpers.PreferenceHelper;
import com.seldalin.vreammusicstreamforyoutube.helpers.NetworkUtils;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.popup.Floaty;
import com.seldalin.vreammusicstreamforyoutube.popup.Head;
import com.seldalin.vreammusicstreamforyoutube.popup.PlayerCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Locale;

public class PlayerHeadView extends Head implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Set in initViews; resizeLayout, setRunning and createNotification read it.
	 */
	Context context;
	CustomVideoView videoView;

	RelativeLayout seekViewsContainer, playContainer;

	/**
	 * videoWidth/videoHeight hold the natural video size once prepared and are used while
	 * expanded; defaultWidth/defaultHeight are the collapsed size from computeDefaultSize, refined
	 * to the video's aspect in onPrepared.
	 */
	int videoWidth = 0, videoHeight = 0;
	int defaultWidth = 0, defaultHeight = 0;
	LinearLayout progressContainer;
	AVLoadingIndicatorView progressBar;
	RelativeLayout rootLayout;
	TextView titleView;
	TextView currentPositionView;
	TextView endPositionView;
	SeekBar seekBar;
	ImageButton prevButton, nextButton;
	ImageButton youtubeButton;
	ToggleButton playPauseButton;
	ToggleButton collapseButton;

	RelativeLayout playControlsContainer, bottomContainer, titleContainer;

	/**
	 * Given in dp and turned into pixels in initViews before computeDefaultSize first reads them.
	 */
	private int minWidth = 200, minHeight = 110;

	boolean expanded = false;
	public ArrayList<YoutubeVideo> videoList = new ArrayList<YoutubeVideo>();
	/**
	 * currentIndex points into videoList; startPosition is the millisecond offset sought to once
	 * the next load is prepared, and next, previous and select reset it to 0.
	 */
	public int currentIndex, startPosition = 0;
	public PlayerCallback listener;

	/**
	 * False from playUrl until onPrepared fires, and while false the navigation, play/pause, seek
	 * and position methods do nothing or return 0.
	 */
	public boolean prepared = false;
	/**
	 * Read from the loop preference in initViews, default true; when true the completion listener
	 * moves to the next item.
	 */
	boolean loopEnabled = false;

	public PlayerHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public PlayerHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PlayerHeadView(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Collapsed width is half the screen width but at least minWidth, and height is 9/16 of that
	 * but at least minHeight; on a 1080 px wide screen width is 540 and height 303 (540 * 0.5625 =
	 * 303.75, truncated) unless minHeight in pixels is larger.
	 */
	private void computeDefaultSize() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		defaultWidth = Math.max((metrics.widthPixels / 2), minWidth);
		defaultHeight = (int) (defaultWidth * 0.5625);
		defaultHeight = Math.max(defaultHeight, minHeight);
	}

	/**
	 * Only acts once the current item is prepared, and wraps from the first item to the last, e.g.
	 * index 0 in a five-item queue becomes 4; the listener is then told the new index.
	 */
	private void playPrevious() {
		if (prepared) {
			if (isVideoPlaying()) {
				videoView.stopPlayback();
			}
			startPosition = 0;
			currentIndex--;
			if (currentIndex < 0)
				currentIndex = videoList.size() - 1;
			updateCurrentItem();
			setLoadingVisible(true);
			loadCurrentVideo();

			if (listener != null)
				listener.playFromQueue(videoList, currentIndex);
		}
	}

	/**
	 * A seek is issued before loading, and onPrepared seeks again since a seek before preparation
	 * may not hold. A stored URL plays only while the view is visible; with none, the URL is
	 * resolved asynchronously instead.
	 */
	private void loadCurrentVideo() {
		YoutubeVideo video = videoList.get(currentIndex);
		if (startPosition > 0)
			videoView.seekTo(startPosition);
		if (AppUtils.isBlank(video.getmHighQualityUrl())) {
			resolveAndPlay(video);
		} else {
			if (getVisibility() == View.VISIBLE) {
				playUrl(video.getmHighQualityUrl());
			}
		}
	}

	/**
	 * Like playPrevious but forward, wrapping past the end to 0, e.g. index 2 in a three-item
	 * queue becomes 0; the completion listener also calls this when looping.
	 */
	private void playNext() {
		if (prepared) {
			if (isVideoPlaying()) {
				videoView.stopPlayback();
			}
			startPosition = 0;
			currentIndex++;
			if (currentIndex >= videoList.size()) {
				currentIndex = 0;
			}
			updateCurrentItem();
			setLoadingVisible(true);
			loadCurrentVideo();

			if (listener != null)
				listener.playFromQueue(videoList, currentIndex);
		}
	}

	/**
	 * Skips an index beyond the list; otherwise shows the title, recomputes the collapsed size,
	 * disables the play toggle and clears progress, which also stops the progress ticks.
	 */
	private void updateCurrentItem() {
		if (videoList == null || videoList.size() <= currentIndex)
			return;
		YoutubeVideo item = videoList.get(currentIndex);
		titleView.setText(item.getmTitle());
		computeDefaultSize();
		setControlsEnabled(false);
		resetProgress();
	}

	/**
	 * Turns a 0-100 seek bar value into milliseconds on whole seconds: progress 25 with duration
	 * 245,500 ms gives 245 s, 61.25, truncated to 61, so 61,000 ms.
	 */
	public int calculateBufferPosition(int progress, int duration) {
		return ((int) (((double) progress / 100) * (duration / 1000))) * 1000;
	}

	/**
	 * Compares whole seconds only: 61,900 of 245,500 ms gives 61/245 = 0.249, so 24. Before
	 * preparation both positions are 0, 0/0 is NaN, and intValue turns that into 0.
	 */
	public int calculateProgress(long currentPosition, long maxPosition) {
		Double progress = 0.0d;

		int seconds = (int) (currentPosition / 1000);
		int maxSeconds = (int) (maxPosition / 1000);

		double percent = ((double) seconds / maxSeconds);
		percent *= 100;
		progress = percent;

		return progress.intValue();
	}

	/**
	 * Cancels both pending runnables; ticks resume only through startProgressUpdates and auto-hide
	 * only through showControls.
	 */
	@Override
	public void stopProgressUpdates() {
		handler.removeCallbacks(progressRunnable);
		handler.removeCallbacks(hideControlsRunnable);
	}

	/**
	 * Reloads the current item to start at position ms; unlike next and previous it does not
	 * require prepared, and the listener saves the item before loading.
	 */
	public void playFromPosition(int position) {
		if (isVideoPlaying()) {
			videoView.stopPlayback();
		}
		startPosition = position;
		YoutubeVideo video = videoList.get(currentIndex);
		if (listener != null)
			listener.saveVideo(video);
		updateCurrentItem();
		setLoadingVisible(true);
		loadCurrentVideo();
	}

	/**
	 * Order matters here: the layout is inflated before any findViewById, min sizes are converted
	 * before computeDefaultSize, and hideControlsRunnable is assigned before showControls posts
	 * it.
	 */
	@Override
	public void initViews(Context ctx) {
		super.initViews(ctx);
		context = ctx;
		loopEnabled = PreferenceHelper.getBoolean(context, "loop_pref_key",
				true);
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.new_video_overlay, this);
		playIconResId = R.drawable.player_play_button;
		videoView = (CustomVideoView) findViewById(R.id.video_view);
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		progressContainer = (LinearLayout) findViewById(R.id.progress_container);
		playContainer = (RelativeLayout) findViewById(R.id.play_container);
		seekViewsContainer = (RelativeLayout) findViewById(R.id.seekViewsContainer);
		progressBar = (AVLoadingIndicatorView) findViewById(R.id.progress_bar);
		titleView = (TextView) findViewById(R.id.itemTitle);

		currentPositionView = (TextView) findViewById(R.id.currentPos);
		endPositionView = (TextView) findViewById(R.id.endPos);
		seekBar = (SeekBar) findViewById(R.id.musicSeekBar);
		prevButton = (ImageButton) findViewById(R.id.prevButton);
		nextButton = (ImageButton) findViewById(R.id.nextButton);
		playPauseButton = (ToggleButton) findViewById(R.id.playPauseButton);
		collapseButton = (ToggleButton) findViewById(R.id.button_collapse);
		youtubeButton = (ImageButton) findViewById(R.id.youtubeButton);
		// Same view id as playContainer, so setExpanded and the show/hide code act on one
		// container.
		playControlsContainer = (RelativeLayout) findViewById(R.id.play_container);
		bottomContainer = (RelativeLayout) findViewById(R.id.bottom_container);
		titleContainer = (RelativeLayout) findViewById(R.id.title_container);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		collapseButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		minWidth = AppUtils.dpToPx(context, minWidth);
		minHeight = AppUtils.dpToPx(context, minHeight);
		computeDefaultSize();
		videoWidth = defaultWidth;
		videoHeight = defaultHeight;
		setLoadingVisible(true);
		expanded = false;
		setExpanded(expanded);
		// Posted by showControls to hide the three control containers after 7 seconds without
		// interaction.
		hideControlsRunnable = new Runnable() {
			@Override
			public void run() {
				playControlsContainer.setVisibility(View.GONE);
				bottomContainer.setVisibility(View.GONE);
				titleContainer.setVisibility(View.GONE);
			}
		};
		showControls();
	}

	/**
	 * Does nothing when no network is available; extraction runs asynchronously and the callback
	 * picks a format and plays it.
	 */
	public void resolveAndPlay(final YoutubeVideo item) {
		if (NetworkUtils.isNetworkAvailable(getContext())) {
			final String youtubeLink = "http://youtube.com/watch?v="
					+ item.getmVideoId();

			YouTubeUriExtractor ytEx = new YouTubeUriExtractor(getContext()) {
				@Override
				public void onUrisAvailable(String videoId, String videoTitle,
						SparseArray<YtFile> ytFiles) {
					if (ytFiles != null) {
						// use format 18 on Wi-Fi or fast mobile data, otherwise 17
						int itag = 17;
						WifiManager wifiPvt = (WifiManager) getContext()
								.getApplicationContext().getSystemService(
										Context.WIFI_SERVICE);
						TelephonyManager tp = (TelephonyManager) getContext()
								.getSystemService(Context.TELEPHONY_SERVICE);
						// Since && binds tighter than ||, this is true for Wi-Fi with a nonzero IP
						// address, or for one of the listed mobile network types with data
						// connected.
						if ((wifiPvt.isWifiEnabled()
								&& wifiPvt.getConnectionInfo() != null && wifiPvt
								.getConnectionInfo().getIpAddress() != 0)
								|| (tp.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0
										|| tp.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
										|| tp.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A
										|| tp.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
										|| tp.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA
										|| tp.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS
										|| tp.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE)
								&& tp.getDataState() == android.telephony.TelephonyManager.DATA_CONNECTED) {
							itag = 18;
						}
						// Fallback formats tried in this order when the chosen one has no URL; the
						// first non-null URL wins, each attempt is logged, and if none has one
						// downloadUrl stays null.
						int itags[] = { 22, 36, 5, 17 };
						YtFile file = ytFiles.get(itag);
						String downloadUrl = null;
						if (file != null)
							downloadUrl = file.getUrl();

						if (downloadUrl == null) {
							for (int i = 0; downloadUrl == null
									&& i < itags.length; i++) {
								file = ytFiles.get(itags[i]);
								if (file != null)
									downloadUrl = file.getUrl();
								Log.d("playtube tag", "format " + itags[i]);
							}
						}
						try {

							if (downloadUrl != null) {
								item.setmHighQualityUrl(downloadUrl);
								item.setmTitle(videoTitle);
							}
							Log.d("playtube tag", "url" + downloadUrl);
							// A URL resolved while the view is hidden is still stored on the item,
							// so the next load plays it directly without resolving again. With no
							// URL nothing is played and the player state stays as it was.
							if (downloadUrl != null && getVisibility() == View.VISIBLE) {
								playUrl(downloadUrl);
							}
						} catch (Exception e) {
						}
					}
				}
			};

			ytEx.execute(youtubeLink);
		}
	}

	/**
	 * Keeps the given list object itself, so later changes by the caller are seen here; only the
	 * title and progress are reset, and nothing loads until setRunning(true) or a navigation call.
	 */
	public void setPlaylist(PlayerCallback listener,
			ArrayList<YoutubeVideo> videoList, int startIndex) {
		this.listener = listener;
		this.videoList = videoList;
		currentIndex = startIndex;
		updateCurrentItem();
	}

	/**
	 * Synchronized on this, the same lock as seeking, pausing and starting, so those cannot
	 * interleave with swapping the URI.
	 */
	public void playUrl(final String url) {
		synchronized (this) {
			updateCurrentItem();
			setLoadingVisible(true);
			prepared = false;

			Uri video = Uri.parse(url);
			videoView.setVideoURI(video);
			videoView.requestFocus();
			videoView.setKeepScreenOn(true);
			videoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

								@Override
								public void onBufferingUpdate(
										MediaPlayer mediaPlayer, int percent) {
									// Every buffering update pauses playback while the screen is
									// inactive or the view is not visible.
									if (mediaPlayer != null
											&& !AppUtils
													.isScreenActive(getContext()))
										videoView.pause();
									if ((mediaPlayer != null)
											&& (getVisibility() != View.VISIBLE)) {
										videoView.pause();
									}
									updateSecondaryProgress(percent);
									if (percent < 0 || percent > 100) {
										// Overflowed
										percent = (int) Math
												.round((Math.abs(percent) - 1)
														* 100.0 / Integer.MAX_VALUE);
									}
									// hide the loading indicator once fully buffered
									if (percent == 100)
										setLoadingVisible(false);
								}
							});
							// Collapsed height follows the video's aspect ratio: defaultWidth 540
							// with a 640x360 video gives 540 * 360 / 640 = 303, unless minHeight
							// is larger.
							if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
								videoWidth = mp.getVideoWidth();
								videoHeight = mp.getVideoHeight();
								defaultHeight = Math
										.max(minHeight, defaultWidth
												* videoHeight / videoWidth);
								if (expanded) {
									videoView.setVideoSize(videoWidth,
											videoHeight);
								} else {
									videoView.setVideoSize(defaultWidth,
											defaultHeight);
								}
								resizeLayout();
								invalidate();
								if (listener != null) {
								}
							}
							// Set before progress ticks start and controls are enabled, so their
							// position and seek calls see a prepared player.
							prepared = true;

							startProgressUpdates();
							
							setControlsEnabled(true);
							// For rtsp URLs the loading indicator stays until buffering reaches
							// 100.
							if (url != null
									&& !url.toLowerCase(Locale.ENGLISH)
											.startsWith("rtsp")) {
								setLoadingVisible(false);
							}
							
							// Starts only with the screen on and the view visible; otherwise the
							// item stays prepared but idle until setRunning(true) calls
							// startPlayback.
							if (mp != null
									&& AppUtils.isScreenActive(getContext())
									&& getVisibility() == View.VISIBLE) {
								if (startPosition > 0)
									videoView.seekTo(startPosition);
								videoView.start();
							}
						}
					});

			videoView
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						// With looping off, playback simply stops at the end of the item.
						public void onCompletion(MediaPlayer mp) {
							if (loopEnabled)
								playNext();
						}
					});

		}
	}

	/**
	 * Same steps as playNext but jumps to idx in the held videoList, wrapping an index past the
	 * end to 0, and reports through playInPlayer.
	 */
	@Override
	public void selectVideo(
			ArrayList<YoutubeVideo> vidList, int idx) {
		if (prepared) {
			if (isVideoPlaying()) {
				videoView.stopPlayback();
			}
			startPosition = 0;
			currentIndex = idx;
			if (currentIndex >= videoList.size()) {
				currentIndex = 0;
			}
			updateCurrentItem();
			setLoadingVisible(true);
			loadCurrentVideo();

			if (listener != null)
				listener.playInPlayer(videoList,
						currentIndex);
		}
	}

	/**
	 * Expanded shows the play and seek containers and uses the video's natural size; collapsed
	 * hides them and uses the default size. The listener is told on each call.
	 */
	@Override
	public void setExpanded(boolean bExpand) {
		expanded = bExpand;
		collapseButton.setChecked(expanded);
		if (listener != null) {
			listener.onPlayerModeChanged(bExpand);
		}

		if (bExpand) {
			playContainer.setVisibility(View.VISIBLE);
			seekViewsContainer.setVisibility(View.VISIBLE);
			videoView.setVideoSize(videoWidth, videoHeight);
		} else {
			playContainer.setVisibility(View.GONE);
			seekViewsContainer.setVisibility(View.GONE);
			videoView.setVideoSize(defaultWidth, defaultHeight);
		}
		resizeLayout();
	}

	/**
	 * Returns the running or not-running status string; false pauses, and true resumes a prepared
	 * item or else loads the current one.
	 */
	@Override
	public String setRunning(boolean bRun) {
		String retVal = context.getString(R.string.app_not_running);
		if (!bRun) {
			playPauseButton.setChecked(false);
			pausePlayback();
		} else {
			retVal = context.getString(R.string.app_running);
			if (prepared) {
				playPauseButton.setChecked(true);
				startPlayback();
			} else {
				updateCurrentItem();
				setLoadingVisible(true);
				loadCurrentVideo();
			}

		}
		return retVal;
	}

	/**
	 * Hides the controls at once; showing them restarts the 7 second auto-hide timer.
	 */
	@Override
	public void toggleControls() {
		if (playControlsContainer.getVisibility() == View.VISIBLE) {
			playControlsContainer.setVisibility(View.GONE);
			bottomContainer.setVisibility(View.GONE);
			titleContainer.setVisibility(View.GONE);
		} else
			showControls();
	}

	/**
	 * Scales a buffering percent to the bar's range, e.g. max 100 and 40 percent gives 40.
	 */
	public void updateSecondaryProgress(int percent) {
		seekBar.setSecondaryProgress((seekBar.getMax() * percent) / 100);
	}

	/**
	 * Collapsed, both the root and the loading container use the default size instead.
	 */
	public void resizeLayout() {

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// Expanded, the views take the video's height and the root spans the screen width.
		int layoutHeight = videoHeight;
		int layoutWidth = metrics.widthPixels;

		if (!expanded) {
			layoutHeight = defaultHeight;
			layoutWidth = defaultWidth;
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressContainer
				.getLayoutParams();
		params.height = layoutHeight;
		progressContainer.setLayoutParams(params);

		RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) rootLayout
				.getLayoutParams();
		rootParams.width = layoutWidth;
		rootParams.height = layoutHeight;

		rootLayout.setLayoutParams(rootParams);
		rootLayout.invalidate();
		invalidate();
	}

	/**
	 * Takes milliseconds, under the same lock as playUrl.
	 */
	public void seekToPosition(int pos) {
		synchronized (this) {
			videoView.seekTo(pos);
		}
	}

	public void setLoadingVisible(boolean bVisible) {
		if (bVisible) {
			progressContainer.setVisibility(View.VISIBLE);
			progressBar.show();
		} else {
			progressBar.hide();
			progressContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT updates an existing pending
	 * intent with request code 0 rather than creating another.
	 */
	public Notification createNotification() {
		Intent intent = new Intent(context, MainActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return Floaty.buildNotification(context, context.getString(R.string.app_name),
				context.getString(R.string.app_running), playIconResId, pi);
	}

	/**
	 * Also sets the toggle's checked state, so enabling shows it in the playing state.
	 */
	public void setControlsEnabled(boolean enabled) {
		playPauseButton.setEnabled(enabled);
		playPauseButton.setChecked(enabled);
	}

	/**
	 * Acts only while playing, and the listener hears onPlaybackEnded on each such pause.
	 */
	public void pausePlayback() {
		synchronized (this) {
			if (isVideoPlaying()) {
				videoView.pause();
				playPauseButton.setChecked(false);
				if (listener != null)
					listener.onPlaybackEnded(videoList, currentIndex);
			}
		}
	}

	/**
	 * Starts only while the screen is active and leaves the toggle state to callers.
	 */
	public void startPlayback() {
		synchronized (this) {
			if (AppUtils.isScreenActive(getContext())) {
				videoView.start();
			}
		}
	}

	/**
	 * Any exception from the view is read as not playing.
	 */
	public boolean isVideoPlaying() {
		boolean bPlaying = false;
		try {
			if (videoView.isPlaying())
				bPlaying = true;
		} catch (Exception ex) {
		}
		return bPlaying;
	}

	/**
	 * Returns 0 until prepared; getCurrentSeekPosition below returns the same value.
	 */
	public int getCurrentPosition() {
		return ((videoView != null) && prepared) ? videoView
				.getCurrentPosition() : 0;
	}

	public int getCurrentSeekPosition() {
		return ((videoView != null) && prepared) ? videoView
				.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return ((videoView != null) && prepared) ? videoView.getDuration() : 0;
	}

	/**
	 * Also stops the progress ticks, which restart only from onPrepared or onStopTrackingTouch.
	 */
	public void resetProgress() {
		handler.removeCallbacks(progressRunnable);
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		endPositionView.setText("00:00");
		currentPositionView.setText("00:00");
	}

	/**
	 * First tick after 100 ms; progressRunnable reposts itself after that.
	 */
	public void startProgressUpdates() {
		handler.postDelayed(progressRunnable, 100);
	}

	/**
	 * True only while actually playing, so a paused video is not seeked from the bar.
	 */
	public boolean isSeekable() {
		try {
			return ((videoView != null) && prepared && isVideoPlaying());
		} catch (IllegalStateException e) {
		}
		return false;
	}

	public void showControls() {
		playControlsContainer.setVisibility(View.VISIBLE);
		bottomContainer.setVisibility(View.VISIBLE);
		titleContainer.setVisibility(View.VISIBLE);
		handler.removeCallbacks(hideControlsRunnable);
		handler.postDelayed(hideControlsRunnable, 7000);
	}

	/**
	 * Play/pause does nothing but stay unchecked until prepared; collapse flips expanded and
	 * reapplies the layout.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.playPauseButton:
			if (prepared) {
				if (isVideoPlaying()) {
					playPauseButton.setChecked(false);
					pausePlayback();
				} else {
					playPauseButton.setChecked(true);
					startPlayback();
				}
			} else {
				playPauseButton.setChecked(false);
			}
			break;
		case R.id.button_collapse:
			expanded = !expanded;
			collapseButton.setChecked(expanded);
			setExpanded(expanded);
			break;
		case R.id.nextButton:
			playNext();
			break;
		case R.id.prevButton:
			playPrevious();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		try {
			// Only user drags seek here; the 0-100 value is turned into milliseconds as on release,
			// which seeks again.
			if (prepared && fromUser && isSeekable()) {
				seekToPosition(calculateBufferPosition(progress, getDuration()));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stops ticks while dragging so they do not move the thumb under the user's finger.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		try {
			handler.removeCallbacks(progressRunnable);
		} catch (Exception ex) {
		}
	}

	/**
	 * Seeks to the released position when seekable and restarts ticks either way, unless an
	 * exception skips the restart.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressRunnable);
		try {
			int maxPosition = getDuration();
			int position = calculateBufferPosition(seekBar.getProgress(),
					maxPosition);
			if (prepared && isSeekable()) {
				seekToPosition(position);
			}
			startProgressUpdates();
		} catch (Exception ex) {
		}
	}

	/**
	 * Created with the constructing thread's looper, so both runnables run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Every 100 ms shows duration and position and moves the bar. It reposts itself before the
	 * screen check, so ticks continue while paused and stop only by removeCallbacks or an
	 * exception before the repost.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				long maxPosition = getDuration();
				long currentPosition = getCurrentPosition();

				endPositionView.setText(AppUtils.formatDuration(maxPosition)
						+ "");
				currentPositionView.setText(AppUtils
						.formatDuration(currentPosition) + "");

				int progress = calculateProgress(currentPosition, maxPosition);
				seekBar.setProgress(progress);

				handler.postDelayed(this, 100);

				// Pause if screen is not active and video is playing
				if (!AppUtils.isScreenActive(getContext())) {
					if ((videoView != null) && videoView.isPlaying() && prepared
							&& isVideoPlaying()) {
						playPauseButton.setChecked(false);
						pausePlayback();
					}
				}
			} catch (Exception e) {
			}
		}
	};
	/**
	 * Assigned in initViews.
	 */
	private Runnable hideControlsRunnable;
}
