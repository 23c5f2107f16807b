/*
 * Holds the views of one video row and fills them from a YoutubeVideo: title, author with a
 * compact view count, duration and a thumbnail loaded through Glide. A tap on the thumbnail
 * reports the holder's current adapter position to PlayerCallbacks.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;

class VideoViewHolder extends RecyclerView.ViewHolder {
    Context context;
    public TextView titleView;
    public TextView channelView;

    PlayerCallbacks actionListener;

    public TextView durationView;
    public ImageView thumbnailView;
    public ImageButton overflowButton;

    public VideoViewHolder(Context context, View itemView, PlayerCallbacks listener) {
        super(itemView);
        this.context = context;
        this.actionListener = listener;

        titleView = (TextView) itemView.findViewById(R.id.titleTextView);
        channelView = (TextView) itemView.findViewById(R.id.channelTitleTextView);

        durationView = (TextView) itemView.findViewById(R.id.durationTextView);

        thumbnailView = (ImageView) itemView.findViewById(R.id.videoImageView);
        overflowButton = (ImageButton) itemView.findViewById(R.id.overflowButton);

        // getAdapterPosition is read at click time, so the reported index follows the row if the
        // list shifts after binding; a null actionListener makes the tap do nothing.
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onVideoIndexSelected(VideoViewHolder.this.getAdapterPosition());
            }
        });
    }

    /**
     * String.valueOf turns whatever formatCompactCount returns into text for the views string.
     */
    private String formatViewCount(long viewCount) {
        return String.valueOf(AppUtils.formatCompactCount(viewCount));
    }


    public void bind(YoutubeVideo video) {
        titleView.setText(video.getmTitle());

        // The compact count fills the views format string, and the channel line joins author and
        // views with " | ".
        String viewsStr = String.format(context.getString(R.string.views), formatViewCount(video.getmViewCount()));
        channelView.setText(video.getmAuthorName() + " | " + viewsStr);

        // The duration is cast to int before formatting.
        String durationStr = AppUtils.formatDuration((int) video.getmDuration());
        durationView.setText(durationStr);

        // Glide caches the loaded image on disk and shows the placeholder until it arrives.
        if (!AppUtils.isBlank(video.getmThumbnail())) {
            Glide.with(context).load(video.getmThumbnail())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.empty_placeholder)
                    .crossFade()
                    .into(thumbnailView);
        } else {
            // Clearing first cancels any load still running for this recycled view, so an older
            // thumbnail can't replace the placeholder.
            Glide.clear(thumbnailView);
            thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_placeholder));
        }
    }
}
