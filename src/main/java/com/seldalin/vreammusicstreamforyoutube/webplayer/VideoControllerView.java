/*
 * Overlays a bottom bar with a play/pause button and a seek bar on an anchor view, and drives a
 * MediaController.MediaPlayerControl through it. The host calls setMediaPlayer and
 * setControlInterface before the bar is shown or touched, because show, hide and both listeners
 * use them without null checks; setAnchorView then places the controller. show syncs the seek bar
 * and the icon, makes the view visible, reports the change and restarts a single pending hide,
 * which hide cancels. The seek bar runs on a 0–1000 scale that is mapped to and from the player's
 * millisecond positions.
 */
package com.seldalin.vreammusicstreamforyoutube.webplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;

/**
 * A small media-controller bar (play/pause button and seek bar) laid over an anchor view. It drives
 * a MediaPlayerControl and hides itself a few seconds after it is shown.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * Delay in milliseconds between the latest show() and the automatic hide().
     */
    private static final int HIDE_DELAY_MS = 3000;
    /**
     * Seek bar resolution: progress 0..1000 stands for the whole duration, so one step is a
     * thousandth of the track.
     */
    private static final int SEEK_MAX = 1000;

    /**
     * Events raised by the controller for its host.
     */
    public interface ControlInterface {
        void onEnterFullscreen();

        /**
         * Within this class this is the only callback raised: true from show() and false from
         * hide().
         */
        void onControlsVisibilityChanged(boolean show);

        void onExitFullscreen();

        void onFullscreenChanged(boolean fullscreen);

        boolean isFullscreen();

        void onBack();

        void onNext();
    }

    private ControlInterface controlInterface;
    private MediaController.MediaPlayerControl player;
    private final ImageButton pauseButton;
    private final SeekBar seekBar;
    private boolean showing = false;
    /**
     * Posted on this view's message queue by show(); removing it before each post keeps at most
     * one hide pending.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        pauseButton = new ImageButton(context);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback, then show() refreshes the icon to the new state and restarts
                // the 3 s timer.
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                show();
            }
        });
        seekBar = new SeekBar(context);
        seekBar.setMax(SEEK_MAX);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stays up while the thumb is dragged
                removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks only on release, since onProgressChanged does nothing. Example: duration
                // 200000 ms and progress 250 give 200000 * 250 / 1000 = 50000 ms. The long cast
                // keeps a 3600000 ms track at progress 1000 from overflowing int (3.6e9).
                player.seekTo((int) ((long) player.getDuration() * bar.getProgress() / SEEK_MAX));
                show();
            }
        });
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(pauseButton);
        // Zero width with weight 1 lets the seek bar take the room left beside the button.
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Starts hidden, matching showing = false.
        setVisibility(GONE);
    }

    public void setControlInterface(ControlInterface controlInterface) {
        this.controlInterface = controlInterface;
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
    }

    /**
     * Puts the controller inside the anchor, filling it, with the bar along its bottom edge.
     */
    public void setAnchorView(ViewGroup anchor) {
        anchor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the bar with the current state and position, and restarts the hide timer.
     */
    public void show() {
        int duration = player.getDuration();
        // Example: position 50000 of 200000 ms gives 50000 * 1000 / 200000 = 250. A duration of 0
        // or less puts the bar at 0 instead of dividing by zero.
        seekBar.setProgress(duration > 0 ? (int) ((long) player.getCurrentPosition() * SEEK_MAX / duration) : 0);
        updatePausePlay();
        setVisibility(VISIBLE);
        showing = true;
        controlInterface.onControlsVisibilityChanged(true);
        // Cancelling before posting makes repeated show() calls restart the 3 s countdown rather
        // than stack several hides.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MS);
    }

    public void hide() {
        // Cancels a pending hide so that calling hide() directly does not run it again later.
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
        showing = false;
        controlInterface.onControlsVisibilityChanged(false);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Shows "pause" while the player plays and "play" otherwise.
     */
    public void updatePausePlay() {
        pauseButton.setImageResource(player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
