/*
 * Drives a floating video player that plays a queue of YoutubeVideo items inside an OverlayView,
 * with previous, next, play/pause, collapse and a seek bar. Selecting or stepping to an item
 * resets the progress views, then loadCurrentVideo does one of three things: it passes the video
 * id to the OverlayView, plays a cached stream URL, or runs YouTubeUriExtractor in the background
 * and plays the URL it returns through playUrl. playUrl marks the player unprepared until its
 * prepared callback sizes the layout from the video, marks it prepared, starts the 100 ms progress
 * loop and enables play, and while unprepared, navigation, selection and seeking do nothing.
 * videoList, currentIndex, expanded and the size fields are shared by the navigation and layout
 * code, and one Handler runs both the progress loop and the control-hiding timer.
 */
package com.seldalin.vreammusicstreamforyoutube.yplayer;

import android.content.Context;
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

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.helpers.NetworkUtils;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.popup.Head;
import com.seldalin.vreammusicstreamforyoutube.popup.PlayerCallback;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Locale;

public class PlayerHeadView3 extends Head implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        OverlayView.PlayerListener {
    /**
     * Collapsed size in pixels: half the display width but at least minWidth, with a 16:9 height
     * that onPrepared later refits to the video's own aspect ratio.
     */
    int normalWidth;
    int normalHeight;
    /**
     * The video's own pixel size once it is prepared, and until then equal to the collapsed size
     * set in initViews; updateLayoutSize pairs expandedHeight with the full display width.
     */
    int expandedWidth;
    int expandedHeight;
    OverlayView videoView;
    RelativeLayout rootLayout;
    LinearLayout progressContainer;
    /**
     * This and playContainer are both looked up from R.id.play_container, so setExpanded(false)
     * also hides the controls that toggleControls shows and hides.
     */
    RelativeLayout playContainerAlt;
    RelativeLayout seekViewsContainer;
    AVLoadingIndicatorView loadingIndicator;

    //Controls
    ImageButton prevButton;
    ImageButton nextButton;
    ImageButton youtubeButton;
    ToggleButton playPauseButton;
    ToggleButton collapseButton;
    TextView titleView;
    TextView currentPosView;
    TextView endPosView;
    SeekBar seekBar;

    RelativeLayout playContainer;
    RelativeLayout bottomContainer;
    RelativeLayout titleContainer;
    Context playerContext;
    public PlayerCallback playerCallback;
    /**
     * Index into videoList of the current item; playPrevious and playNext wrap it around at both
     * ends.
     */
    int currentIndex;

    /**
     * These start in dp and initViews overwrites them with pixel values, so every later read is in
     * pixels.
     */
    private int minWidth = 200;
    private int minHeight = 110;
    boolean expanded = false;
    public ArrayList<YoutubeVideo> videoList = new ArrayList<>();
    int progressOffset = 0;
    /**
     * onVideoCompleted moves to the next item only while this is true; it starts false.
     */
    boolean autoPlayNext = false;
    /**
     * Created without a Looper, so it posts to the thread that built the view; both runnables run
     * there, and removeCallbacks cancels every pending post of a runnable.
     */
    private Handler handler = new Handler();
    /**
     * Copies duration and position into the labels and the seek bar; both read 0 while the player
     * is unprepared. If an exception is thrown before the re-post, the loop stops until
     * startProgressUpdates is called again.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
			try {
				long duration = getDuration();
				long position = getCurrentPosition();
				endPosView.setText("" + AppUtils.formatDuration(duration));
				currentPosView.setText("" + AppUtils.formatDuration(position));
				// For example, a position of 45600 ms and a duration of 183500 ms give 45 of 183
				// whole seconds, so the bar shows 24.
				int progressPercent = progressPercent(position, duration);
				seekBar.setProgress(progressPercent);
				// The runnable re-posts itself before the screen check, so updates repeat every
				// 100 ms until resetProgressViews, stopProgressUpdates or a seek drag removes it,
				// even after the pause below.
				handler.postDelayed(this, 100);

				// pause when the screen is no longer active during playback
				if (!AppUtils.isScreenActive(getContext()) && videoView != null && videoView.isFullscreen() && videoView.isPrepared() && isVideoPlaying()) {
					playPauseButton.setChecked(false);
					pausePlayback();
				}
			}catch(Exception e){}
        }
    };

    /**
     * Hides the three control containers; showControls schedules it 7000 ms after the controls
     * appear.
     */
    Runnable hideControlsRunnable;

    /**
     * Each constructor builds the view tree through initViews right after the superclass
     * constructor returns.
     */
    public PlayerHeadView3(Context context) {
        super(context);
        initViews(context);
    }

    public PlayerHeadView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PlayerHeadView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Recomputes the collapsed size from the display: on a screen 1080 pixels wide, normalWidth is
     * 540 and normalHeight is 540 × 0.5625 = 303, unless the pixel minimums are larger.
     */
    private void updateDimensions() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        normalWidth = Math.max(metrics.widthPixels / 2, minWidth);
        normalHeight = (int) (normalWidth * 0.5625);
        normalHeight = Math.max(normalHeight, minHeight);
    }

    /**
     * Acts only when the current video is prepared. It steps back one item, wrapping from 0 to the
     * last index, and notifies the callback through playFromQueue.
     */
    private void playPrevious() {
        if (videoView.isPrepared()) {
            if (isVideoPlaying()) {
                videoView.onHostPause();
            }

            progressOffset = 0;
            currentIndex--;


            if (currentIndex < 0) {
                currentIndex = videoList.size() - 1;
            }

            refreshCurrentItem();
            // refreshCurrentItem has just recomputed the collapsed size, so this reapplies the
            // current mode's size to the video view and the layout.
            setExpanded(expanded);
            setLoadingVisible(true);
            loadCurrentVideo();
            if (playerCallback != null) {
                playerCallback.playFromQueue(videoList, currentIndex);
            }
        }
    }

    /**
     * On KitKat or later the id goes straight to the OverlayView and no loading indicator is
     * shown. Otherwise a URL already cached on the item is played, and without one the URL is
     * extracted first.
     */
    private void loadCurrentVideo() {
        YoutubeVideo currentVideo = videoList.get(currentIndex);
        if (videoView.isKitKatOrLater()) {
            setLoadingVisible(false);
            videoView.loadVideoId(currentVideo.getmVideoId());
        }else{
            if (!AppUtils.isBlank(currentVideo.getmHighQualityUrl())) {
                // While the view is hidden nothing loads here; setRunning(true) calls
                // loadCurrentVideo again whenever the player is not prepared.
                if (this.getVisibility() == View.VISIBLE) {
                    playUrl(currentVideo.getmHighQualityUrl());
                }
            } else {
                loadVideoUrl(currentVideo);
            }
        }
    }

    /**
     * Mirror of playPrevious: it steps forward, wrapping from the last index back to 0, and
     * reports the new index through playFromQueue.
     */
    private void playNext() {
        if (videoView.isPrepared()) {
            if (isVideoPlaying()) {
                videoView.onHostPause();
            }

            progressOffset = 0;
            currentIndex++;
            if (currentIndex >= videoList.size()) {
                currentIndex = 0;
            }

            refreshCurrentItem();
            setExpanded(expanded);
            setLoadingVisible(true);
            loadCurrentVideo();

            if (playerCallback != null) {
                playerCallback.playFromQueue(videoList, currentIndex);
            }
        }
    }

    /**
     * Does nothing unless currentIndex is below the list size. Otherwise it shows the title,
     * recomputes the collapsed size, disables and unchecks play, and stops and zeroes the progress
     * views.
     */
    private void refreshCurrentItem() {
        if (videoList != null && videoList.size() > currentIndex) {
            YoutubeVideo video = videoList.get(currentIndex);
            titleView.setText(video.getmTitle());
            updateDimensions();
            setPlayEnabled(false);
            resetProgressViews();
        }
    }

    /**
     * Converts a 0–100 bar value to milliseconds in whole seconds: progress 50 with a duration of
     * 183500 gives 183 × 0.5 = 91.5, truncated to 91, so 91000 is returned.
     */
    public int seekPositionFor(int progress, int duration) {
        double percentage = progress / 100.0D;
        int position = (int) ((duration / 1000) * percentage);
        return position * 1000;
    }

    /**
     * Both values are cut to whole seconds first. If the duration is under one second, total is 0;
     * then 0/0 is NaN, which intValue turns into 0.
     */
    public int progressPercent(long currentPosition, long duration) {
        Double progress = 0.0;
        long pos = (int) (currentPosition / 1000);
        long total = (int) (duration / 1000);
        progress = (double) pos / total * 100.0;
        return progress.intValue();
    }

    /**
     * Cancels both pending runnables and then releases the video view.
     */
    @Override
    public void stopProgressUpdates() {
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(hideControlsRunnable);
        videoView.release();
    }

    /**
     * Scales a buffering percentage to the bar's maximum: with a maximum of 1000, 37 percent
     * becomes 370.
     */
    public void setBufferProgress(int percent) {
        seekBar.setSecondaryProgress((seekBar.getMax() * percent) / 100);
    }

    /**
     * Order matters: the layout is inflated before any lookup, listeners are attached after all
     * views are found, and the sizes are computed before setExpanded uses them.
     */
    @Override
    public void initViews(Context context) {
        super.initViews(context);
        playerContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so the findViewById calls below resolve inside
        // it.
        inflater.inflate(R.layout.video_overlay, this);
        playIconResId = R.drawable.player_play_button;

        videoView = (OverlayView) findViewById(R.id.video_view);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        progressContainer = (LinearLayout) findViewById(R.id.progress_container);
        playContainerAlt = (RelativeLayout) findViewById(R.id.play_container);
        seekViewsContainer = (RelativeLayout) findViewById(R.id.seekViewsContainer);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.progress_bar);
        titleView = (TextView) findViewById(R.id.itemTitle);

        currentPosView = (TextView) findViewById(R.id.currentPos);
        endPosView = (TextView) findViewById(R.id.endPos);
        seekBar = (SeekBar) findViewById(R.id.musicSeekBar);

        prevButton = (ImageButton) findViewById(R.id.prevButton);
        nextButton = (ImageButton) findViewById(R.id.nextButton);
        playPauseButton = (ToggleButton) findViewById(R.id.playPauseButton);
        collapseButton = (ToggleButton) findViewById(R.id.button_collapse);
        youtubeButton = (ImageButton) findViewById(R.id.youtubeButton);

        //Containers
        playContainer = (RelativeLayout) findViewById(R.id.play_container);
        bottomContainer = (RelativeLayout) findViewById(R.id.bottom_container);
        titleContainer = (RelativeLayout) findViewById(R.id.title_container);

        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        collapseButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // Routes OverlayView.PlayerListener callbacks to this object.
        videoView.listener = this;

        // Runs once per initViews call on the current field values, so each call converts them
        // again.
        minWidth = AppUtils.dpToPx(playerContext, minWidth);
        minHeight = AppUtils.dpToPx(playerContext, minHeight);
        updateDimensions();
        // No video size is known yet, so expanded mode starts at the collapsed size until
        // onPrepared replaces it.
        expandedWidth = normalWidth;
        expandedHeight = normalHeight;

        setLoadingVisible(true);
        expanded = false;
        setExpanded(expanded);
        hideControlsRunnable = new Runnable() {
            public void run() {
                playContainer.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                titleContainer.setVisibility(View.GONE);
            }
        };

        // Shows the controls and starts their 7-second hide timer, except on KitKat or later.
        showControls();
    }

    /**
     * Does nothing without a network. Otherwise it builds a watch URL from the video id and
     * resolves stream URLs in the background; the result arrives in onUrisAvailable.
     */
    public void loadVideoUrl(final YoutubeVideo video) {
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            final String url = "http://youtube.com/watch?v=" + video.getmVideoId();

            YouTubeUriExtractor ytEx = new YouTubeUriExtractor(getContext()) {
                @Override
                public void onUrisAvailable(String videoId, String videoTitle, SparseArray<YtFile> ytFiles) {
                    // A null result ends the callback with no playback and no state change.
                    if (ytFiles != null) {

                        WifiManager wifiManager = (WifiManager) PlayerHeadView3.this.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        TelephonyManager telephonyManager = (TelephonyManager) PlayerHeadView3.this.getContext().getSystemService(Context.TELEPHONY_SERVICE);

                        // itag 18 on wifi or fast mobile data, itag 17 otherwise
                        int itag = 17;
                        // Wi-Fi counts as connected only when it is enabled and has a nonzero IP
                        // address.
                        if (wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null
                                && wifiManager.getConnectionInfo().getIpAddress() != 0) {
                            itag = 18;
                        } else if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS
                                || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA
                                || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA
                                || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA
                                || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0
                                || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A
                                || telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                            // Mobile data earns the higher choice only on one of the listed
                            // network types and only while data is connected.
                            if (telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
                                itag = 18;
                            }
                        }

                        // If the preferred format has no file, these tags are tried in this order,
                        // stopping at the first one with a URL; if none has one, downloadUrl stays
                        // null.
                        int[] itags = {22, 36, 5, 17};
                        YtFile ytFile = ytFiles.get(itag);
                        String downloadUrl = ytFile != null ? ytFile.getUrl() : null;
                        if (downloadUrl == null) {
                            int i = 0;
                            while (downloadUrl == null && i < itags.length) {
                                ytFile = ytFiles.get(itags[i]);
                                downloadUrl = ytFile != null ? ytFile.getUrl() : null;
                                Log.d("playtube tag", "format " + itags[i]);
                                i++;
                            }
                        }

                        try {
                            if (downloadUrl != null) {
                                // Caching the URL on the item lets a later loadCurrentVideo play
                                // it directly without extracting it again.
                                video.setmHighQualityUrl(downloadUrl);
                            }

                            Log.d("playtube tag", "url" + downloadUrl);

                            // With no URL nothing is played and the player state stays as it was.
                            if (downloadUrl != null && PlayerHeadView3.this.getVisibility() == View.VISIBLE) {
                                playUrl(downloadUrl);
                            }
                        } catch (Exception e) {
                        }

                    }
                }


            };

            // execute returns at once; the extraction finishes asynchronously and calls back into
            // onUrisAvailable.
            ytEx.execute(url);
        }
    }	

    public void playUrl(String videoUrl) {
        // Locking on this lets playUrl and seekToPosition run one at a time on the same instance.
        synchronized (this) {

            // Resetting first clears progress and disables play for the new source.
            refreshCurrentItem();
            setLoadingVisible(true);
            // Until onPrepared sets this back to true, the prepared-guarded methods treat the
            // player as not ready: duration and position read 0, and navigation and seeking are
            // skipped.
            videoView.setPrepared(false);
            Uri uri = Uri.parse(videoUrl);

            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.setKeepScreenOn(true);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Runs on every buffering update. The video view is torn down if the screen is
                    // off or this view is hidden, and the secondary progress is updated either
                    // way.
                    mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            // stop when the screen is inactive or the view is hidden
                            if (mp != null) {
                                if (!AppUtils.isScreenActive(getContext())) {
                                    videoView.onHostDestroy();
                                }
                            }
                            if (mp != null) {
                                if (PlayerHeadView3.this.getVisibility() != View.VISIBLE) {
                                    videoView.onHostDestroy();
                                }
                            }
                            setBufferProgress(percent);
                            // Values from 0 to 100 are used as they are, and others are rescaled
                            // from their magnitude. Only exactly 100 hides the loading indicator.
                            int progress = percent >= 0 && percent <= 100 ? percent : (int) Math.round((Math.abs(percent) - 1) * 100.0 / Integer.MAX_VALUE);
                            if (progress == 100) {
                                setLoadingVisible(false);
                            }
                        }
                    });
                    // Applied only when the video reports positive dimensions. For example, a
                    // 640×360 video with normalWidth 540 gives normalHeight 540 × 360 / 640 = 303,
                    // unless minHeight is larger.
                    if (mp.getVideoWidth() > 0 && mp.getVideoHeight() > 0) {
                        expandedWidth = mp.getVideoWidth();
                        expandedHeight = mp.getVideoHeight();
                        normalHeight = Math.max(minHeight, normalWidth * expandedHeight / expandedWidth);
                        if (expanded) {
                            videoView.onVideoSizeChanged(expandedWidth, expandedHeight, expanded);
                        } else {
                            videoView.onVideoSizeChanged(normalWidth, normalHeight, expanded);
                        }
                        updateLayoutSize();
                        PlayerHeadView3.this.invalidate();
                        if (playerCallback != null) {
                        }

                    }
                    // Marked prepared only after sizing, so the progress loop and controls start
                    // against the final layout.
                    videoView.setPrepared(true);
                    startProgressUpdates();
                    setPlayEnabled(true);

                    // For non-RTSP streams the loading indicator is hidden now; for RTSP streams
                    // it stays until buffering reports 100.
                    if (videoUrl != null && !videoUrl.toLowerCase(Locale.ENGLISH).startsWith("rtsp")) {
                        setLoadingVisible(false);
                    }

                    if (mp != null) {
                        // resume only while the screen is active and the view is shown
                        if (AppUtils.isScreenActive(getContext())) {
                            if (PlayerHeadView3.this.getVisibility() == View.VISIBLE) {
                                videoView.onHostResume();
                            }
                        }
                    }
                }

            });
            // At the end of the video, onVideoCompleted decides whether to advance.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onVideoCompleted();
                }
            });
        }
    }

    /**
     * Acts only when the current video is prepared. It then pauses, adopts the given list
     * reference and start index, and loads that item.
     */
    @Override
    public void selectVideo(ArrayList<YoutubeVideo> playList, int startIndex) {
        if (videoView.isPrepared()) {
            if (isVideoPlaying()) {
                videoView.onHostPause();
            }
            progressOffset = 0;

            videoList = playList;
            currentIndex = startIndex;

            // The bound is checked against videoList, which now holds the given list.
            if (currentIndex >= videoList.size()) {
                // A start index past the end falls back to the first item.
                currentIndex = 0;
            }

            refreshCurrentItem();
            setLoadingVisible(true);
            loadCurrentVideo();

            if (playerCallback != null) {
                // Unlike previous and next, which report through playFromQueue, a fresh selection
                // reports through playInPlayer.
                playerCallback.playInPlayer(videoList, currentIndex);
            }
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

        collapseButton.setChecked(expanded);
        if (playerCallback != null) {
            playerCallback.onPlayerModeChanged(expanded);
        }
        if (expanded) {
            playContainerAlt.setVisibility(View.VISIBLE);
            seekViewsContainer.setVisibility(View.VISIBLE);
            videoView.onVideoSizeChanged(expandedWidth, expandedHeight, expanded);
        } else {
            playContainerAlt.setVisibility(View.GONE);
            seekViewsContainer.setVisibility(View.GONE);
            videoView.onVideoSizeChanged(normalWidth, normalHeight, expanded);
        }

        updateLayoutSize();
    }

    @Override
    public String setRunning(boolean started) {
        String message = "";
        if (!started) {
            playPauseButton.setChecked(false);
            pausePlayback();
            message = playerContext.getString(R.string.app_not_running);
        } else {

            if (videoView.isPrepared()) {
                playPauseButton.setChecked(true);
                resumePlayback();
            } else {
                refreshCurrentItem();
                setLoadingVisible(true);
                loadCurrentVideo();
            }

            message = playerContext.getString(R.string.app_running);
        }

        return message;
    }

    @Override
    public void toggleControls() {
        if (playContainer.getVisibility() == View.VISIBLE) {
            playContainer.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
            titleContainer.setVisibility(View.GONE);
        } else {
            showControls();
        }
    }

    /**
     * Passes a position in milliseconds to the OverlayView while holding the same lock as playUrl.
     */
    public void seekToPosition(int position) {
        synchronized (this) {
            videoView.onProgress(position);
        }

    }

    /**
     * Expanded mode uses the full display width and the video's own height; collapsed mode uses
     * normalWidth and normalHeight. The loading container takes the same height as the root.
     */
    public void updateLayoutSize() {
        int height = expandedHeight;
        int width;

        WindowManager wm = (WindowManager) playerContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        width = metrics.widthPixels;
        if (!expanded) {
            height = normalHeight;
            width = normalWidth;
        }


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressContainer.getLayoutParams();
        params.height = height;
        progressContainer.setLayoutParams(params);


        params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        rootLayout.setLayoutParams(params);
        rootLayout.invalidate();

        this.invalidate();
    }

    /**
     * On KitKat or later any request is turned into hide.
     */
    public void setLoadingVisible(boolean visible) {
        if (videoView.isKitKatOrLater()) {
            visible = false;
        }

        if (visible) {
            progressContainer.setVisibility(View.VISIBLE);
            loadingIndicator.show();
        } else {
            loadingIndicator.hide();
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only while isVideoPlaying is true: it tears down the video view, unchecks the button
     * and reports through onPlaybackEnded.
     */
    public void pausePlayback() {
        if (isVideoPlaying()) {
            videoView.onHostDestroy();
            playPauseButton.setChecked(false);
            if (playerCallback != null) {
                playerCallback.onPlaybackEnded(videoList, currentIndex);
            }
        }
    }

    /**
     * Enabled and checked are tied together, so a disabled button always shows the paused state.
     */
    public void setPlayEnabled(boolean enabled) {
        playPauseButton.setEnabled(enabled);
        playPauseButton.setChecked(enabled);
    }

    /**
     * Resumes only while the screen is active; otherwise the call has no effect.
     */
    public void resumePlayback() {
        if (AppUtils.isScreenActive(getContext())) {
            videoView.onHostResume();
        }
    }

    /**
     * Returns whatever the OverlayView's isFullscreen reports, or false if that call throws.
     */
    public boolean isVideoPlaying() {
        try {
            return videoView.isFullscreen();

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Cancels the progress loop before zeroing the views, so a pending tick cannot overwrite the
     * zeros.
     */
    public void resetProgressViews() {
        handler.removeCallbacks(progressRunnable);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        endPosView.setText("00:00");
        currentPosView.setText("00:00");
    }

    /**
     * Returns 0 until the video view is prepared, and getDuration below does the same; the
     * progress math and seeking rely on these zeros.
     */
    public int getCurrentPosition() {
        if (videoView != null && videoView.isPrepared()) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (videoView != null && videoView.isPrepared()) {
            return videoView.getDuration();
        }
        return 0;
    }

    /**
     * The first tick comes after 100 ms. Each call adds another chain of ticks, so callers remove
     * progressRunnable first when it may already be posted.
     */
    public void startProgressUpdates() {
        handler.postDelayed(progressRunnable, 100);
    }

    /**
     * True only when the view is prepared and isVideoPlaying reports true; an
     * IllegalStateException gives false.
     */
    public boolean isPlayerActive() {
        boolean active = false;
        try {
            if (videoView != null && videoView.isPrepared()) {
                if (isVideoPlaying()) {
                    active = true;
                }

            }
        } catch (IllegalStateException e) {
        }
        return active;
    }

    /**
     * Removing the pending hide before reposting it restarts the 7-second countdown on each call.
     */
    public void showControls() {
        if (!videoView.isKitKatOrLater()) {
            playContainer.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
            titleContainer.setVisibility(View.VISIBLE);

            handler.removeCallbacks(hideControlsRunnable);
            handler.postDelayed(hideControlsRunnable, 7000);
        }
    }

    /**
     * Advances to the next item only when autoPlayNext is set, and playNext wraps from the last
     * item to the first.
     */
    public void onVideoCompleted() {
        if (autoPlayNext) {
            playNext();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.prevButton:
                playPrevious();
                break;
            case R.id.nextButton:
                playNext();
                break;
            case R.id.playPauseButton:
                // While unprepared the button is forced back to unchecked, so a tap cannot show a
                // playing state.
                if (videoView.isPrepared()) {
                    if (isVideoPlaying()) {
                        playPauseButton.setChecked(false);
                        pausePlayback();
                    } else {
                        playPauseButton.setChecked(true);
                        resumePlayback();
                    }
                } else {
                    playPauseButton.setChecked(false);
                }
                break;
            case R.id.button_collapse:
                // Flips the mode; setExpanded then resizes everything and notifies the callback.
                expanded = !expanded;
                collapseButton.setChecked(expanded);
                setExpanded(expanded);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            if (videoView.isPrepared()) {
                if (fromUser && isPlayerActive()) {
                    seekToPosition(seekPositionFor(progress, getDuration()));
                }
            }
        } catch (Exception e) {
        }


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        try {
            handler.removeCallbacks(progressRunnable);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing any pending loop first, then restarting it after the seek, keeps a single chain
        // of progress updates.
        handler.removeCallbacks(progressRunnable);
        try {
            int duration = getDuration();
            int pos = seekPositionFor(seekBar.getProgress(), duration);
            if (videoView.isPrepared()) {
                if (isPlayerActive()) {
                    seekToPosition(pos);
                }
            }
            startProgressUpdates();
        } catch (Exception e) {
        }
    }


}
