package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.adapters.SettingsAdapter;
import com.seldalin.vreammusicstreamforyoutube.dialogs.CountryChoseDialogFragment;
import com.seldalin.vreammusicstreamforyoutube.helpers.AnalyticsTracker;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.helpers.PreferenceHelper;
import com.seldalin.vreammusicstreamforyoutube.models.SettingItem;
import com.seldalin.vreammusicstreamforyoutube.widget.PopupDialogs;

import java.util.ArrayList;

public class SettingsFragment extends ToolbarFragment implements View.OnClickListener {
	
	RecyclerView settingsList;
	AppCompatTextView titleView;
	SettingsAdapter settingsAdapter;
	
	/**
	 * The adapter is given this same list instance, so a position from onVideoIndexSelected
	 * indexes straight into it.
	 */
	ArrayList<SettingItem> items = new ArrayList<SettingItem>();
	
	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}
	
	/**
	 * Prefixes the version with "v" for the mail subject and leaves it empty if the package lookup
	 * fails. ACTION_SENDTO with a mailto URI limits the chooser to mail apps.
	 */
	private void sendFeedback() {
		String versionName = "";
		try {
			versionName = "v" + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0 ).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","feedback@mail.example", null));
		intent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback " + versionName);
		startActivity(Intent.createChooser(intent, getString(R.string.feedkack_settings)));
	}
	
	private void buildSettingsItems() {
		items.clear();
		
		// first section of items
		items.add(new SettingItem(activity, 
	            null,
	            getString(R.string.video_settings),
	            null, null, SettingItem.SettingType.SETTINGS_HEADER));
		
		// Only this row and the loop row pass a preference key; every other row passes null.
		items.add(new SettingItem(activity, 
				"music_only_pref_key", 
				getString(R.string.music_only_settings), 
				getString(R.string.hint_music_only_settings),
				null,
				SettingItem.SettingType.SETTINGS_MUSIC_ONLY));
		
		items.add(new SettingItem(activity, 
				"loop_pref_key", 
				getString(R.string.loop_setting), 
				getString(R.string.hint_loop_setting),
				null,
				SettingItem.SettingType.SETTINGS_LOOP));
		
		items.add(new SettingItem(activity, 
	            null,
	            getString(R.string.clear_recently_watched_cache_settings), 
	            null,
	            null,
	            SettingItem.SettingType.SETTINGS_CLEAR_RECENTLY_WATCHED));
		
		items.add(new SettingItem(activity, 
	            null,
	            getString(R.string.clear_search_history_settings), 
	            null,
	            null,
	            SettingItem.SettingType.SETTINGS_SEARCH_HISTROY));
		
		// The stored country code becomes the country row's value, so the row shows whatever
		// onCountryChanged last saved.
		String countryCode = PreferenceHelper.getString(activity, "country_pref_key");
		items.add(new SettingItem(activity, 
	            null,
	            getString(R.string.country_settings),
	            getString(R.string.hint_country_settings),
	            countryCode, SettingItem.SettingType.SETTINGS_COUNTRY));
		
		// second section
		items.add(new SettingItem(activity, 
	            null,
	            getString(R.string.application_settings), 
	            null,
	            null,
	            SettingItem.SettingType.SETTINGS_HEADER));
		
		items.add(new SettingItem(activity, 
	            null,
	            getString(R.string.support_settings), 
	            getString(R.string.hint_support_settings),
	            null,
	            SettingItem.SettingType.SETTINGS_HELP));
		
		items.add(new SettingItem(activity, 
	            null,
	            getString(R.string.feedkack_settings), 
	            getString(R.string.hint_feedkack_settings),
	            null,
	            SettingItem.SettingType.SETTINGS_FEEDBACK));
		
		items.add(new SettingItem(activity, 
	            null,
	            getString(R.string.facebook_settings), 
	            getString(R.string.hint_facebook_settings),
	            null,
	            SettingItem.SettingType.SETTINGS_FACEBOOK));
		
		items.add(new SettingItem(activity, 
	            null,
	            getString(R.string.credit_settings), 
	            null,
	            null,
	            SettingItem.SettingType.SETTINGS_CREDIT));
		
		items.add(new SettingItem(activity, 
				null,
				getString(R.string.privacy_policy), 
				null,
				null,
				SettingItem.SettingType.SETTINGS_PRIVACY));
		
		// copy right in the last
		String versionName = "";
		try {
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0 ).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String copyRight = String.format(getString(R.string.copyright_settings), versionName);
		items.add(new SettingItem(activity, 
	            null,
	            copyRight, 
	            null,
	            null,
	            SettingItem.SettingType.SETTINGS_COPYRIGHT));
	}
	
	/**
	 * getPackageInfo throws when the named app package is not installed. In that case, or on any
	 * other exception, the web page URL is used instead of the app's own page URI.
	 */
	private void openFacebook() {
		Intent intent = null; 
		try {
			activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/FACEBOOK_PAGE_ID"));
		} catch (Exception e) {
		    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp"));
		}
		startActivity(Intent.createChooser(intent, getString(R.string.facebook_settings)));
	}
	
	
	/**
	 * Runs only after the user confirms. It empties playlist 1, the same playlist the search
	 * screen adds played videos to, and shows the toast only when the delete reports success.
	 */
	private void clearRecentlyWatched() {
		PopupDialogs.showConfirmDialog(activity, getString(R.string.remove_all_recent_video_text_dialog),
				getString(R.string.yes_text), getString(R.string.no_text), 
        		new PopupDialogs.ConfirmCallback() {
					
					@Override
					public void onConfirm() {
						if (activity.database.deleteVideosInPlaylist(1L)) {
							Toast.makeText(activity, 
									getString(R.string.remove_all_recent_cleared), 
									Toast.LENGTH_LONG).show();
						}		
					}
					
					@Override
					public void onInput(String arg) {
						
					}
				});
	}
	
	/**
	 * Empties the same search history that the search screen reads with getSearches; the toast
	 * appears only when clearSearches returns true.
	 */
	private void clearSearchHistory() {
		PopupDialogs.showConfirmDialog(activity, getString(R.string.remove_search_history_text_dialog),
				getString(R.string.yes_text), getString(R.string.no_text), 
        		new PopupDialogs.ConfirmCallback() {
					
					@Override
					public void onConfirm() {
						if (activity.database.clearSearches()) {
							Toast.makeText(activity, 
									getString(R.string.remove_search_history_cleared), 
									Toast.LENGTH_LONG).show();
						}		
					}
					
					@Override
					public void onInput(String arg) {
						
					}
				});
	}
	
	@Override
	public void onVideoIndexSelected(int index) {
		SettingItem settingItem = items.get(index);
		
		switch (settingItem.getType()) {
		case SETTINGS_CLEAR_RECENTLY_WATCHED: {
			clearRecentlyWatched();
			break;
		}
		
		case SETTINGS_COPYRIGHT: {
			
			break;
		}
		
		case SETTINGS_COUNTRY: {
			showCountryDialog();
			break;
		}
		
		case SETTINGS_CREDIT: {
			activity.showFragment(WebFragment.newInstance(SettingItem.SettingType.SETTINGS_CREDIT), true, true);
			break;
		}
		
		case SETTINGS_FACEBOOK: {
			openFacebook();
			break;
		}
		
		case SETTINGS_FEEDBACK: {
			sendFeedback();
			break;
		}
			
		case SETTINGS_HEADER: {	
			break;
		}
			
		case SETTINGS_LOOP: {	
			break;
		}
		
		case SETTINGS_MUSIC_ONLY: {
			break;
		}
		
		case SETTINGS_SEARCH_HISTROY: {		
			clearSearchHistory();
			break;
		}
		
		case SETTINGS_HELP: {	
			activity.showFragment(WebFragment.newInstance(SettingItem.SettingType.SETTINGS_HELP), true, true);
			break;
		}
		case SETTINGS_PRIVACY: {
			activity.showFragment(WebFragment.newInstance(SettingItem.SettingType.SETTINGS_PRIVACY), true, true);
		}
		}
	}
	
	/**
	 * Also sets the settings-changed flag in preferences. The list is rebuilt from preferences
	 * rather than edited in place, so the country row picks up the code just stored.
	 */
	public void onCountryChanged(String newCountryCode) {
		PreferenceHelper.putString(activity, "country_pref_key", newCountryCode);
		PreferenceHelper.putBoolean(activity, "settings_did_change_pref_key", true);
		// build the settings item
		buildSettingsItems();
		this.settingsAdapter.setItems(items);
		this.settingsAdapter.notifyDataSetChanged();	
	}
	
	public void showCountryDialog() {
		String countryCode = PreferenceHelper.getString(activity, "country_pref_key");
		// The current code is passed to the dialog, and this fragment is set as its target, the
		// link through which a chosen country can come back to onCountryChanged.
		CountryChoseDialogFragment dialog = CountryChoseDialogFragment.newInstance(countryCode);
		dialog.setTargetFragment(this, 0);
		dialog.show(activity.getSupportFragmentManager().beginTransaction(), "CountryChoseDialogFragment");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backButton: {
				goBack();
				break;
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_fragment, container, false);
		
		// initialize the view
		ImageButton backButton = (ImageButton)view.findViewById(R.id.backButton);
		titleView = (AppCompatTextView)view.findViewById(R.id.titleTextView);
		settingsList = (RecyclerView)view.findViewById(R.id.recyclerView);
		toolbar = (Toolbar)view.findViewById(R.id.toolbar);
		
		// apply the title text font
		AppUtils.applyToolbarTitleFont(toolbar, activity, "fonts/Rubik-Light.ttf");
		// Loads the same font asset the toolbar title uses, so both titles match.
		Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/Rubik-Light.ttf");
		titleView.setTypeface(tf);
		titleView.setText(R.string.settings_text);
		
		// recycler view
		settingsList.setItemAnimator(new DefaultItemAnimator());
		// Items are built before the adapter is created, so the first layout already has every
		// row.
		settingsList.setLayoutManager(new LinearLayoutManager(activity));
		// prepare the data source
		buildSettingsItems();
		// adapter
		settingsAdapter = new SettingsAdapter(activity, items, this);
		settingsList.setAdapter(settingsAdapter);
		
		backButton.setOnClickListener(this);
		
		// Shows the list once the adapter and listeners are in place.
		showContent(settingsList);
		AnalyticsTracker.getInstance().sendScreen("Settings");
		
		return view;
	}
	
}
