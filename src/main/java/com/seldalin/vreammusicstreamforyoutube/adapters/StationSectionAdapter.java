/*
 * Shows station browsing sections in a RecyclerView: a search row, section headers, station rows
 * and genre rows, each picked by the StationSectionType of the entry at that position.
 * getItemViewType returns the type's ordinal. onCreateViewHolder converts it back to inflate the
 * matching layout and holder, and onBindViewHolder casts the holder by the same type and hands it
 * to a bind method. Station and genre rows show a count line built from their data, genre rows get
 * a coloured letter tile and station rows carry an overflow menu. Taps end in PlayerCallbacks
 * calls with the row position, so the caller decides what they do.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.YoutubeScopes;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.Genre;
import com.seldalin.vreammusicstreamforyoutube.models.Station;
import com.seldalin.vreammusicstreamforyoutube.models.StationSection;
import com.seldalin.vreammusicstreamforyoutube.models.TypedEntry;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;
import com.seldalin.vreammusicstreamforyoutube.widget.PopupDialogs;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StationSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Backing list, read by position in every bind method; getStations hands out this same list
	 * and setStations replaces it.
	 */
	ArrayList<StationSection> stations = new ArrayList<>();
	PlayerCallbacks listener;
	Context context;
	Typeface typeface;

	/**
	 * Ten tile colours for genre rows, picked by position modulo the array length so neighbouring
	 * genres get different colours.
	 */
	private int[] bookmarkColors = new int[]{R.color.bookmark1, R.color.bookmark2, R.color.bookmark3, R.color.bookmark4, R.color.bookmark5,
			R.color.bookmark6,
			R.color.bookmark7, R.color.bookmark8, R.color.bookmark9, R.color.bookmark10};

	/**
	 * Shared base for the callbacks and context; each subclass constructor fills in the fields it
	 * uses.
	 */
	class BaseStationViewHolder extends RecyclerView.ViewHolder {
		PlayerCallbacks listener;
		Context context;

		public BaseStationViewHolder(View itemView) {
			super(itemView);
		}

	}

	/**
	 * Holder for a single station: name, a genre and listener line, an image and an overflow
	 * button.
	 */
	class StationViewHolder extends BaseStationViewHolder {
		TextView titleView;
		TextView countView;
		public ImageView imageView;
		public ImageButton overflowButton;
		/**
		 * Entries for the overflow popup; bindDataSection replaces this list before calling bind,
		 * and the button's listener reads the field when clicked.
		 */
		public List<TypedEntry> menuItems = new ArrayList<>();

		public StationViewHolder(Context context, View itemView, PlayerCallbacks actionListener) {
			super(itemView);

			this.context = context;
			this.listener = actionListener;
			titleView = (TextView) itemView.findViewById(R.id.titleTextView);
			countView = (TextView) itemView.findViewById(R.id.countTitleTextView);
			imageView = (ImageView) itemView.findViewById(R.id.videoImageView);
			overflowButton = (ImageButton) itemView.findViewById(R.id.overflowButton);

		}


		/**
		 * Fills the row from the station and wires the row tap and the overflow button to the
		 * position given at bind time.
		 */
		public void bind(final Station station, final int position) {
			titleView.setText(station.getName());
			final String listenersText = context.getString(R.string.listeners);

			// The listener count is parsed from station.getLocale(); a value of 2500 gives " |
			// 2,500 " plus the listeners text, with US digit grouping.
			int count = AppUtils.parseIntSafe(station.getLocale());
			// Exactly one listener uses the singular a_listener text instead.
			String stationText = (count == 1) ? context.getString(R.string.a_listener) : listenersText;

			// Zero or a negative count gives an empty suffix, so the line shows only the genre.
			if (count > 0)
				stationText = " | " + NumberFormat.getNumberInstance(Locale.US).format(count) + " " + stationText;
			else
				stationText = "";

			// The suffix already starts with the separator, so genre and count are simply joined.
			countView.setText(station.getGenre() + stationText);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onVideoIndexSelected(position);
				}
			});

			// Opens the popup with this holder's current menu entries; the chosen entry is handled
			// in showPopupMenu.
			overflowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showPopupMenu(position, overflowButton, listener, menuItems);
				}
			});
		}
	}

	/**
	 * Holder for section headers with a title and a subtitle that bindHeaderSection turns into a
	 * link.
	 */
	class HeaderViewHolder extends BaseStationViewHolder {
		Context viewContext;
		TextView titleView;
		TextView subtitleView;

		public HeaderViewHolder(Context context, View itemView, PlayerCallbacks actionListener) {
			super(itemView);
			this.listener = actionListener;
			this.viewContext = context;
			titleView = (TextView) itemView.findViewById(R.id.titleHeaderTextView);
			subtitleView = (TextView) itemView.findViewById(R.id.subHeaderTextView);

		}
	}

	/**
	 * Holder for a genre row: name, station count and a letter tile.
	 */
	class GenreViewHolder extends BaseStationViewHolder {
		TextView titleView;
		TextView countView;
		public ImageView imageView;

		public GenreViewHolder(Context context, View itemView, PlayerCallbacks actionListener) {
			super(itemView);
			this.context = context;
			this.listener = actionListener;

			titleView = (TextView) itemView.findViewById(R.id.titleTextView);
			countView = (TextView) itemView.findViewById(R.id.countTitleTextView);
			imageView = (ImageView) itemView.findViewById(R.id.imageView1);
		}

		/**
		 * Count line example: 1 gives "1 " plus the a_station text, 1200 gives "1,200 " plus the
		 * stations text, and 0 leaves the count view empty.
		 */
		public void bind(final Genre genre, final int position) {
			titleView.setText(genre.getName());

			final String stationsText = context.getString(R.string.stations);
			int count = genre.getCount();
			String stationText = (count == 1) ? context.getString(R.string.a_station) : stationsText;
			if (count > 0)
				stationText = NumberFormat.getNumberInstance(Locale.US).format(count) + " " + stationText;
			else
				stationText = "";

			countView.setText(stationText);

			try {
				// The tile shows the genre's first character in upper case on a colour picked by
				// row: position 13 gives index 13 % 10 = 3, the fourth bookmark colour.
				String firstLetter = AppUtils.truncate(1, genre.getName()).toUpperCase(Locale.getDefault());
				int colorIndex = position % bookmarkColors.length;
				TextDrawable.IShapeBuilder builder = TextDrawable.builder();
				// The adapter's typeface is set on the builder so the letter matches the row text.
				builder.beginConfig().useFont(typeface);
				TextDrawable drawable = builder.buildRect(firstLetter, AppUtils.getColorCompat(context, bookmarkColors[colorIndex]));
				imageView.setImageDrawable(drawable);
			} catch (Exception e) {
				// Leave the image as it is if the letter drawable can't be built
			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onVideoIndexSelected(position);
				}
			});
		}
	}


	/**
	 * Holder for the search row, a single text view.
	 */
	class SearchViewHolder extends BaseStationViewHolder {
		Context viewContext;
		TextView searchTextView;

		public SearchViewHolder(Context context, View itemView, PlayerCallbacks actionListener) {
			super(itemView);
			this.viewContext = context;
			this.listener = actionListener;

			searchTextView = (TextView) itemView.findViewById(R.id.searchLyricsTextView);
		}
	}

	public StationSectionAdapter(Context context, ArrayList<StationSection> stations, PlayerCallbacks listener) {
		this.stations = stations;
		this.listener = listener;
		this.context = context;

		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
	}

	/**
	 * Sets the typeface for any type, but only STATION_HEADER_SECTION entries get their text and
	 * link.
	 */
	private void bindHeaderSection(final HeaderViewHolder holder, final int position) {
		holder.titleView.setTypeface(typeface);
		holder.subtitleView.setTypeface(typeface);

		StationSection station = stations.get(position);
		StationSection.StationSectionType stationSectionType = station.getType();


		switch (stationSectionType) {
			case STATION_HEADER_SECTION: {
				holder.titleView.setText(station.getTitle());
				holder.subtitleView.setVisibility(View.VISIBLE);
				holder.subtitleView.setText(station.getSubtitle());


				// The subtitle is underlined and made clickable so it acts as a link; only the
				// subtitle, not the whole row, reports the position.
				holder.subtitleView.setClickable(true);
				holder.subtitleView.setPaintFlags(holder.subtitleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

				holder.subtitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						holder.listener.onVideoIndexSelected(position);
					}
				});

				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Binds the search row: its title text, a full-width layout and a tap that reports the
	 * position.
	 */
	private void bindSearchSection(SearchViewHolder holder, final int position) {
		holder.searchTextView.setTypeface(typeface);

		// Full span stretches the search row across every column of the staggered grid instead of
		// one cell; fresh params are set on each bind.
		StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
				StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
		params.setFullSpan(true);
		holder.itemView.setLayoutParams(params);

		StationSection station = stations.get(position);

		holder.searchTextView.setText(station.getTitle());

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.listener.onVideoIndexSelected(position);

			}

		});
	}


	/**
	 * For STATION_DATA_SECTION entries, gives the holder a new Play and Share menu and binds the
	 * entry's Station; other types are left unbound.
	 */
	private void bindDataSection(StationViewHolder holder, int position) {
		holder.titleView.setTypeface(typeface);
		holder.countView.setTypeface(typeface);

		StationSection station = stations.get(position);
		StationSection.StationSectionType stationSectionType = station.getType();
		switch (stationSectionType) {
			case STATION_DATA_SECTION: {

				List<TypedEntry> menuItems = new ArrayList<>();

				menuItems.add(new TypedEntry(YoutubeScopes.ItemAction.PLAY_ITEM, context.getString(R.string.play_station), R.drawable.ic_action_play));
				menuItems.add(new TypedEntry(YoutubeScopes.ItemAction.SHARE_ITEM, context.getString(R.string.action_share), R.drawable.ic_action_share));
				// Stored on the holder before bind, so a later overflow tap uses these entries.
				holder.menuItems = menuItems;

				holder.bind(station.getStation(), position);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Binds the Genre from getStationData for STATION_GENRE_SECTION entries; other types are left
	 * unbound.
	 */
	private void bindGenreSection(GenreViewHolder holder, int position) {
		holder.titleView.setTypeface(typeface);
		holder.countView.setTypeface(typeface);

		StationSection station = stations.get(position);

		StationSection.StationSectionType stationSectionType = station.getType();
		switch (stationSectionType) {
			case STATION_GENRE_SECTION: {
				holder.bind(station.getStationData(), position);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Returns the live list, so changes a caller makes to it are what the adapter reads next.
	 */
	public ArrayList<StationSection> getStations() {
		return stations;
	}

	/**
	 * Shows menuItems in a list popup anchored to view and maps the chosen entry's ItemAction to a
	 * callback with the row position: PLAY_ITEM to onVideoIndexSelected, FAVORITE_ITEM to
	 * onPlayStarted, REMOVE_FAVORITE_ITEM to onRepeatModeChanged and SHARE_ITEM to onPlayStopped.
	 * With a null listener every choice does nothing.
	 */
	public void showPopupMenu(final int position, View view, final PlayerCallbacks listener, final List<TypedEntry> menuItems) {
		PopupDialogs.showListPopup(view, context, menuItems, new PopupDialogs.ItemSelectListener() {
			@Override
			public void onItemSelected(int index) {
				// The popup index points into the same list the popup was built from.
				TypedEntry dialogEntry = menuItems.get(index);

				switch (dialogEntry.type) {
					case PLAY_ITEM:
						if (listener != null)
							listener.onVideoIndexSelected(position);
						break;
					case FAVORITE_ITEM:
						if (listener != null)
							listener.onPlayStarted(position);
						break;
					case REMOVE_FAVORITE_ITEM:
						if (listener != null)
							listener.onRepeatModeChanged(position);
						break;
					case SHARE_ITEM:
						if (listener != null)
							listener.onPlayStopped(position);
						break;
				}
			}
		});
	}


	/**
	 * Swaps the list reference only; the caller must notify the adapter for the view to refresh.
	 */
	public void setStations(ArrayList<StationSection> stations) {
		this.stations = stations;
	}

	@Override
	public int getItemCount() {
		return stations.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The type's ordinal is the view type, so onCreateViewHolder can turn it back into the
		// enum value.
		return stations.get(position).getType().ordinal();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder was created for this same type, which is what makes each cast below match.
		StationSection station = stations.get(position);
		StationSection.StationSectionType sectionType = station.getType();

		switch (sectionType) {
			case STATION_SEARCH_SECTION: {
				bindSearchSection((SearchViewHolder) holder, position);
				break;
			}
			case STATION_DATA_SECTION: {
				bindDataSection((StationViewHolder) holder, position);
				break;
			}
			case STATION_HEADER_SECTION: {
				bindHeaderSection((HeaderViewHolder) holder, position);
				break;
			}
			case STATION_GENRE_SECTION: {
				bindGenreSection((GenreViewHolder) holder, position);
				break;
			}
			default: {
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Converts the ordinal back to the section type; a number outside the enum's range throws
		// ArrayIndexOutOfBoundsException. Header rows use the title_header_item layout and search,
		// station and genre rows each have their own.
		BaseStationViewHolder viewHolder = null;
		View view = null;

		StationSection.StationSectionType sectionType = StationSection.StationSectionType.values()[viewType];

		switch (sectionType) {
			case STATION_SEARCH_SECTION: {
				view = LayoutInflater.from(context).inflate(R.layout.search_lyrics_item, viewGroup, false);
				viewHolder = new SearchViewHolder(context, view, listener);

				break;
			}
			case STATION_DATA_SECTION: {
				view = LayoutInflater.from(context).inflate(R.layout.station_item, viewGroup, false);
				viewHolder = new StationViewHolder(context, view, listener);

				break;
			}
			case STATION_HEADER_SECTION: {
				view = LayoutInflater.from(context).inflate(R.layout.title_header_item, viewGroup, false);
				viewHolder = new HeaderViewHolder(context, view, listener);

				break;
			}
			case STATION_GENRE_SECTION: {
				view = LayoutInflater.from(context).inflate(R.layout.station_genre_item, viewGroup, false);
				viewHolder = new GenreViewHolder(context, view, listener);

				break;
			}
			default: {
			}
		}

		return viewHolder;
	}

}
