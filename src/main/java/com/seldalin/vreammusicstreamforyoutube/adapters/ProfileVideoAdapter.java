/*
 * Feeds a RecyclerView with YoutubeVideo rows for the profile screen, each showing a title, a
 * channel name and a thumbnail loaded by Glide. onCreateViewHolder inflates a row and builds a
 * ProfileVideoViewHolder, whose constructor prepares a three-entry overflow menu. onBindViewHolder
 * then applies the shared typeface, fills the row through bind, wires the thumbnail and overflow
 * clicks, and colours the title by comparing the row with selectedPosition. Row clicks and menu
 * choices are forwarded to the one PlayerCallbacks listener, together with the adapter position.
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
import com.seldalin.vreammusicstreamforyoutube.YoutubeScopes.ItemAction;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.TypedEntry;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;
import com.seldalin.vreammusicstreamforyoutube.widget.PopupDialogs;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the profile video list.
 */
public class ProfileVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Context context;
	PlayerCallbacks listener;
	Typeface typeface;
	/**
	 * Row whose title gets the highlight colour. As an int field it starts at 0, so the first row
	 * is highlighted until setSelectedPosition is called. Setting it does not rebind any rows by
	 * itself.
	 */
	private int selectedPosition;
	/**
	 * The constructor replaces this list with the caller's list reference, so the adapter reads
	 * that list directly.
	 */
	private ArrayList<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();
	/**
	 * View holder for a profile video item.
	 */
	class ProfileVideoViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView;
		public TextView channelView;
		public ImageView thumbnailView;
		/**
		 * Built once per holder in the constructor and handed to showPopupMenu. The order added
		 * here is the order shown in the popup, and the index the popup reports is looked up in
		 * this list.
		 */
		List<TypedEntry> menuItems = new ArrayList<TypedEntry>();
		public ImageButton overflowButton;
		PlayerCallbacks listener;

		public ProfileVideoViewHolder(Context context, View layout, PlayerCallbacks listener) {
			super(layout);

			ProfileVideoAdapter.this.context = context;
			this.listener = listener;
			this.titleView = (TextView)layout.findViewById(R.id.titleTextView);
			this.channelView = (TextView)layout.findViewById(R.id.channelTitleTextView);
			this.thumbnailView = (ImageView)layout.findViewById(R.id.videoImageView);
			this.overflowButton = (ImageButton)layout.findViewById(R.id.overflowButton);

			menuItems.clear();
			menuItems.add(new TypedEntry(ItemAction.FAVORITE_ITEM, ProfileVideoAdapter.this.context.getString(R.string.action_add_favorite), R.drawable.ic_action_favorite));
			menuItems.add(new TypedEntry(ItemAction.WATCH_LATER_ITEM, ProfileVideoAdapter.this.context.getString(R.string.action_watch_later), R.drawable.ic_action_alarms));
			menuItems.add(new TypedEntry(ItemAction.SHARE_ITEM, ProfileVideoAdapter.this.context.getString(R.string.action_share), R.drawable.ic_action_share));
		}

		/** Binds this view holder to the given video. */
		public void bind(YoutubeVideo video) {
			titleView.setText(video.getmTitle());
			channelView.setText(video.getmAuthorName());

			// For a blank thumbnail URL, any Glide request still attached to this reused view is
			// cleared first. This stops an earlier row's image from loading into it afterwards,
			// and the placeholder is then set directly.
			if(AppUtils.isBlank(video.getmThumbnail()))
			{
				Glide.clear(thumbnailView);
				thumbnailView.setImageDrawable(ProfileVideoAdapter.this.context.getResources().getDrawable(R.drawable.empty_placeholder));

			} else {

				Glide.with(ProfileVideoAdapter.this.context)
						.load(video.getmThumbnail())
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.empty_placeholder)
						.crossFade()
						.into(thumbnailView);

			}
		}
	}

	public ProfileVideoAdapter(final Context context, final ArrayList<YoutubeVideo> videos, PlayerCallbacks listener) {
		this.videos = videos;
		this.listener = listener;
		this.context = context;
		// The font is loaded from assets once per adapter and shared by every row in
		// onBindViewHolder.
		this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	/**
	 * Shows the menu anchored at v and maps the chosen entry's type to a callback with the row
	 * position. Share calls onPlayStopped, favorite calls onPlayStarted and watch-later calls
	 * onPlayPaused. Other types, or a null listener, do nothing.
	 */
	public void showPopupMenu(final int position, final View v, final PlayerCallbacks listener, final List<TypedEntry> menuItems) {
		PopupDialogs.showListPopup(v, context, menuItems, new PopupDialogs.ItemSelectListener() {			
			@Override
			public void onItemSelected(int menuitemIndex) {
				TypedEntry m = menuItems.get(menuitemIndex);
	
				switch (m.type) {
	    		
				case SHARE_ITEM:
				{
					if (listener != null) listener.onPlayStopped(position);
				}
					break;
					
				case FAVORITE_ITEM:
				{
					if (listener != null) listener.onPlayStarted(position);
				}
					break;
					
				case WATCH_LATER_ITEM:
				{
					if (listener != null) listener.onPlayPaused(position);
				}
					break;
					
				default:
					break;
				}
			}
		});
	}

	/**
	 * Swaps the backing list without notifying the RecyclerView, so the caller must call a notify
	 * method for the rows to refresh.
	 */
	public void setVideos(ArrayList<YoutubeVideo> videos) {
		this.videos = videos;
	}

	@Override
	public int getItemCount() {
		return videos.size();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder,final int position) {
		// The cast holds because onCreateViewHolder only ever creates ProfileVideoViewHolder.
		final ProfileVideoViewHolder holder = (ProfileVideoViewHolder)viewHolder;
		holder.titleView.setTypeface(typeface);
		holder.titleView.setTypeface(typeface);
		holder.channelView.setTypeface(typeface);
		holder.bind(videos.get(position));
		final View anchor = holder.overflowButton;
		// Click listeners are set again on every bind because holders are reused. Each listener
		// captures this bind's position, so a recycled row reports its current index.
		holder.overflowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupMenu(position, anchor, holder.listener, holder.menuItems);
			}
		});
					
		holder.thumbnailView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				holder.listener.onVideoIndexSelected(position);
			}
		});
		
		//if it is selected one
		if(position == selectedPosition)
		{
			//set highlight color
			holder.titleView.setTextColor(AppUtils.getColorCompat(context, R.color.action_bar_color));
		}
		else
		{
			//set gray color
       		holder.titleView.setTextColor(AppUtils.getColorCompat(context, R.color.dark_gray));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with the parent but with attachToRoot false gives the row the RecyclerView's
		// layout params while leaving attachment to the RecyclerView.
		final View layout = LayoutInflater.from(context).inflate(R.layout.myprofile_video_item, parent, false);
		return new ProfileVideoViewHolder(context, layout, listener);
	}
}
