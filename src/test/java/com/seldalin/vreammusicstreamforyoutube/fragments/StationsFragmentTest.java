/*
 * Runs the stations tab end to end under Robolectric. A test starts the main activity, switches
 * the pager to page 2 and waits for the genre list to fill, then taps into a genre and a station.
 * setUp hooks MediaPlayer creation so that the radio's player ends up in the player field. A
 * station tap only records a start intent for RadioStream.StreamService, so each test builds that
 * service itself with a ServiceController and replays the intent. Notification views, toasts and
 * stopped-service records are read back from the shadows to check play, pause, close, error and
 * share.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.MainActivity;
import com.seldalin.vreammusicstreamforyoutube.MainActivityStartTest;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.cache.FileCache;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.radioplayer.RadioStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StationsFragmentTest {

    /**
     * Set by openStationsTab, or directly in the video test; openFirstGenre and the service checks
     * read the fragment manager and the application through it.
     */
    private MainActivity activity;
    // the radio's player, as the service creates it
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        MainActivityStartTest.installFromStore();
        // The listener fires for every MediaPlayer created after this point, so player always
        // holds the newest one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    /**
     * Pager page 2 is the stations tab; instantiateItem on the pager's adapter returns the
     * fragment already attached at that position, so the rows read here are the ones on screen.
     */
    private RecyclerView openStationsTab() throws Exception {
        activity = MainActivityStartTest.start().get();
        activity.pager.setCurrentItem(2);
        // Idling lets the pager's fragment transaction run, so the fragment and its views exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        StationsFragment tab = (StationsFragment) activity.pager.getAdapter().instantiateItem(activity.pager, 2);
        return shown(tab);
    }

    private RecyclerView shown(final StationsFragment fragment) throws Exception {
        // idleUntil keeps running the looper until sections has entries; the exact 1080 x 4000
        // measure and layout then binds the rows, so that findViewHolderForAdapterPosition can
        // return them.
        MainActivityStartTest.idleUntil(() -> !fragment.sections.isEmpty());
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 1080, 4000);
        return fragment.recyclerView;
    }

    /**
     * Reads a TextView from the bound row at position; it throws NullPointerException if that row
     * was never laid out, which the tall layout in shown guards against for the first rows.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Opens the stations of the first genre. */
    private RecyclerView openFirstGenre() throws Exception {
        RecyclerView genres = openStationsTab();
        // Tapping the first genre puts a StationsFragment for that genre into R.id.container;
        // idling commits the transaction before findFragmentById reads it.
        genres.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown((StationsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /**
     * Native graphics mode makes draw() render real pixels into the bitmap, so the pixel check can
     * tell a drawn tile from a blank one.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabShowsTheGenresWithLetterTilesAndCountsThenReadsThemFromTheCache() throws Exception {
        RecyclerView genres = openStationsTab();
        assertEquals("Rock", text(genres, 0, R.id.titleTextView));
        // The pattern accepts both "1 station" and, for example, "12 stations".
        assertTrue(text(genres, 0, R.id.countTitleTextView).matches("\\d+ stations?"));
        // the letter tile fills its view
        ImageView tile = (ImageView) genres.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView1);
        Bitmap shown = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
        tile.draw(new Canvas(shown));
        // Pixel (1, 1) lies at the tile's top-left corner, so a non-transparent value there shows
        // that the drawing covers the edge of the view and not only its center.
        assertNotEquals(Color.TRANSPARENT, shown.getPixel(1, 1));

        Context context = RuntimeEnvironment.getApplication();
        // The cached JSON holds one genre with count 1; the first start showed Rock, so one row
        // labeled "1 station" after the restart can only have come from this cache.
        FileCache.writeCache(context, "{\"response\":{\"statusCode\":200,\"data\":{\"genrelist\":{\"genre\":["
                + "{\"name\":\"Cached\",\"count\":1}]}}}}", FileCache.CacheFile.STATIONS_GENRE_CACHE);
        genres = openStationsTab();
        assertEquals(1, genres.getAdapter().getItemCount());
        assertEquals("1 station", text(genres, 0, R.id.countTitleTextView));
    }

    @Test
    public void genreListsItsStationsAndBackReturnsToTheGenres() throws Exception {
        RecyclerView stations = openFirstGenre();
        assertTrue(stations.getAdapter().getItemCount() > 0);
        // Rows read "<genre> | <count> listeners", with commas allowed in the count, for example
        // "Rock | 1,204 listeners".
        assertTrue(text(stations, 0, R.id.countTitleTextView).matches("Rock \\| [\\d,]+ listeners?"));
        // Back pops the genre's fragment, so the container becomes empty, and the activity keeps
        // running instead of finishing.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stationPlaysWithItsNotificationWhosePlayPauseAndCloseWork() throws Exception {
        RecyclerView stations = openFirstGenre();
        String name = text(stations, 0, R.id.titleTextView);
        stations.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap only asks for the radio service; the recorded intent is what the service
        // controller below is started with.
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(RadioStream.StreamService.class.getName(), start.getComponent().getClassName());

        // the device plays what the .pls names
        String id = RadioStream.instance.station.getStationId();
        // MediaInfo(600000, 0) gives the stream a 600000 ms length and no prepare delay, so
        // ShadowMediaPlayer can prepare that exact data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://yp.shoutcast.com/stream/" + id),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        // startCommand uses startId 1 here; the later commands use 2 and 3 on the same controller.
        ServiceController<RadioStream.StreamService> service = Robolectric.buildService(RadioStream.StreamService.class, start).create().startCommand(0, 1);
        MainActivityStartTest.idleUntil(() -> player.isPlaying());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(RadioStream.instance.notificationId);
        // RemoteViews.apply inflates the notification's custom layout into real views, so its text
        // can be read and its buttons clicked.
        View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(activity));
        assertEquals(name, ((TextView) shown.findViewById(R.id.line1TextView)).getText().toString());

        // Clicking fires the button's pending intent, which Robolectric records as a started
        // service; feeding that intent back into the same controller is what applies the pause.
        shown.findViewById(R.id.playPauseButton).performClick();
        service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertFalse(player.isPlaying());

        // Close takes the same round trip, and the service then asks to stop itself, which appears
        // as a stopped-service record.
        shown.findViewById(R.id.closeButton).performClick();
        service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 3);
        assertEquals(RadioStream.StreamService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void radioStoppedWhileItsPlaylistLoadsPlaysNothing() throws Exception {
        RecyclerView stations = openFirstGenre();
        stations.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        // The service is destroyed right after create, and only then does idleUntilTasksDone let
        // the playlist fetch finish; the late result must not start playback, so the player has to
        // end released in the END state.
        Robolectric.buildService(RadioStream.StreamService.class, start).create().destroy();
        MainActivityStartTest.idleUntilTasksDone();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void stationIsSharedFromItsMenu() throws Exception {
        RecyclerView stations = openFirstGenre();
        // Entry 1 of the station row's menu shares; the chooser carries the share intent in
        // EXTRA_INTENT.
        MainActivityStartTest.chooseFromMenu(stations.findViewHolderForAdapterPosition(0).itemView, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://yp.shoutcast.com/sbin/tunein-station.pls?id="));
    }

    @Test
    public void failingStreamShowsTheRadioErrorAndStops() throws Exception {
        RecyclerView stations = openFirstGenre();
        stations.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(RadioStream.StreamService.class, start).create();
        // Firing the player's error listener with MEDIA_ERROR_UNKNOWN simulates a stream that
        // fails; the service must show the radio_error toast and ask to be stopped.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(activity.getString(R.string.radio_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(activity.getApplication()).getNextStoppedService());
    }

    @Test
    public void playingAVideoStopsTheRadio() throws Exception {
        activity = MainActivityStartTest.start().get();
        YoutubeVideo video = new YoutubeVideo();
        video.setmVideoId("Rk1aNw0dUs7");
        ArrayList<YoutubeVideo> queue = new ArrayList<>();
        queue.add(video);
        // No station was started in this test, yet handing the activity a one-video queue still
        // records a stop request for RadioStream.StreamService.
        activity.playQueue(queue, 0);
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(RadioStream.StreamService.class.getName(), stopped.getComponent().getClassName());
    }
}
