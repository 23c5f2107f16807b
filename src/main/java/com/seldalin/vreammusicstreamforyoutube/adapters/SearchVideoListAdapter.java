/*
 * Backs a ListView of search results held as YoutubeVideo objects, reusing row views through a
 * SearchVideoViewHolder kept in each view's tag. getView fills each row through the holder and
 * wires thumbnail and overflow clicks to a PlayerCallbacks listener with the row position. The
 * overflow popup lists whatever entries were given to setMenuItems. showPopupMenu turns the chosen
 * entry's type into one of six listener calls.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.models.TypedEntry;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;
import com.seldalin.vreammusicstreamforyoutube.widget.PopupDialogs;

import java.util.ArrayList;
import java.util.List;

public class SearchVideoListAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected ArrayList<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();
	protected Context context;
	/**
	 * Stays empty until setMenuItems is called, and until then the overflow popup shows no
	 * entries.
	 */
	List<TypedEntry> menuItems = new ArrayList<TypedEntry>();
	Typeface typeface;

	PlayerCallbacks listener;

	public SearchVideoListAdapter(final Context context,final PlayerCallbacks listener, final ArrayList<YoutubeVideo> videos) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listener = listener;
		this.videos = videos;
		this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
	}
	
	/**
	 * Returns null here, so getItem also returns null unless a subclass overrides this method.
	 */
	public String getNameAt(int position) {
		return null;
	}
	
	public ArrayList<YoutubeVideo> getVideos()
	{
		return videos;
	}

	/**
	 * Maps menu types to callbacks, each called with the row position: share to onPlayStopped,
	 * favorite to onPlayStarted, watch-later to onPlayPaused, remove-recent to onBufferingStarted,
	 * remove-watch-later to onBufferingEnded and remove-favorite to onRepeatModeChanged. A null
	 * listener or any other type does nothing.
	 */
	protected void showPopupMenu(final int position, final View v) {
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

				case REMOVE_RECENT_ITEM:
				{
					if (listener != null) listener.onBufferingStarted(position);
				}
				break;

				case REMOVE_WATCH_LATER_ITEM:
				{
					if (listener != null) listener.onBufferingEnded(position);
				}
				break;

				case REMOVE_FAVORITE_ITEM:
				{
					if (listener != null) listener.onRepeatModeChanged(position);
				}
				break;
				
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Replaces the list without refreshing. Call notifyDataSetChanged afterwards so that getCount
	 * and getView see the new list.
	 */
	public void setVideos(ArrayList<YoutubeVideo> videos) {
		this.videos = videos;
	}
	
	public void setMenuItems(List<TypedEntry> menuItems) {
		this.menuItems = menuItems;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getNameAt(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final YoutubeVideo video = videos.get(position);
		final SearchVideoViewHolder holder;
		// A new row is inflated only when there is no view to reuse. Fonts are set once here
		// because a recycled view keeps them, and the holder is stored in the tag for later calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_video_item, null);
			holder = new SearchVideoViewHolder(this.context, convertView, this.listener);
			holder.titleView.setTypeface(typeface);
			holder.channelView.setTypeface(typeface);
			holder.durationView.setTypeface(typeface);
			holder.viewsView.setTypeface(typeface);
			holder.publishedView.setTypeface(typeface);
			convertView.setTag(holder);
		} else {
			holder = (SearchVideoViewHolder) convertView.getTag();
		}

		holder.bind(video);
		// Listeners are replaced on every call because a recycled row must report its current
		// position, not the one it was first created for.
		holder.thumbnailView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onVideoIndexSelected(position);
			}
		});
	
		final View v = holder.overflowButton;
		holder.overflowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showPopupMenu(position, v);
			}
		});
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
