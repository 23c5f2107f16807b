/*
 * Tests PlayerActivity on Robolectric. The activity is opened with a three-video queue, a start
 * index and a seek position, then checked for its details, its queue list, its menu and buttons,
 * and what happens at the end of a video. Helpers read a view's text, scroll the queue list to
 * reach a row's view holder, click a view and idle, and decode the next started activity or share
 * chooser. The end-of-video tests move the main looper's clock forward so that playback reaches
 * the end, with the loop preference left unset in the first and off in the last.
 */
package com.seldalin.vreammusicstreamforyoutube;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.seldalin.vreammusicstreamforyoutube.helpers.PreferenceHelper;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest.chooseFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Ids of the three queued videos; the tests compare titles and ids against them.
     */
    static final String[] IDS = {"Rk1aNw0dUs7", "Tq8mBv2LpXa", "Cp4kZr9WnE2"};

    final Application app = RuntimeEnvironment.getApplication();

    /** Opens the player as the popup's expand does: queue, index and position. */
    static PlayerActivity open(int index, int seekTo) {
        ArrayList<YoutubeVideo> queue = new ArrayList<>();
        for (String id : IDS) {
            YoutubeVideo v = new YoutubeVideo();
            v.setmVideoId(id);
            v.setmTitle("Title " + id);
            // 1234567 views and 2500 likes are expected as "1,234,567 views" and "2.5K" in the
            // first test.
            v.setmViewCount(1234567);
            v.setmNumLikes(2500);
            // Each summary holds one web address, so the description gets one clickable span.
            v.setmSummary("More at www.example.com/" + id);
            queue.add(v);
        }
        // Queue, index into it and start position in ms, under the extra keys the activity reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("video_extra", queue)
                .putExtra("video_index_extra", index)
                .putExtra("video_seekto_extra", seekTo);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View row(PlayerActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.playing_listview);
        // The row may be off screen; scrolling and idling lets the RecyclerView bind it before the
        // view holder is looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }


    String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Sharing goes through a chooser, so the text of the wrapped intent is returned. Other
        // starts return the target class and the queued video's id. Each call takes the next
        // recorded intent.
        if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
            next = next.getParcelableExtra(Intent.EXTRA_INTENT);
            return next.getStringExtra(Intent.EXTRA_TEXT);
        }
        return next.getComponent().getClassName() + " " + ((YoutubeVideo) next.getParcelableExtra("video_extra")).getmVideoId();
    }

    void click(PlayerActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheHandedVideoWithItsDetailsAndQueue() throws Exception {
        PlayerActivity activity = open(1, 5000);
        View video = activity.findViewById(R.id.youtube_view);
        // The player view keeps a 16:9 shape with integer division; for example, 720 px wide gives
        // 405 px high.
        assertTrue(video.getWidth() > 0 && video.getHeight() == video.getWidth() * 9 / 16);
        assertTrue(activity.player.isPlaying());
        // Playback starts at the 5000 ms handed in.
        assertEquals(5000, activity.player.getCurrentTimeMillis());
        assertEquals("Title " + IDS[1], text(activity, R.id.titleTextView));
        assertEquals("1,234,567 views", text(activity, R.id.viewsTitleTextView));
        assertEquals("2.5K", text(activity, R.id.numLikeTextView));
        assertEquals(View.GONE, activity.findViewById(R.id.numDislikeTextView).getVisibility());
        Spanned description = (Spanned) ((TextView) activity.findViewById(R.id.descTextView)).getText();
        assertEquals(1, description.getSpans(0, description.length(), ClickableSpan.class).length);

        // a row's thumbnail plays that video from its start
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.playing_listview)).getAdapter().getItemCount());
        row(activity, 2).findViewById(R.id.videoImageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title " + IDS[2], text(activity, R.id.titleTextView));
        // A thumbnail click starts from 0 ms, not from the seek position handed in at open.
        assertEquals(0, activity.player.getCurrentTimeMillis());

        click(activity, R.id.shuffleButton);
        // After shuffling, the playing video (index 2) is at the front of the playlist.
        assertEquals(IDS[2], activity.playlist.get(0).getmVideoId());
        assertEquals(app.getString(R.string.shuffle_on), ShadowToast.getTextOfLatestToast());

        // the queue menu: add to favourites, watch later, share; then the buttons
        chooseFromMenu(row(activity, 1), 0);
        // Row 1 is read from the shuffled playlist, so the expected id comes from
        // activity.playlist rather than IDS.
        assertEquals(AddToFavoriteActivity.class.getName() + " " + activity.playlist.get(1).getmVideoId(), nextStarted());
        chooseFromMenu(row(activity, 1), 1);
        // Playlist 2 is the fixed watch-later list.
        Cursor later = activity.database.getPlaylistVideos(2, 1);
        later.moveToFirst();
        assertEquals(activity.playlist.get(1).getmVideoId(), later.getString(later.getColumnIndex("video_id")));
        later.close();
        chooseFromMenu(row(activity, 1), 2);
        // The shared text is the video's watch address on YouTube.
        assertEquals("http://www.youtube.com/watch?v=" + activity.playlist.get(1).getmVideoId(), nextStarted());
        click(activity, R.id.addVideoButton);
        // The buttons act on the playing video, which is still IDS[2] after the shuffle.
        assertEquals(AddToFavoriteActivity.class.getName() + " " + IDS[2], nextStarted());
        click(activity, R.id.shareVideoButton);
        assertEquals("http://www.youtube.com/watch?v=" + IDS[2], nextStarted());

        final ArrayList<String> closed = new ArrayList<>();
        // Listens on the local broadcast manager for the player's closing broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                closed.add(intent.getAction());
            }
        }, new IntentFilter("com.seldalin.vreammusicstreamforyoutube.ACTION_PLAYER_CLOSED"));
        click(activity, R.id.button_close);
        // Closing sends exactly one broadcast and finishes the activity.
        assertEquals(1, closed.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withLoopOnTheEndGoesToTheNextVideoAndWraps() {
        // Starting the last video 25 s in and moving the clock 5 s on reaches its end.
        PlayerActivity activity = open(2, 25000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With loop on, the end of index 2 wraps to index 0, played from 0 ms.
        assertEquals("Title " + IDS[0], text(activity, R.id.titleTextView));
        assertTrue(activity.player.isPlaying());
        assertEquals(0, activity.player.getCurrentTimeMillis());
    }

    @Test
    public void aRestoredPlayerStillGoesOnThroughTheQueue() {
        final PlayerActivity activity = open(2, 0);
        // after a recreate the view hands back a player that was restored and plays on its video
        ((YouTubePlayerView) activity.findViewById(R.id.youtube_view)).initialize(null, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // Passes wasRestored = true to the activity and loads IDS[2] from the listener,
                // which stands for the restored playback.
                activity.onInitializationSuccess(provider, player, true);
                player.loadVideo(IDS[2]);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
            }
        });
        // 31 s from 0 ms is past the end of the video, so the activity must still react to the
        // restored player's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Title " + IDS[0], text(activity, R.id.titleTextView));
    }

    @Test
    public void withLoopOffTheEndStops() {
        // Turns looping off before the player opens.
        PreferenceHelper.putBoolean(app, "loop_pref_key", false);
        PlayerActivity activity = open(2, 25000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Without loop, the last video stays on screen and playback stops.
        assertEquals("Title " + IDS[2], text(activity, R.id.titleTextView));
        assertFalse(activity.player.isPlaying());
    }
}
