/*
 * Shows a flat list of YoutubeVideo rows, each stretched across every column when the RecyclerView
 * uses a StaggeredGridLayoutManager. onBindViewHolder styles and fills a row, then wires a
 * thumbnail tap to onVideoIndexSelected and the overflow button to showItemMenu. All rows share
 * one menu list, which is empty until setMenuItems supplies one. A choice from that menu is
 * forwarded to the listener together with the row position.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.models.TypedEntry;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;
import com.seldalin.vreammusicstreamforyoutube.widget.PopupDialogs;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    PlayerCallbacks listener;
    /**
     * One menu shared by every row and read each time a popup opens, so setMenuItems affects the
     * next popup on any row.
     */
    List<TypedEntry> menuItems;
    Context context;
    /**
     * Holds the caller's list itself; setVideos swaps it and getVideos returns it.
     */
    private ArrayList<YoutubeVideo> videos;
    Typeface typeface;

    public VideoAdapter(Context context, ArrayList<YoutubeVideo> videos, PlayerCallbacks listener) {
        super();
        menuItems = new ArrayList<>();
        this.videos = videos;
        this.listener = listener;
        this.context = context;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
    }

    public ArrayList<YoutubeVideo> getVideos() {
        return videos;
    }

    /**
     * Only three action types are handled: FAVORITE_ITEM goes to onPlayStarted, WATCH_LATER_ITEM
     * to onPlayPaused and SHARE_ITEM to onPlayStopped. Any other entry, or a null listener, does
     * nothing.
     */
    protected void showItemMenu(final int position, final View anchor) {
        PopupDialogs.showListPopup(anchor, context, this.menuItems, new PopupDialogs.ItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                // The popup's index is looked up in menuItems as the list stands at the moment of
                // selection.
                TypedEntry item = menuItems.get(index);
                switch (item.type) {
                    case FAVORITE_ITEM:
                        if (listener != null) listener.onPlayStarted(position);
                        break;
                    case WATCH_LATER_ITEM:
                        if (listener != null) listener.onPlayPaused(position);
                        break;
                    case SHARE_ITEM:
                        if (listener != null) listener.onPlayStopped(position);
                        break;
                }

            }
        });
    }

    public void setVideos(ArrayList<YoutubeVideo> videos) {
        // Only swaps the reference; rows are redrawn once the adapter is notified.
        this.videos = videos;
    }

    public void setMenuItems(List<TypedEntry> items) {
        this.menuItems = items;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        YoutubeVideo item = videos.get(position);
        holder.titleView.setTypeface(typeface);
        holder.channelView.setTypeface(typeface);
        holder.durationView.setTypeface(typeface);
        // Fresh params with full span are set on each bind, so every item takes the whole width of
        // a staggered grid instead of sitting in one column.
        StaggeredGridLayoutManager.LayoutParams lp =
                new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setFullSpan(true);
        holder.itemView.setLayoutParams(lp);
        holder.bind(item);
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at this bind; with no listener the tap does
                // nothing.
                if (listener != null) listener.onVideoIndexSelected(position);
            }
        });
        final View anchor = holder.overflowButton;
        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showItemMenu(position, anchor);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself; the holder receives the
        // adapter's context and listener rather than the parent's.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item, parent, false);
        // VideoViewHolder must expose the title, channel, duration, thumbnail and overflow
        // views that onBindViewHolder uses.
        return new VideoViewHolder(context, itemView, listener);
    }
}
