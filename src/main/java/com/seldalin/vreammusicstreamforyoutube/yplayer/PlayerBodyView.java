/*
 * Shows one video of a playlist inside a popup: its title, its view, like and dislike counts, a
 * description with clickable links, and a list of all the videos with the current one marked.
 * setPlaylist stores a callback, a list and a start index, then calls showCurrentVideo to fill the
 * views. Button clicks and adapter events are passed to the PlayerCallback listener with the list
 * and an index. The exceptions are shuffle, which reorders the list in place and redraws it, and
 * collapse, which only expands or folds the description.
 */
package com.seldalin.vreammusicstreamforyoutube.yplayer;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.adapters.ProfileVideoAdapter;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.models.ListRow;
import com.seldalin.vreammusicstreamforyoutube.popup.Body;
import com.seldalin.vreammusicstreamforyoutube.popup.PlayerCallback;
import com.seldalin.vreammusicstreamforyoutube.widget.LinkEnabledTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class PlayerBodyView extends Body implements View.OnClickListener, PlayerCallbacks {

    /**
     * Can stay null until setPlaylist runs, so every call through it is guarded by a null check.
     */
    public PlayerCallback listener;

    /**
     * Starts as an empty list so the adapter built in initViews has a list to hold. setPlaylist
     * then swaps in the caller's own list object, so a shuffle reorders that list as well.
     */
    public ArrayList<YoutubeVideo> videos = new ArrayList<>();
    /**
     * Position in videos of the video on screen. It is not range-checked when set;
     * showCurrentVideo and onClick check it before use.
     */
    int currentIndex;

    RecyclerView playingListView;
    ProfileVideoAdapter adapter;
    Context context;

    TextView titleTextView, viewsTextView, likesTextView, dislikesTextView;
    LinkEnabledTextView descTextView;
    ToggleButton collapseButton;
    ImageView likeImageView, dislikeImageView;
    Typeface typeface;


    public PlayerBodyView(Context context) {
        super(context);
        initViews(context);
    }

    public PlayerBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PlayerBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Called by each constructor. Inflating float_body with this view as the root attaches the
     * layout to it, so findViewById on this and on layout reach the same children. The adapter
     * gets this view as its PlayerCallbacks, so list events come back to the handlers further
     * down.
     */
    @Override
    public void initViews(Context ctx) {
        context = ctx;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.float_body, this);
        titleTextView = (TextView) layout.findViewById(R.id.titleTextView);
        playingListView = (RecyclerView) layout.findViewById(R.id.playing_listview);

        playingListView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new ProfileVideoAdapter(context, videos, this);
        playingListView.setAdapter(adapter);

        ImageButton addButon = (ImageButton) findViewById(R.id.addVideoButton);
        ImageButton shareVideoButton = (ImageButton) findViewById(R.id.shareVideoButton);
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.shuffleButton);
        ImageButton fullscreenButton = (ImageButton) findViewById(R.id.fullscreenButton);
        ImageButton listVideoButton = (ImageButton) findViewById(R.id.listVideoButton);

        collapseButton = (ToggleButton) findViewById(R.id.button_collapse);

        viewsTextView = (TextView) findViewById(R.id.viewsTitleTextView);
        likesTextView = (TextView) findViewById(R.id.numLikeTextView);
        dislikesTextView = (TextView) findViewById(R.id.numDislikeTextView);
        likeImageView = (ImageView) findViewById(R.id.likeImageView);
        dislikeImageView = (ImageView) findViewById(R.id.dislikeImageView);

        descTextView = (LinkEnabledTextView) layout.findViewById(R.id.descTextView);
        descTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Apply a font
        titleTextView.setTypeface(typeface);
        likesTextView.setTypeface(typeface);
        dislikesTextView.setTypeface(typeface);
        descTextView.setTypeface(typeface);

        addButon.setOnClickListener(this);
        shareVideoButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        listVideoButton.setOnClickListener(this);
        collapseButton.setOnClickListener(this);
    }

    /**
     * Stores the callback, list and index with no checks, then draws the view. An index past the
     * end leaves the views as they were.
     */
    public void setPlaylist(PlayerCallback callback, ArrayList<YoutubeVideo> videoList, int startIndex) {
        listener = callback;
        videos = videoList;
        currentIndex = startIndex;
        showCurrentVideo();
    }

    @Override
    public void onStateChanged(ListRow.SectionType state) {

    }

    /**
     * Returns without change if there is no list or currentIndex is not below its size, for
     * example an index of 3 in a list of 3.
     */
    public void showCurrentVideo() {
        if (videos == null || videos.size() <= currentIndex) {
            return;
        }
        YoutubeVideo video = videos.get(currentIndex);

        titleTextView.setText(video.getmTitle());

        // A count of zero hides the line instead of showing zero views. A count of 1234567 is
        // grouped with US separators as 1,234,567 and placed into the views string.
        if (video.getmViewCount() == 0) {
            viewsTextView.setVisibility(View.GONE);
        } else {
            viewsTextView.setVisibility(View.VISIBLE);
            viewsTextView.setText(String.format(context.getString(R.string.views), NumberFormat.getNumberInstance(Locale.US).format(video.getmViewCount())));
        }

        // The icon and the number are hidden or shown together, so neither is left on screen
        // alone.
        if (video.getmNumLikes() == 0) {
            likeImageView.setVisibility(View.GONE);
            likesTextView.setVisibility(View.GONE);
        } else {
            likeImageView.setVisibility(View.VISIBLE);
            likesTextView.setVisibility(View.VISIBLE);
            likesTextView.setText(AppUtils.formatCompactCount(video.getmNumLikes()));
        }

        if (video.getmNumDislikes() == 0) {
            dislikeImageView.setVisibility(View.GONE);
            dislikesTextView.setVisibility(View.GONE);
        } else {
            dislikeImageView.setVisibility(View.VISIBLE);
            dislikesTextView.setVisibility(View.VISIBLE);
            dislikesTextView.setText(AppUtils.formatCompactCount(video.getmNumDislikes()));
        }


        // The listener field is read when a link is clicked, not when this line runs, so a
        // callback set later by setPlaylist still gets the link.
        descTextView.setOnTextLinkClickListener(new LinkEnabledTextView.TextLinkClickListener() {
            @Override
            public void onTextLinkClick(View textView, String clickedString) {
                if (listener != null) {
                    listener.openLink(clickedString);
                }

            }
        });

        descTextView.setLinkedText(AppUtils.nullToEmpty(video.getmSummary()));

        descTextView.setTextColor(AppUtils.getColorCompat(context, R.color.dark_gray));
        descTextView.setLinkTextColor(AppUtils.getColorCompat(context, R.color.green_color));


        // Gives the adapter the current list and marks the selected row before redrawing it, so
        // the highlight follows currentIndex.
        adapter.setVideos(videos);
        adapter.setSelectedPosition(currentIndex);
        adapter.notifyDataSetChanged();


        // Any exception from the scroll is ignored. The list content has already been updated at
        // this point.
        try {
            playingListView.scrollToPosition(currentIndex);
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View v) {
        // The current video is looked up before the switch. Without one, only collapse, which
        // needs no video, does anything.
        final YoutubeVideo currentSong = videos == null || currentIndex >= videos.size() ? null : videos.get(currentIndex);
        if (currentSong == null && v.getId() != R.id.button_collapse) {
            return;
        }
        switch (v.getId()) {
            case R.id.addVideoButton:
                if (listener != null)
                    listener.openAddToFavorite(videos, currentIndex);
                break;
            case R.id.shareVideoButton:
                if (listener != null)
                    listener.shareVideo(currentSong);
                break;
            // The current video is removed, the rest are shuffled, and then it is put back at the
            // head. For example, [A,B,C,D] with C current becomes [A,B,D], then perhaps [D,A,B],
            // then [C,D,A,B], with currentIndex set to 0. The playing video keeps its place as the
            // current one.
            case R.id.shuffleButton:
                videos.remove(currentSong);
                Collections.shuffle(videos);
                Toast.makeText(context, context.getString(R.string.shuffle_on), Toast.LENGTH_LONG).show();
                videos.add(0, currentSong);
                // Because currentSong was just inserted at 0, indexOf finds it there first and
                // returns 0.
                currentIndex = videos.indexOf(currentSong);

                refreshPlaylist();
                break;
            case R.id.fullscreenButton:
                if (listener != null)
                    listener.openFullScreen(videos, currentIndex);
                break;
            // Runs even when there is no current video. The checked state of the toggle decides
            // whether the description is expanded or collapsed.
            case R.id.button_collapse:
                if (collapseButton.isChecked()) {
                    AppUtils.expandView(descTextView);
                } else {
                    AppUtils.collapseView(descTextView);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scrolls first, then resyncs the adapter's list and selection. An exception from any of these
     * steps is ignored.
     */
    private void refreshPlaylist() {
        try {
            playingListView.scrollToPosition(currentIndex);
            adapter.setVideos(videos);
            adapter.setSelectedPosition(currentIndex);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Passes the tapped position with the whole list to the listener. currentIndex does not change
     * here.
     */
    @Override
    public void onVideoIndexSelected(int position) {
        if (listener != null)
            listener.updatePlayerList(videos, position);
    }

    @Override
    public void onTimeChanged(long rowId) {

    }

    /**
     * Passes the list and the given position to the listener's add-to-favorite action.
     */
    @Override
    public void onPlayStarted(int position) {
        if (listener != null)
            listener.openAddToFavorite(videos, position);
    }

    /**
     * Queues the video at the given position. That position must be inside the list, or get
     * throws.
     */
    @Override
    public void onPlayPaused(int position) {
        if (listener != null)
            listener.addToQueue(videos.get(position));
    }

    /**
     * Ignores position and shares the video at currentIndex. That video is read before the
     * listener check, so an out-of-range index throws even when there is no listener.
     */
    @Override
    public void onPlayStopped(int position) {
        YoutubeVideo currentSong = videos.get(currentIndex);
        if (listener != null)
            listener.shareVideo(currentSong);
    }

    /**
     * These buffering, repeat, playlist and queue events are received but do nothing in this view.
     */
    @Override
    public void onBufferingStarted(int position) {

    }

    @Override
    public void onBufferingEnded(int position) {

    }

    @Override
    public void onRepeatModeChanged(int position) {

    }

    @Override
    public void onPlaylistChanged(int position) {

    }

    @Override
    public void onQueueChanged(int position) {

    }

}
