/*
 * Holds the views of one search result row and fills them from a YoutubeVideo.
 * SearchVideoListAdapter creates one per inflated row, stores it in the view's tag and calls bind
 * each time the row is shown. bind formats the view count, publish date and duration, hides the
 * count and duration fields when their value is zero, and loads the thumbnail through Glide.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class SearchVideoViewHolder {
	public TextView titleView;
	public TextView channelView;
	public TextView viewsView;
	public TextView publishedView;
	public TextView durationView;
	public ImageView thumbnailView;
	public ImageButton overflowButton;
	Context context;
	/**
	 * Matches the published value once its T has been swapped for a space. The display pattern
	 * drops seconds and spells out the month.
	 */
	SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm");
	PlayerCallbacks listener;

	public SearchVideoViewHolder(Context context, View layout, PlayerCallbacks listener) {
		this.context = context;
		this.listener = listener;
		this.titleView = (TextView)layout.findViewById(R.id.titleTextView);
		this.channelView = (TextView)layout.findViewById(R.id.channelTitleTextView);
		this.viewsView = (TextView)layout.findViewById(R.id.viewsTitleTextView);
		this.publishedView = (TextView)layout.findViewById(R.id.publishTitleTextView);
		this.durationView = (TextView)layout.findViewById(R.id.durationTextView);
		this.thumbnailView = (ImageView)layout.findViewById(R.id.videoImageView);
		this.overflowButton = (ImageButton)layout.findViewById(R.id.overflowButton);
	}

	private String formatViewCount(long viewCount) {
		// The compact text comes from AppUtils.formatCompactCount and is then inserted into the
		// views string resource.
		return String.valueOf(AppUtils.formatCompactCount(viewCount));
	}

	/** Binds this view holder to the given video. */
	public void bind(YoutubeVideo video) {
		titleView.setText(video.getmTitle());
		channelView.setText(video.getmAuthorName());
		
		//Set Video views count
		if(video.getmViewCount() == 0)
			viewsView.setVisibility(View.INVISIBLE);
		else {
			// A zero view count hides the text as INVISIBLE, which keeps its space. Duration below
			// uses GONE, which collapses its space instead.
			viewsView.setText(String.format(context.getString(R.string.views), formatViewCount(video.getmViewCount())));
			viewsView.setVisibility(View.VISIBLE);
		}
		
		//Set Video published date in proper format
		String strPublish = video.getmPublished();
		try {
			// Example: 2015-03-10T12:34:56Z becomes 2015-03-10 12:34:5 after the replace and the
			// cut to 18 characters. That parses and is shown as 10 March 2015 12:34 in an English
			// locale. A null value, a string shorter than 18 characters or a parse error lands in
			// the catch, and the raw value is shown instead.
			Date date = inputDateFormat.parse(video.getmPublished().replace("T", " ").substring(0, 18));
			strPublish = displayDateFormat.format(date);
		} catch (Exception e) {
			// keep the raw published value
		}
		publishedView.setText(strPublish);
		
		//Set duration value in proper format
		if(video.getmDuration() == 0)
			durationView.setVisibility(View.GONE);
		else {
			// The duration is narrowed to int before AppUtils.formatDuration turns it into display
			// text.
			String strduration = AppUtils.formatDuration((int) video.getmDuration());
			durationView.setText(strduration);
			durationView.setVisibility(View.VISIBLE);
		}

		//Using glide library for thumbnail view
		if(AppUtils.isBlank(video.getmThumbnail()))
		{
			// Clearing cancels any Glide request still attached to this reused view, so an earlier
			// row's image cannot replace the placeholder afterwards.
			Glide.clear(thumbnailView);
			thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_placeholder));

		} else {

			// DiskCacheStrategy.ALL caches both the fetched image and the resized result. The
			// placeholder shows until the load finishes, and then the image fades in.
			Glide.with(context)
					.load(video.getmThumbnail())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.empty_placeholder)
					.crossFade()
					.into(thumbnailView);
		}
		
	}
}
