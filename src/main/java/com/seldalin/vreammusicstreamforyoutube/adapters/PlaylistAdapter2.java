/*
 * Binds a list of Playlist models to RecyclerView rows built from the playlist_item layout,
 * showing each playlist's thumbnail, name and element count in a font loaded once from the app
 * assets. onCreateViewHolder inflates a row and wraps it in PlaylistItemViewHolder.
 * onBindViewHolder hides the row's subtitle, overflow and placeholder views, fills the row through
 * bindPlaylist and attaches a click handler. A tap reports the row's position to the ItemListener,
 * if one was given.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.Playlist;
import com.seldalin.vreammusicstreamforyoutube.query.ItemListener;

import java.util.ArrayList;

public class PlaylistAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Optional; when it is null, row taps do nothing.
     */
    ItemListener listener;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list itself rather than a copy, so later
     * edits to that list appear once RecyclerView is told about them.
     */
    protected ArrayList<Playlist> playlists = new ArrayList<Playlist>();
    Typeface typeface;

    public PlaylistAdapter2(Context context, ArrayList<Playlist> playlists, ItemListener listener) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
        // Loaded once per adapter and shared by every row, so the font file is not read again on
        // each bind.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");

    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the slot index, so it names a position rather than a particular playlist.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PlaylistItemViewHolder holder = (PlaylistItemViewHolder) viewHolder;
        final Playlist item = playlists.get(position);
        holder.titleView.setTypeface(typeface);
        holder.countView.setTypeface(typeface);
        // Every bind hides these three views, so the row shows only thumbnail, title and count
        // whatever state a recycled holder arrives with.
        holder.subtitleView.setVisibility(View.GONE);
        holder.overflowButton.setVisibility(View.GONE);
        holder.placeholderView.setVisibility(View.GONE);
        holder.bindPlaylist(item);
        // The handler is replaced on each bind and reports the position captured at that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onItemPositionChanged(position);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_item, parent, false);

        return new PlaylistItemViewHolder(context, itemView);
    }

    class PlaylistItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        TextView countView;
        public ImageView thumbnailView;
        public ImageButton overflowButton;
        public ImageView placeholderView;

        public PlaylistItemViewHolder(Context context, View itemView) {
            super(itemView);
            // Writes the adapter's own context field; onCreateViewHolder passes that same context,
            // which bindPlaylist then uses for Glide and resources.
            PlaylistAdapter2.this.context = context;
            titleView = (TextView) itemView.findViewById(R.id.titleTextView);
            subtitleView = (TextView) itemView.findViewById(R.id.titleTextView2);
            countView = (TextView) itemView.findViewById(R.id.countTitleTextView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.videoImageView);
            overflowButton = (ImageButton) itemView.findViewById(R.id.overflowButton);
            placeholderView = (ImageView) itemView.findViewById(R.id.playPlaceHolder);
        }

        public void bindPlaylist(Playlist item) {
            // A blank thumbnail URL skips Glide; otherwise the image loads with full disk caching,
            // the empty placeholder is shown until it arrives, and it cross-fades in.
            if (!AppUtils.isBlank(item.getmSmallThumbnail())) {
                Glide.with(context).load(item.getmSmallThumbnail())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.empty_placeholder)
                        .crossFade()
                        .into(thumbnailView);
            } else {
                // Cancels any earlier load still aimed at this recycled view, so that load cannot
                // later overwrite the placeholder set on the next line.
                Glide.clear(thumbnailView);
                thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_placeholder));
            }
            titleView.setText(item.getPlaylistName());
            String units = context.getString(R.string.videos);
            long number = item.getNumElements();
            // The singular unit is used only for exactly one: 1 gives "1 " plus the a_video
            // string, while 0 or 7 give the number plus the videos string.
            if (number == 1) units = context.getString(R.string.a_video);
            countView.setText(number + " " + units);
        }

    }
}
