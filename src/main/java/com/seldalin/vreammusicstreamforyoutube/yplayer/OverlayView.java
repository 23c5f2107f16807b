/*
 * A FrameLayout that plays a video inside a WebView through a JavaScript player page loaded from
 * an asset, with a VideoControllerView laid over it. PlayerControl turns the controller's
 * MediaPlayerControl calls into javascript: URLs, and it reads values by running expressions
 * through JsBridge.evaluate, which waits briefly for the page to answer through
 * AndroidCallbacks.onResult. State changes that the page reports through onStateChange are posted
 * to the UI thread, stored in PlayerControl, and used to show the controller and refresh its
 * play/pause button. initViews runs in every constructor and sets up the views, the bridge and the
 * controller that loadVideoId and PlayerControl use; release pauses and then destroys the WebView.
 */
package com.seldalin.vreammusicstreamforyoutube.yplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.webplayer.GradientFactory;
import com.seldalin.vreammusicstreamforyoutube.webplayer.VideoControllerView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class OverlayView extends FrameLayout {
    /**
     * Represents the player's state.
     */
    enum PlayerState {
        /**
         * Each constant carries the numeric state code the page reports; no constant has code 4.
         */
        Unstarted(-1), Ended(0), Playing(1), Paused(2), Buffering(3), VideoCued(5);

        final int value;

        private PlayerState(int value) {
            this.value = value;
        }

        /**
         * Parses the page's string: "3" gives Buffering, "4" gives null, and text that is not an
         * integer throws NumberFormatException.
         */
        static PlayerState fromString(String string) {
            int value = Integer.valueOf(string);
            for (PlayerState state : PlayerState.values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return null;
        }
    }

    public interface PlayerListener {
    }

    public PlayerListener listener;
    /**
     * Tag for logging.
     */
    String tag = "Vream";
    /**
     * Android's WebView to host the player.
     */
    private WebView webView;
    /**
     * Supports callbacks from the JavaScript in the WebView.
     */
    private JsBridge jsBridge;
    /**
     * Prepared listener
     */
    private MediaPlayer.OnPreparedListener preparedListener;
    int duration;
    int currentPosition;
    /**
     * The same instance drives the controller and receives states from handleState, so both see
     * one state value.
     */
    private final PlayerControl playerControl = new PlayerControl();
    /**
     * Gradient shown while the controls are visible
     */
    private View gradientView;
    private View coverView;
    VideoControllerView controller;
    MediaPlayer.OnCompletionListener onCompletionListener;
    private boolean fullscreen;
    private boolean prepared;
    private Uri videoUri;
    /**
     * True from the first Playing state until Ended, so the controller is shown automatically once
     * per playback.
     */
    private boolean started;
    /**
     * Only onControlsVisibilityChanged acts here: the gradient follows the controls' visibility.
     * isFullscreen always answers false.
     */
    private VideoControllerView.ControlInterface controlInterface = new VideoControllerView.ControlInterface() {
        @Override
        public void onEnterFullscreen() {
        }

        @Override
        public void onControlsVisibilityChanged(final boolean show) {
            gradientView.setVisibility(show ? VISIBLE : INVISIBLE);
        }

        @Override
        public void onExitFullscreen() {
        }

        @Override
        public void onFullscreenChanged(boolean fullscreen) {

        }

        @Override
        public boolean isFullscreen() {
            return false;
        }

        @Override
        public void onBack() {
        }

        @Override
        public void onNext() {
        }
    };

    public OverlayView(Context context) {
        super(context);
        initViews(context);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Provides access to the video controller based on the WebView player.
     */
    private class PlayerControl implements MediaController.MediaPlayerControl {
        /**
         * Player's state.
         */
        private PlayerState state;

        /**
         * @param state the player's new state.
         */
        private void setState(PlayerState state) {
            this.state = state;
        }

        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }

        @Override
        public int getBufferPercentage() {
            // The page gives a fraction from 0 to 1: "0.42" becomes 42, and a timeout gives 0.
            String fractionLoaded = jsBridge.evaluate("player.getVideoLoadedFraction()");
            return fractionLoaded == null ? 0 : (int) (Float.valueOf(fractionLoaded) * 100);
        }

        @Override
        public int getCurrentPosition() {
            String currentTime = jsBridge.evaluate("player.getCurrentTime()");
            // Seconds become milliseconds, truncated: "12.3456" becomes 12345, and a timeout gives
            // 0.
            return currentTime == null ? 0 : (int) (Float.valueOf(currentTime) * 1000);
        }

        @Override
        public int getDuration() {
            String duration = jsBridge.evaluate("player.getDuration()");
            return duration == null ? 0 : (int) (Float.valueOf(duration) * 1000);
        }

        @Override
        public boolean isPlaying() {
            // The page is queried only while no state is known; after that, the state pushed
            // through onStateChange is used.
            if (state == null) {
                String playerState = jsBridge.evaluate("player.getPlayerState()");
                if (playerState == null) {
                    return false;
                }
                state = PlayerState.fromString(playerState);
            }
            switch (state) {
                case Buffering:
                // Buffering counts as playing, so the controller's button shows pause while the
                // video loads.
                case Playing:
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void pause() {
            // The call returns at once; the resulting state arrives later through onStateChange.
            webView.loadUrl("javascript:player.pauseVideo();");
        }

        @Override
        public void seekTo(int msec) {
            // Integer division drops the fraction: 65999 ms seeks to second 65.
            webView.loadUrl("javascript:player.seekTo(" + msec / 1000 + ", true);");
        }

        @Override
        public void start() {
            webView.loadUrl("javascript:player.playVideo();");
        }
    }


    /**
     * Receives messages from the JavaScript.
     */
    public class JsBridge {
        /**
         * The maps are keyed by the command text and hold one-element arrays, so a counter can be
         * updated in place without putting it back.
         */
        private Map<String, long[]> durations = new HashMap<String, long[]>();
        private Map<String, int[]> successCounts = new HashMap<String, int[]>();
        private Map<String, int[]> timeoutCounts = new HashMap<String, int[]>();
        private String result;
        private CountDownLatch resultLatch;
        // Number of the query evaluate waits for; a late answer to an earlier one is dropped
        private int query;

        /**
         * Accumulates execution time.
         *
         * @param durations map from label to duration
         * @param label     label for what is being measured
         * @param start     execution start time
         */
        private void accumulateTime(Map<String, long[]> durations, String label, long start) {
            long duration = System.currentTimeMillis() - start;
            long[] accumulator = durations.get(label);
            if (accumulator == null) {
                accumulator = new long[]{0};
                durations.put(label, accumulator);
            }
            accumulator[0] += duration;
        }

        /**
         * Runs a JavaScript expression whose value comes back through onResult. It waits at most
         * 50 ms and returns null on timeout or interrupt. If it runs on the thread that handles
         * the WebView, the script cannot run during the wait, so each call can time out. Only one
         * call may be in flight, because a new latch replaces the old one; the query number keeps
         * a timed-out call's late answer from being taken as the next one's.
         */
        private String evaluate(String command) {
            int number;
            // The new latch and the query number are set under the same lock that onResult holds,
            // so onResult never pairs one query's number with another's latch.
            synchronized (this) {
                resultLatch = new CountDownLatch(1);
                number = ++query;
            }
            long start = System.currentTimeMillis();

            // The expression is pasted into the script; query 7 for player.getDuration() becomes
            // javascript:AndroidCallbacks.onResult(7, player.getDuration()).
            webView.loadUrl("javascript:AndroidCallbacks.onResult(" + number + ", " + command + ")");

            try {
                // The await succeeds only if onResult counted down within the 50 ms.
                if (resultLatch.await(50, TimeUnit.MILLISECONDS)) {
                    // success
                    accumulateTime(durations, command, start);
                    incrementCount(successCounts, command);
                    return result;
                } else {
                    // Call timed out.
                    incrementCount(timeoutCounts, command);
                    Log.v(tag, command + " timeout");
                    return null;
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so code further up can still see the interrupt.
                Thread.currentThread().interrupt();
                return null;
            }
        }

        /**
         * The first call for a label creates a counter at 0 and raises it to 1.
         */
        private void incrementCount(Map<String, int[]> counts, String label) {
            int[] counter = counts.get(label);
            if (counter == null) {
                counter = new int[]{0};
                counts.put(label, counter);
            }
            counter[0]++;
        }

        /**
         * The page callbacks run on the WebView's bridge thread, not the UI thread; these only
         * log.
         */
        @JavascriptInterface
        public void onError(String error) {
            Log.d(tag, "onError: " + error + " thread: " + Thread.currentThread());
        }

        @JavascriptInterface
        public void onGetQuality(String quality) {
            Log.d(tag, "onGetQuality: " + quality);
        }

        @JavascriptInterface
        public void onGotDuration(String duration) {
            Log.d(tag, "onGetDuration: " + duration);

        }

        @JavascriptInterface
        public void onPlaybackQualityChange(final String quality) {
            Log.d(tag, "onPlaybackQualityChange: " + quality + " thread: " + Thread.currentThread());
        }

        @JavascriptInterface
        public void onReady(String ignored) {
            Log.d(tag, "onReady");
        }

        /**
         * Called from the JavaScript thread; result is written before the latch counts down so
         * that the waiting evaluate sees it. An answer to an earlier query is ignored.
         */
        @JavascriptInterface
        public synchronized void onResult(int number, String result) {
            // Holding the lock means this check sees the same query value that evaluate set.
            if (number != query) {
                return;
            }
            this.result = result;
            resultLatch.countDown();
        }

        @JavascriptInterface
        public void onStateChange(final String state) {
            // Posting moves the work to the UI thread, because handleState changes views and the
            // controller.
            post(new Runnable() {
                @Override
                public void run() {
                    PlayerState newState = PlayerState.fromString(state);
                    handleState(newState);
                }
            });
        }
    }

    /**
     * Runs on the UI thread; a null state, as from code 4, is logged and ignored.
     */
    private void handleState(PlayerState playerState) {
        Log.d(tag, "onStateChange " + playerState);
        if (playerState == null) {
            return;
        }
        // Once any state other than Unstarted arrives, the cover is shown, and nothing here hides
        // it again; its clicks toggle the controller.
        if (playerState != PlayerState.Unstarted) {
            coverView.setVisibility(View.VISIBLE);
        }
        playerControl.setState(playerState);
        switch (playerState) {
            case Playing:
                if (!started) {
                    controller.show();
                    started = true;
                }

                controller.updatePausePlay();
                break;
            case Paused:
                controller.updatePausePlay();
                break;
            case Ended:
                started = false;
                break;
            default:
                break;
        }
    }

    /**
     * Reads the asset line by line, joins the lines with "\n" and puts videoId in place of
     * [VIDEO_ID]. Any failure is printed and swallowed: a failed read returns "", and a null
     * videoId makes replace throw after reading, so the page comes back without the ID filled in.
     */
    private String loadPlayerHtml(String videoId) {
        String line = "";
        String result = "";

        try {
            InputStream html = getContext().getAssets().open("YTPlayerView-iframe-player.html");

            if (html != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(html, "utf-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                StringBuilder buffer = new StringBuilder("");
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line + "\n");
                }

                html.close();

                result = buffer.toString();

                result = result.replace("[VIDEO_ID]", videoId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * WebView.onPause is called through reflection, and every lookup or call failure is silently
     * ignored.
     */
    private void pauseWebView() {
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (ClassNotFoundException cnfe) {

        } catch (NoSuchMethodException nsme) {

        } catch (InvocationTargetException ite) {

        } catch (IllegalAccessException iae) {

        }
    }


    /**
     * The order matters: playback is paused through the page first, then the WebView is paused,
     * and destroy comes last because the earlier steps still need a live WebView.
     */
    public void release() {
        playerControl.pause();
        pauseWebView();
        webView.destroy();
    }

    public void onProgress(int progress) {
    }

    public void onVideoSizeChanged(int videoWidth, int videoHeight, boolean force) {


    }

    /**
     * overlay_youtube must contain player_web_view, gradient_view, player_controls_anchor and
     * cover_view, because each is looked up by id and used without a null check.
     */
    public void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.overlay_youtube, this);
        webView = (WebView) findViewById(R.id.player_web_view);

        // configure the WebView
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start playback without a user tap, on the API levels that have this
            // setting.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // add a JavaScript interface
        jsBridge = new JsBridge();
        // The page's scripts and evaluate's URLs reach the bridge under the name
        // "AndroidCallbacks", so the two must match.
        webView.addJavascriptInterface(jsBridge, "AndroidCallbacks");
        gradientView = findViewById(R.id.gradient_view);
        int[] bgColors = new int[]{android.graphics.Color.BLACK, android.graphics.Color.TRANSPARENT, android.graphics.Color.TRANSPARENT,
                android.graphics.Color.BLACK};
        // The gradient is black at the 0 and 1 ends and clear from 0.3 to 0.8, so the middle of
        // the video stays unshaded.
        float[] offsets = new float[]{0f, 0.3f, 0.8f, 1.0f};
        gradientView.setBackgroundDrawable(GradientFactory.createGradientDrawable(bgColors, offsets));
        gradientView.setVisibility(INVISIBLE);
        controller = new VideoControllerView(context);
        controller.setControlInterface(this.controlInterface);
        // The controller drives playback and reads position and duration through playerControl.
        controller.setMediaPlayer(playerControl);

        controller.setEnabled(true);

        ViewGroup mediaControllerAnchor = (ViewGroup) findViewById(R.id.player_controls_anchor);

        controller.setAnchorView(mediaControllerAnchor);

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    controller.show();
                }
                // Returning false leaves the event to the WebView, so the page still gets the
                // touch.
                return false;
            }
        });


        coverView = findViewById(R.id.cover_view);
        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller.isShowing()) {
                    controller.hide();
                } else {
                    controller.show();
                }
            }
        });

    }


    public void loadVideoId(String videoId) {
        String html = loadPlayerHtml(videoId);
        // The whole page is passed inline as text; playback starts from the script in the asset
        // page.
        webView.loadData(html, "text/html", "UTF-8");
    }

    public boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void onHostPause() {
        pauseWebView();
    }

    public void onHostDestroy() {
        pauseWebView();
    }

    public void onHostResume() {
    }

    public boolean isFullscreen() {
        return this.fullscreen;
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void setVideoURI(Uri uri) {
        this.videoUri = uri;
    }
}
