/*
 * Shows a settings list in a RecyclerView, with one row layout for each group of SettingItem
 * types: toggle rows, section headers, a country row and plain title rows. getItemViewType returns
 * the ordinal of an item's SettingType. onCreateViewHolder turns that ordinal back into the type
 * to pick a layout and holder, and onBindViewHolder switches on the same type to cast the holder
 * and call the matching bind method. Every clickable row reports its list position to the shared
 * PlayerCallbacks through onVideoIndexSelected, so the caller decides what the tap does. The item
 * list, the callbacks and one asset typeface are held by the adapter and shared by all rows.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.helpers.CountryCatalog;
import com.seldalin.vreammusicstreamforyoutube.models.SettingItem;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Backing list, replaced as a whole by the constructor and setItems, and read by position in
	 * every bind method and in getItemViewType.
	 */
	private List<SettingItem> items = new ArrayList<>();
	PlayerCallbacks listener;
	Context context;
	/**
	 * Loaded once from the app assets in the constructor and applied to the text views on each
	 * bind, so rows don't each create their own Typeface.
	 */
	Typeface typeface;

	/**
	 * Common base so createSettingsViewHolder can return any of the four row holders through one
	 * type.
	 */
	class BaseSettingsViewHolder extends RecyclerView.ViewHolder {

		public BaseSettingsViewHolder(View itemView) {
			super(itemView);

		}
	}

	/**
	 * Holder for plain title rows: a title plus a subtitle line, used by the action and info
	 * entries.
	 */
	class TitleViewHolder extends BaseSettingsViewHolder {
		Context context;
		PlayerCallbacks listener;
		TextView titleView;
		TextView subtitleView;

		public TitleViewHolder(Context context, View itemView, PlayerCallbacks actionListener) {
			super(itemView);

			this.context = context;
			this.listener = actionListener;
			titleView = (TextView) itemView.findViewById(R.id.titleHeaderTextView);
			subtitleView = (TextView) itemView.findViewById(R.id.subHeaderTextView);
		}
	}

	/**
	 * Holder for section headers, which show only a title.
	 */
	class HeaderViewHolder extends BaseSettingsViewHolder {
		Context context;
		PlayerCallbacks listener;
		TextView titleView;

		public HeaderViewHolder(Context context, View itemView, PlayerCallbacks actionListener) {
			super(itemView);

			this.context = context;
			this.listener = actionListener;
			titleView = (TextView) itemView.findViewById(R.id.titleHeaderTextView);
		}
	}

	/**
	 * Holder for the country row; valueView shows the country name looked up from the item's
	 * summary.
	 */
	class CountryViewHolder extends BaseSettingsViewHolder {
		Context context;
		PlayerCallbacks listener;
		TextView titleView;
		TextView valueView;
		TextView subtitleView;

		public CountryViewHolder(Context context, View itemView, PlayerCallbacks actionListener) {
			super(itemView);

			this.context = context;
			this.listener = actionListener;
			titleView = (TextView) itemView.findViewById(R.id.titleHeaderTextView);
			valueView = (TextView) itemView.findViewById(R.id.titleHeaderTextView2);
			subtitleView = (TextView) itemView.findViewById(R.id.subHeaderTextView);
		}
	}

	/**
	 * Holder for toggle rows, whose checkbox shows and saves the item's enabled flag.
	 */
	class CheckViewHolder extends BaseSettingsViewHolder {
		Context context;
		PlayerCallbacks listener;
		TextView titleView;
		CheckBox checkBox;
		TextView subtitleView;

		public CheckViewHolder(Context context, View itemView, PlayerCallbacks actionListener) {
			super(itemView);

			this.context = context;
			this.listener = actionListener;
			titleView = (TextView) itemView.findViewById(R.id.titleHeaderTextView);
			checkBox = (CheckBox) itemView.findViewById(R.id.checkBox1);
			subtitleView = (TextView) itemView.findViewById(R.id.subHeaderTextView);
		}
	}

	/**
	 * The context is used for inflation, colours and the font asset, so it must not be null; the
	 * list is kept as the same reference, not copied.
	 */
	public SettingsAdapter(Context context, ArrayList<SettingItem> items, PlayerCallbacks listener) {
		this.items = items;
		this.listener = listener;
		this.context = context;

		// Typeface.createFromAsset throws if the font file is absent from the assets, so the
		// adapter can't be built without it.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
	}

	/**
	 * Binds SETTINGS_LOOP and SETTINGS_MUSIC_ONLY rows; for any other type the holder is left as
	 * it is.
	 */
	private void bindCheckItem(final CheckViewHolder holder, final int position) {
		final SettingItem item = items.get(position);
		SettingItem.SettingType sectionType = item.getType();
		switch (sectionType) {
			case SETTINGS_LOOP:
			case SETTINGS_MUSIC_ONLY: {
				holder.titleView.setText(item.getTitle());
				holder.subtitleView.setText(item.getSubtitle());

				holder.subtitleView.setTextColor(AppUtils.getColorCompat(context, R.color.dark_gray));

				holder.titleView.setTypeface(typeface);
				holder.subtitleView.setTypeface(typeface);

				// The checkbox starts from the stored flag; it is set before this item's listener
				// is attached, so setting it here does not call saveEnabled for this item.
				final boolean isEnabled = item.isEnabled();
				holder.checkBox.setChecked(isEnabled);

				// Each toggle by the user is stored at once through SettingItem.saveEnabled with
				// the adapter context; no callback is sent for it.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						item.saveEnabled(isChecked, context);
					}
				});

				// A tap on the rest of the row goes to the callbacks instead, with the position
				// captured at bind time: a row bound at position 4 reports 4 until it is bound
				// again.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.listener.onVideoIndexSelected(position);
					}
				});

			}
			default: {
				break;
			}
		}
	}

	/**
	 * Binds SETTINGS_HEADER rows only: title text and font, plus a click that reports the
	 * position.
	 */
	private void bindHeaderItem(final HeaderViewHolder holder, final int position) {
		final SettingItem item = items.get(position);
		SettingItem.SettingType sectionType = item.getType();
		switch (sectionType) {
			case SETTINGS_HEADER: {
				holder.titleView.setText(item.getTitle());
				holder.titleView.setTypeface(typeface);

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.listener.onVideoIndexSelected(position);
					}
				});

			}
			default: {
				break;
			}
		}
	}

	/**
	 * Binds the SETTINGS_COUNTRY row with its title, the country name and the subtitle, all in the
	 * shared typeface.
	 */
	private void bindCountryItem(final CountryViewHolder holder, final int position) {
		final SettingItem item = items.get(position);
		SettingItem.SettingType sectionType = item.getType();
		switch (sectionType) {
			case SETTINGS_COUNTRY: {
				holder.titleView.setText(item.getTitle());

				// The item's summary is passed to the shared CountryCatalog instance, and the name
				// it returns is what the value view shows.
				CountryCatalog catalog = CountryCatalog.getInstance();

				holder.valueView.setText(catalog.getCountryName(item.getSummary()));
				holder.subtitleView.setText(item.getSubtitle());
				holder.subtitleView.setTextColor(AppUtils.getColorCompat(context, R.color.dark_gray));

				holder.titleView.setTypeface(typeface);
				holder.valueView.setTypeface(typeface);
				holder.subtitleView.setTypeface(typeface);


				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.listener.onVideoIndexSelected(position);
					}
				});

			}
			default: {
				break;
			}
		}
	}

	/**
	 * Binds every plain title row type; the subtitle is made visible on every bind and greyed like
	 * the other rows' subtitles.
	 */
	private void bindTitleItem(final TitleViewHolder holder, final int position) {
		final SettingItem item = items.get(position);
		SettingItem.SettingType sectionType = item.getType();
		switch (sectionType) {
			case SETTINGS_COPYRIGHT:
			case SETTINGS_CREDIT:
			case SETTINGS_FACEBOOK:
			case SETTINGS_PRIVACY:
			case SETTINGS_CLEAR_RECENTLY_WATCHED:
			case SETTINGS_FEEDBACK:
			case SETTINGS_HELP:
			case SETTINGS_SEARCH_HISTROY: {
				holder.titleView.setText(item.getTitle());
				holder.subtitleView.setText(item.getSubtitle());
				holder.subtitleView.setVisibility(View.VISIBLE);

				holder.subtitleView.setTextColor(AppUtils.getColorCompat(context, R.color.dark_gray));

				holder.titleView.setTypeface(typeface);
				holder.subtitleView.setTypeface(typeface);

				// The copyright row is centered, all others are start-aligned
				if (sectionType == SettingItem.SettingType.SETTINGS_COPYRIGHT)
					holder.titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				else
					holder.titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

				// Reports the position captured at bind time, the same as the other row types.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.listener.onVideoIndexSelected(position);
					}
				});

			}
			default: {
				break;
			}
		}
	}

	/**
	 * Maps a view type back to a SettingType by ordinal, so it expects the values getItemViewType
	 * produces; a number outside the enum's range throws ArrayIndexOutOfBoundsException. Each
	 * group of types gets its own layout: the toggle rows, headers, title rows and the country
	 * row's horizontal layout.
	 */
	public BaseSettingsViewHolder createSettingsViewHolder(ViewGroup parent, int viewType) {
		BaseSettingsViewHolder viewHolder = null;
		View view = null;

		SettingItem.SettingType sectionType = SettingItem.SettingType.values()[viewType];

		switch (sectionType) {
			case SETTINGS_LOOP:
			case SETTINGS_MUSIC_ONLY: {
				// Inflating with the parent but attachToRoot false gives the row the parent's
				// layout params while leaving attachment to RecyclerView.
				view = LayoutInflater.from(context).inflate(R.layout.settings_check_item, parent, false);
				viewHolder = new CheckViewHolder(context, view, listener);

				break;
			}
			case SETTINGS_HEADER: {
				view = LayoutInflater.from(context).inflate(R.layout.settings_title_header_item, parent, false);
				viewHolder = new HeaderViewHolder(context, view, listener);

				break;
			}
			case SETTINGS_CLEAR_RECENTLY_WATCHED:
			case SETTINGS_FEEDBACK:
			case SETTINGS_HELP:
			case SETTINGS_COPYRIGHT:
			case SETTINGS_SEARCH_HISTROY:
			case SETTINGS_FACEBOOK:
			case SETTINGS_CREDIT:
			case SETTINGS_PRIVACY: {
				view = LayoutInflater.from(context).inflate(R.layout.title_header_item, parent, false);
				viewHolder = new TitleViewHolder(context, view, listener);

				break;
			}
			case SETTINGS_COUNTRY: {
				view = LayoutInflater.from(context).inflate(R.layout.horizontal_item, parent, false);
				viewHolder = new CountryViewHolder(context, view, listener);

				break;
			}
			default: {
			}
		}

		return viewHolder;
	}

	/**
	 * Swaps the list reference only; no notify method is called, so the caller must notify the
	 * adapter for the RecyclerView to redraw.
	 */
	public void setItems(List<SettingItem> items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The type's ordinal is the view type, so rows of one SettingType share recycled holders;
		// two SETTINGS_HEADER items, for example, both get a header holder.
		return items.get(position).getType().ordinal();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		SettingItem item = items.get(position);
		SettingItem.SettingType sectionType = item.getType();

		switch (sectionType) {
			case SETTINGS_LOOP:
			case SETTINGS_MUSIC_ONLY: {
				bindCheckItem((CheckViewHolder) holder, position);
				break;
			}
			case SETTINGS_HEADER: {
				bindHeaderItem((HeaderViewHolder) holder, position);
				break;
			}
			case SETTINGS_CLEAR_RECENTLY_WATCHED:
			case SETTINGS_FEEDBACK:
			case SETTINGS_HELP:
			case SETTINGS_COPYRIGHT:
			case SETTINGS_SEARCH_HISTROY:
			case SETTINGS_FACEBOOK:
			case SETTINGS_CREDIT:
			case SETTINGS_PRIVACY: {
				bindTitleItem((TitleViewHolder) holder, position);
				break;
			}
			case SETTINGS_COUNTRY: {
				bindCountryItem((CountryViewHolder) holder, position);
				break;
			}

			default: {
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// RecyclerView's entry point; all layout and holder choice is in createSettingsViewHolder.
		return createSettingsViewHolder(viewGroup, viewType);
	}

}
