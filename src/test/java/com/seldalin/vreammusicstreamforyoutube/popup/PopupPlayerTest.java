/*
 * Drives the floating video player, Floaty.FloatHeadService, through a full run: a queue handed to
 * MainActivity.playQueue, then playback, the controls, screen off and on, expansion to
 * PlayerActivity and close. setUp registers a 30-second media entry for each id's stream URL,
 * records every MediaPlayer created and every player-closed local broadcast, then starts the
 * activity. startService builds the requested service, idles, and fires the head VideoView's
 * surface callbacks by hand. The playing helper waits until the newest player is playing the
 * expected stream, and that is how tests follow moves through the queue. The service controller
 * field is shared between tests and tearDown.
 */
package com.seldalin.vreammusicstreamforyoutube.popup;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest;
import com.seldalin.vreammusicstreamforyoutube.PlayerActivity;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering PlatformVideoView replaces Robolectric's default VideoView shadow for this class's
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PopupPlayerTest.PlatformVideoView.class)
public class PopupPlayerTest {

    /**
     * Robolectric's VideoView fake never opens a MediaPlayer; this shadow adds nothing, so the
     * platform's VideoView runs and plays through Robolectric's MediaPlayer.
     */
    @Implements(VideoView.class)
    public static class PlatformVideoView extends ShadowSurfaceView {
    }

    /**
     * Queue order follows this array, so next from the last id wraps to IDS[0] and previous from
     * IDS[0] wraps to IDS[2].
     */
    static final String[] IDS = {"Rk1aNw0dUs7", "Tq8mBv2LpXa", "Cp4kZr9WnE2"};

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created, oldest first; player() reads the newest entry.
     */
    final ArrayList<MediaPlayer> players = new ArrayList<>();
    final ArrayList<String> broadcasts = new ArrayList<>();
    MainActivity activity;
    ServiceController<Floaty.FloatHeadService> service;

    /** The stream the extractor picks off Wi-Fi and fast mobile data (itag 17). */
    static String stream(String id) {
        // This must equal the data source the service sets, or ShadowMediaPlayer has no media info
        // for it and playing() never matches it.
        return "https://www.youtube.com/stream/" + id + "/17.3gp";
    }

    @Before
    public void setUp() {
        MainActivityStartTest.installFromStore();
        ShadowSettings.setCanDrawOverlays(true);
        for (String id : IDS) {
            // MediaInfo(30000, 0) gives each video a 30000 ms length and no prepare delay; the
            // seek test's midpoint of 15000 ms comes from this length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream(id)), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(player);
            }
        });
        // Only the player-closed action is caught; the close test looks for it after the service
        // is destroyed.
        IntentFilter filter = new IntentFilter("com.seldalin.vreammusicstreamforyoutube.ACTION_PLAYER_CLOSED");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        activity = MainActivityStartTest.start().get();
    }

    /** Floaty keeps its instance in a static field: a popup left running would show in the next test. */
    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    static ArrayList<YoutubeVideo> queue() {
        ArrayList<YoutubeVideo> queue = new ArrayList<>();
        for (String id : IDS) {
            YoutubeVideo v = new YoutubeVideo();
            v.setmVideoId(id);
            v.setmTitle(id);
            queue.add(v);
        }
        return queue;
    }

    /** Runs the service the app asked for, and makes the head's surface as the window does. */
    void startService() {
        // Robolectric only records startService, so the recorded intent is replayed into a real
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Floaty.FloatHeadService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(Floaty.FloatHeadService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        VideoView videoView = (VideoView) head().findViewById(R.id.video_view);
        SurfaceHolder holder = videoView.getHolder();
        // The fake holder never creates a surface by itself; the platform VideoView opens its
        // MediaPlayer only once surfaceCreated arrives, so the callbacks are invoked here.
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** The services the app asked to stop since the last call. */
    List<String> stoppedServices() {
        List<String> stopped = new ArrayList<>();
        // Drains the recorded stops; calling it before an action clears the old records, so the
        // next call returns only what that action caused.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        return stopped;
    }

    static View head() {
        return Floaty.instance.headView;
    }

    static void click(int id) {
        head().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /** Waits until the video with this id plays from its stream. */
    MediaPlayer playing(final String id) throws Exception {
        MainActivityStartTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matching the data source, not only isPlaying, keeps the previous video's player
                // from satisfying the wait; the isEmpty check keeps player() from reading index
                // -1.
                return !players.isEmpty() && player().isPlaying()
                        && DataSource.toDataSource(stream(id)).equals(shadowOf(player()).getDataSource());
            }
        });
        return player();
    }

    String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1500 is the foreground notification id that the first test asserts.
        return shadowOf(manager).getNotification(1500).extras.getString(Notification.EXTRA_TEXT);
    }

    int bannerCount() {
        // Counts the children of the activity's ad container: one banner while no popup runs, none
        // while one does.
        return ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildCount();
    }

    @Test
    public void playsTheQueueInTheWindowAndCloses() throws Exception {
        assertEquals(1, bannerCount());
        activity.playQueue(queue(), 0);
        startService();
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().windowManager);
        // The head's parent is the view added to the service's window manager; the test checks
        // that this view is removed after close.
        View window = (View) head().getParent();
        assertTrue(windows.getViews().contains(window));
        assertEquals(1500, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.app_running), notificationText());
        assertEquals(0, bannerCount());

        MediaPlayer first = playing(IDS[0]);
        // Playlist 1 is the history; its first row must be the video that just started.
        Cursor history = activity.database.getPlaylistVideos(1, 1);
        history.moveToFirst();
        assertEquals(IDS[0], history.getString(history.getColumnIndex("video_id")));
        history.close();

        click(R.id.playPauseButton);
        assertFalse(first.isPlaying());
        click(R.id.playPauseButton);
        assertTrue(first.isPlaying());

        // a drag to the middle of the bar seeks to the middle of the video, at once and on release;
        // the bar sits in the expanded controls, which no touch reaches here, so the test makes
        // the bar's calls to its listener
        SeekBar bar = (SeekBar) head().findViewById(R.id.musicSeekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(50);
        drag.onProgressChanged(bar, 50, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Half of the 30000 ms length is 15000 ms; the same value after onStopTrackingTouch shows
        // that release leaves the position at the midpoint.
        assertEquals(15000, first.getCurrentPosition());
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15000, first.getCurrentPosition());

        // previous wraps to the last video, next wraps back to the first
        click(R.id.prevButton);
        playing(IDS[2]);
        click(R.id.nextButton);
        playing(IDS[0]);
        click(R.id.nextButton);
        playing(IDS[1]);

        // Clears older stop records so that only the close's stop request remains.
        stoppedServices();
        click(R.id.button_close);
        assertEquals(Collections.singletonList(Floaty.FloatHeadService.class.getName()), stoppedServices());
        // The controller is destroyed by hand and set to null so tearDown does not destroy it
        // again; the broadcast, the removed window and the returned banner are checked after that.
        service.destroy();
        service = null;
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broadcasts.contains("com.seldalin.vreammusicstreamforyoutube.ACTION_PLAYER_CLOSED"));
        assertFalse(windows.getViews().contains(window));
        assertEquals(1, bannerCount());
    }

    @Test
    public void aVideoWithNoStreamToPlayLeavesNextWorking() throws Exception {
        ArrayList<YoutubeVideo> queue = queue();
        // its watch page offers only an audio stream (itag 140), which the head does not try
        queue.get(1).setmVideoId("Bx5gTj1RmK8");
        activity.playQueue(queue, 0);
        startService();
        playing(IDS[0]);
        click(R.id.nextButton);
        // The second video never gets a player; idleUntilTasksDone lets its stream lookup finish
        // before the next tap, and that tap must still move on to IDS[2].
        MainActivityStartTest.idleUntilTasksDone();
        click(R.id.nextButton);
        playing(IDS[2]);
    }

    @Test
    public void tapTogglesTheControlsAndTheScreenPausesAndResumes() throws Exception {
        activity.playQueue(queue(), 0);
        startService();
        MediaPlayer first = playing(IDS[0]);
        View controls = head().findViewById(R.id.play_container);
        // After 7 idle seconds the controls have hidden on their own; each ACTION_DOWN on the head
        // then flips their visibility.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.GONE, controls.getVisibility());
        head().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, controls.getVisibility());
        head().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, controls.getVisibility());

        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // A non-interactive screen plus SCREEN_OFF pauses the player and changes the notification
        // text; interactive again plus USER_PRESENT resumes the same player.
        shadowOf(power).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isPlaying());
        assertEquals(app.getString(R.string.app_not_running), notificationText());

        shadowOf(power).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isPlaying());
        assertEquals(app.getString(R.string.app_running), notificationText());
    }

    @Test
    public void withNoNetworkTheStreamIsNotResolved() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so no player is ever created and the progress
        // container stays visible.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.playQueue(queue(), 0);
        startService();
        assertTrue(players.isEmpty());
        assertEquals(View.VISIBLE, head().findViewById(R.id.progress_container).getVisibility());
    }

    @Test
    public void expandOpensThePlayerActivityAndBackReturnsToThePopup() throws Exception {
        activity.playQueue(queue(), 1);
        startService();
        playing(IDS[1]);
        // Starting at index 1 and idling 5 s puts playback at 5000 ms; collapse then hands
        // PlayerActivity the whole queue, index 1 and that position, and stops the popup service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        stoppedServices();
        click(R.id.button_collapse);
        Intent expanded = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), expanded.getComponent().getClassName());
        ArrayList<YoutubeVideo> handed = expanded.getParcelableArrayListExtra("video_extra");
        assertEquals(IDS[2], handed.get(2).getmVideoId());
        assertEquals(1, expanded.getIntExtra("video_index_extra", -1));
        assertEquals(5000, expanded.getIntExtra("video_seekto_extra", -1));
        assertEquals(Collections.singletonList(Floaty.FloatHeadService.class.getName()), stoppedServices());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bannerCount());

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, expanded).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // PlayerActivity plays on from 5000 ms for 3 s; back finishes it and asks for the popup
        // again, which resumes IDS[1] at 5000 + 3000 = 8000 ms and hides the banner.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        startService();
        assertEquals(0, bannerCount());
        assertEquals(8000, playing(IDS[1]).getCurrentPosition());
    }
}
