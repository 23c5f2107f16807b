/*
 * PlayerActivity plays a queue of YouTube videos and shows the current one's title, view count,
 * like and dislike counts, and linked description above a selectable list. onCreate reads the
 * queue, start index and seek offset from the launching Intent, fills the views, then initializes
 * the player. onInitializationSuccess loads the current video, and onLoaded seeks into it. The
 * shared fields playlist, currentIndex, currentVideoId and seekPosition are changed together
 * whenever the video switches, followed by updateUi. Leaving through the expand button, the back
 * key or a description link hands the queue and playback time to the popup player.
 */
package com.seldalin.vreammusicstreamforyoutube;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.seldalin.vreammusicstreamforyoutube.adapters.ProfileVideoAdapter;
import com.seldalin.vreammusicstreamforyoutube.helpers.AnalyticsTracker;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.helpers.PreferenceHelper;
import com.seldalin.vreammusicstreamforyoutube.database.MediaDatabase;
import com.seldalin.vreammusicstreamforyoutube.models.ListRow;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.popup.PopupController;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;
import com.seldalin.vreammusicstreamforyoutube.widget.LinkEnabledTextView;
import com.seldalin.vreammusicstreamforyoutube.youtube.YoutubeRepository;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class PlayerActivity extends YouTubeFailureRecoveryActivity implements
        View.OnClickListener, YouTubePlayer.PlaybackEventListener,
        YouTubePlayer.PlayerStateChangeListener, PlayerCallbacks,
        PopupController.PopupListener {
    /**
     * Millisecond offset applied by onLoaded when above zero; taken from the Intent extra and
     * reset to 0 whenever another video is chosen.
     */
    int seekPosition;
    ArrayList<YoutubeVideo> playlist = new ArrayList<YoutubeVideo>();
    PopupController popupController;
    Typeface typeface;
    LocalBroadcastManager broadcastManager;
    public MediaDatabase database;
    /**
     * Position in playlist of the video being shown; updateUi reads it only while it is smaller
     * than the list size.
     */
    int currentIndex;
    RecyclerView playlistView;
    ProfileVideoAdapter playlistAdapter;
    TextView titleView;
    TextView viewsView;
    TextView likesView;
    TextView dislikesView;
    LinkEnabledTextView descriptionView;
    ImageView likeImage;
    ImageView dislikeImage;
    ToggleButton collapseToggle;
    YouTubePlayer player;
    YouTubePlayerView playerView;
    /**
     * Read once in onCreate from the "loop_pref_key" preference (default true); only onVideoEnded
     * consults it.
     */
    boolean loopEnabled;
    String currentVideoId;

    /**
     * Builds a watch URL from the video id and offers it as plain text, with the title as subject,
     * through a system chooser.
     */
    private void shareVideo(YoutubeVideo video) {
        String vidUrl = "http://www.youtube.com/watch?v=" + video.getmVideoId();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, video.getmTitle());
        sendIntent.putExtra(Intent.EXTRA_TEXT, vidUrl);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_text)));
    }

    /**
     * Must run after playlist is assigned, because the adapter is built over that list; it ends
     * with updateUi, so the view fields must all be found first. The fullscreen button is hidden
     * but still gets the click listener.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.titleTextView);
        playlistView = (RecyclerView) findViewById(R.id.playing_listview);
        playlistView.setLayoutManager(new LinearLayoutManager(this));
        playlistAdapter = new ProfileVideoAdapter(this, playlist, this);
        playlistView.setAdapter(playlistAdapter);
        ImageButton closeButton = (ImageButton) findViewById(R.id.button_close);
        ImageButton addButton = (ImageButton) findViewById(R.id.addVideoButton);
        ImageButton shareButton = (ImageButton) findViewById(R.id.shareVideoButton);
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.shuffleButton);
        ImageButton fullscreenButton = (ImageButton) findViewById(R.id.fullscreenButton);
        ImageButton listButton = (ImageButton) findViewById(R.id.listVideoButton);
        fullscreenButton.setVisibility(View.GONE);
        collapseToggle = (ToggleButton) findViewById(R.id.button_collapse);
        viewsView = (TextView) findViewById(R.id.viewsTitleTextView);
        likesView = (TextView) findViewById(R.id.numLikeTextView);
        dislikesView = (TextView) findViewById(R.id.numDislikeTextView);
        likeImage = (ImageView) findViewById(R.id.likeImageView);
        dislikeImage = (ImageView) findViewById(R.id.dislikeImageView);
        descriptionView = (LinkEnabledTextView) findViewById(R.id.descTextView);
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        titleView.setTypeface(typeface);
        likesView.setTypeface(typeface);
        dislikesView.setTypeface(typeface);
        descriptionView.setTypeface(typeface);
        addButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        collapseToggle.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        updateUi();
    }

    /**
     * Used after shuffling: scrolls to the current row, then rebinds the reordered list and
     * selection; any exception here is swallowed.
     */
    private void refreshPlaylist() {
        try {
            playlistView.scrollToPosition(currentIndex);
            playlistAdapter.setVideos(playlist);
            playlistAdapter.setSelectedPosition(currentIndex);
            playlistAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    private void closePlayer() {
        // Hand the queue and playback position over to the popup player
        popupController.show(playlist, currentIndex,
                player.getCurrentTimeMillis());
        finish();
    }

    /**
     * Switches to the row at position, which must be a valid index since playlist.get is called
     * directly. Zeroing seekPosition makes onLoaded leave the new video at its start.
     */
    @Override
    public void onVideoIndexSelected(int position) {
        currentIndex = position;
        currentVideoId = playlist.get(currentIndex).getmVideoId();
        seekPosition = 0;
        player.pause();
        player.loadVideo(currentVideoId);
        updateUi();
    }

    @Override
    public void onStateChanged(ListRow.SectionType state) {

    }

    @Override
    public void onQueueChanged(int position) {

    }

    @Override
    public void onPlaylistChanged(int position) {

    }

    @Override
    public void onRepeatModeChanged(int position) {

    }

    /**
     * Opens AddToFavoriteActivity with the video under "video_extra", the same extra the add
     * button uses.
     */
    @Override
    public void onPlayStarted(int position) {
        YoutubeVideo video = playlist.get(position);
        Intent addToFavs = new Intent(this, AddToFavoriteActivity.class);
        addToFavs.putExtra("video_extra", video);
        startActivity(addToFavs);
    }

    /**
     * The database is non-null only after the first onResume, and it is open only between onResume
     * and onPause; the video is stored with the value 2L.
     */
    @Override
    public void onPlayPaused(int position) {
        YoutubeVideo video = playlist.get(position);
        if (database != null) {
            database.insertVideo(video, 2L);
        }
    }

    /**
     * Does nothing when currentIndex is out of range. A zero count hides its row; for example, a
     * view count of 1234567 is grouped under Locale.US as "1,234,567" and substituted into the
     * R.string.views format.
     */
    public void updateUi() {
        if (playlist != null && playlist.size() > currentIndex) {
            YoutubeVideo video = playlist.get(currentIndex);
            titleView.setText(video.getmTitle());
            if (video.getmViewCount() == 0) {
                viewsView.setVisibility(View.GONE);
            } else {
                viewsView.setVisibility(View.VISIBLE);
                String viewsString = String.format(getString(R.string.views),
                        NumberFormat.getNumberInstance(Locale.US).format(video.getmViewCount()));
                viewsView.setText(viewsString);
            }
            if (video.getmNumLikes() == 0) {
                likeImage.setVisibility(View.GONE);
                likesView.setVisibility(View.GONE);
            } else {
                likeImage.setVisibility(View.VISIBLE);
                likesView.setVisibility(View.VISIBLE);
                likesView.setText(AppUtils.formatCompactCount(video.getmNumLikes()));
            }
            if (video.getmNumDislikes() == 0) {
                dislikeImage.setVisibility(View.GONE);
                dislikesView.setVisibility(View.GONE);
            } else {
                dislikeImage.setVisibility(View.VISIBLE);
                dislikesView.setVisibility(View.VISIBLE);
                dislikesView.setText(AppUtils.formatCompactCount(video.getmNumDislikes()));
            }
            descriptionView.setOnTextLinkClickListener(new LinkEnabledTextView.TextLinkClickListener() {
                @Override
                public void onTextLinkClick(View textView, String clickedString) {
                    if (!AppUtils.isBlank(clickedString)) {
                        if (!clickedString.startsWith("http://") && !clickedString.startsWith("https://")) {
                            clickedString = "http://" + clickedString;
                        }
                        Intent viewIntent =
                                new Intent("android.intent.action.VIEW",
                                        Uri.parse(clickedString));
                        Intent choosers = Intent.createChooser(viewIntent, getString(R.string.view_on_internet));
                        choosers.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(choosers);
                        closePlayer();
                    }
                }
            });
            descriptionView.setLinkedText(AppUtils.nullToEmpty(video.getmSummary()));
            descriptionView.setTextColor(AppUtils.getColorCompat(this, R.color.dark_gray));
            descriptionView.setLinkTextColor(AppUtils.getColorCompat(this, R.color.green_color));
            // Rebinding the adapter keeps the highlighted row in step with currentIndex after a
            // skip, loop or selection.
            playlistAdapter.setVideos(playlist);
            playlistAdapter.setSelectedPosition(currentIndex);
            playlistAdapter.notifyDataSetChanged();
            try {
                playlistView.scrollToPosition(currentIndex);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Responds by opening the share chooser for the video at position.
     */
    @Override
    public void onPlayStopped(int position) {
        YoutubeVideo video = playlist.get(position);
        shareVideo(video);
    }

    @Override
    public void onTimeChanged(long rowId) {

    }

    @Override
    public void onBufferingStarted(int position) {

    }

    @Override
    public void onBufferingEnded(int position) {

    }

    @Override
    public void onPopupClosed() {

    }

    @Override
    public void onAdStarted() {

    }

    /**
     * The default back handling runs first, then the queue and time are passed to the popup
     * player.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closePlayer();
    }

    @Override
    public void onBuffering(boolean isBuffering) {
    }

    /**
     * The current video is read before the switch, so every click needs a non-empty playlist and a
     * valid currentIndex. The close button differs from expand: it broadcasts ACTION_PLAYER_CLOSED
     * locally and finishes without starting the popup.
     */
    @Override
    public void onClick(View v) {
        YoutubeVideo video = playlist.get(currentIndex);
        switch (v.getId()) {
            case R.id.expandButton:
                closePlayer();
                break;
            case R.id.button_close:
                Intent intent = new Intent("com.seldalin.vreammusicstreamforyoutube.ACTION_PLAYER_CLOSED");
                broadcastManager.sendBroadcast(intent);
                AnalyticsTracker.getInstance().sendAction("Close Expanded Player");
                finish();
                break;
            // Keeps the playing video first. For example, [A,B,C] with B current becomes [A,C], is
            // shuffled to perhaps [C,A], then becomes [B,C,A] with currentIndex 0. remove(Object)
            // drops only the first element equal to the video.
            case R.id.shuffleButton:
                playlist.remove(video);
                Collections.shuffle(playlist);
                Toast.makeText(this, getString(R.string.shuffle_on), Toast.LENGTH_LONG).show();
                playlist.add(0, video);
                currentIndex = playlist.indexOf(video);
                refreshPlaylist();
                break;
            case R.id.addVideoButton:
                Intent addToFavs = new Intent(this, AddToFavoriteActivity.class);
                addToFavs.putExtra("video_extra", video);
                startActivity(addToFavs);
                break;
            case R.id.shareVideoButton:
                shareVideo(video);
                break;
            // A checked toggle expands the description, and an unchecked one collapses it.
            case R.id.button_collapse:
                if (collapseToggle.isChecked()) {
                    AppUtils.expandView(descriptionView);
                } else {
                    AppUtils.collapseView(descriptionView);
                }
                break;
        }
    }

    /**
     * Without extras, the views are never filled and the player is never initialized. initViews
     * runs before currentVideoId is set, so updateUi works from playlist and currentIndex alone,
     * and the player is initialized only for a non-blank id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        popupController = PopupController.create(this, this);
        ImageButton expandButton = (ImageButton) findViewById(R.id.expandButton);
        expandButton.setOnClickListener(this);
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        loopEnabled = PreferenceHelper.getBoolean(this, "loop_pref_key", true);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            playlist = getIntent().getExtras().getParcelableArrayList("video_extra");
            currentIndex = getIntent().getExtras().getInt("video_index_extra");
            initViews();
            currentVideoId = playlist.get(currentIndex).getmVideoId();
            seekPosition = getIntent().getExtras().getInt("video_seekto_extra");
            if (!AppUtils.isBlank(currentVideoId)) {
                playerView.initialize(YoutubeRepository.getInstance().apiKey, this);
            }
        }
    }

    @Override
    public void onError(com.google.android.youtube.player.YouTubePlayer.ErrorReason errorReason) {

    }

    /**
     * Until this callback runs, the player field is null, which is why onLoaded and onSeekTo check
     * it.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
                                        boolean wasRestored) {
        this.player = youTubePlayer;
        // The listeners go on every player handed here; on restore the player keeps its own
        // video, so it is not loaded again.
        player.setPlayerStateChangeListener(this);
        player.setPlaybackEventListener(this);
        if (!wasRestored && !AppUtils.isBlank(currentVideoId)) {
            player.loadVideo(currentVideoId);
        }
    }

    /**
     * For example, a "video_seekto_extra" of 30000 starts the first video at 30 seconds. Later
     * videos start at 0 because every switch zeroes seekPosition first.
     */
    @Override
    public void onLoaded(String videoId) {
        if (seekPosition > 0 && player != null) {
            player.seekToMillis(seekPosition);
        }
    }

    @Override
    public void onLoading() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The database is opened in onResume and closed here, so it is only usable
        // while resumed.
        if (database != null) {
            database.close();
        }
    }

    /**
     * Looks up the same view held in playerView; the base class initializes it again after the
     * user returns from a recoverable-error dialog.
     */
    @Override
    protected YouTubePlayer.Provider getPlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onPlaying() {

    }

    /**
     * A new MediaDatabase is created and opened on every resume, pairing with the close in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        database = new MediaDatabase(this);
        database.open();
    }

    /**
     * Seeking while paused resumes playback.
     */
    @Override
    public void onSeekTo(int newPositionMillis) {
        if (player != null && !player.isPlaying()) {
            player.play();
        }
    }

    @Override
    public void onStopped() {

    }

    /**
     * With three videos and currentIndex 2, the index becomes 3, which equals the size, so it
     * wraps to 0. With looping off, the ended video simply stays loaded. updateUi runs before
     * loadVideo so the details change as the next video loads.
     */
    @Override
    public void onVideoEnded() {
        if (loopEnabled) {
            // Advance to the next video, wrapping around to the first one
            currentIndex = currentIndex + 1;
            if (currentIndex >= playlist.size()) {
                currentIndex = 0;
            }
            currentVideoId = playlist.get(currentIndex).getmVideoId();
            seekPosition = 0;
            updateUi();
            player.loadVideo(currentVideoId);
        }
    }

    @Override
    public void onVideoStarted() {

    }
}
