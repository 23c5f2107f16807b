/*
 * Search screen: typing in the SearchView filters a suggestion list made of stored search history
 * merged with remote suggestions, and submitting a query saves it to history and restarts loader
 * 2. That loader's background work calls the repository search with the current sortOrder and
 * musicOnly values, and onLoadFinished swaps the list's adapter from suggestions to video results.
 * The list shows one adapter at a time, and its type decides what a tap or a text change does. The
 * popup's radio buttons write musicOnly and sortOrder, which the next search reads.
 * suppressQueryChange is set when a suggestion is picked and cleared when results arrive.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.YoutubeScopes;
import com.seldalin.vreammusicstreamforyoutube.adapters.SearchCursorAdapter;
import com.seldalin.vreammusicstreamforyoutube.adapters.SearchVideoListAdapter;
import com.seldalin.vreammusicstreamforyoutube.helpers.AnalyticsTracker;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.helpers.PreferenceHelper;
import com.seldalin.vreammusicstreamforyoutube.models.TypedEntry;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.query.BundleLoader;
import com.seldalin.vreammusicstreamforyoutube.widget.PopupDialogs;
import com.seldalin.vreammusicstreamforyoutube.youtube.ModelParser;
import com.seldalin.vreammusicstreamforyoutube.youtube.SuggestionFetcher;
import com.seldalin.vreammusicstreamforyoutube.youtube.YoutubeLoader;
import com.seldalin.vreammusicstreamforyoutube.youtube.YoutubeRepository;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends ToolbarFragment implements LoaderManager.LoaderCallbacks<Object>,
		SearchView.OnQueryTextListener,
		MenuItem.OnActionExpandListener,
		View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,
		BundleLoader {
	
	/**
	 * Cursor adapter for history and suggestion rows; its filter query provider is attached in
	 * onCreateView.
	 */
	SearchCursorAdapter suggestionAdapter;
	SearchVideoListAdapter resultAdapter;
	AVLoadingIndicatorView loadingIndicator;
	
	/**
	 * Latest search result; onLoadFinished replaces it with the loader's list.
	 */
	ArrayList<YoutubeVideo> videos = new ArrayList<YoutubeVideo>();
	/**
	 * Starts false, is overwritten from the music-only preference in onCreateView, and is then
	 * changed by the popup's first radio group.
	 */
	boolean musicOnly = false;
	/**
	 * Holds one of "relevance", "date", "viewCount" or "rating", the four values that setupOptions
	 * and onCheckedChanged map to radio buttons.
	 */
	String sortOrder = "relevance";
	
	String[] columns = new String[] {
	        BaseColumns._ID,
	        "name",
	        "rtype"
	};
	
	/**
	 * Empty cursor with the same three columns, used to blank the suggestion list without passing
	 * a null cursor.
	 */
	private Cursor emptyCursor = new MatrixCursor(columns);
	
	// use to suppress the onQueryChange event
	boolean suppressQueryChange = false;
	
	private RadioButton allSearchOption;
	private RadioButton musicOnlyOption;
	
	private RadioButton publishDateOption;
	private RadioButton viewCountOption;
	private RadioButton defaultOption;
	private RadioButton ratingOption;
	
	/**
	 * Shows the spinner, then hands the query to loader 2 in a Bundle; restartLoader drops results
	 * from any earlier loader 2, so only the newest query's videos reach onLoadFinished.
	 */
	private void startSearch(String query) {
		loadingIndicator.setVisibility(View.VISIBLE);
		loadingIndicator.show();
		
		Bundle args = new Bundle();
		args.putString("query", query);
		// search will lauch loader 2
		activity.getSupportLoaderManager().restartLoader(2, args, this);
	}
	
	/**
	 * Does nothing when no database is attached, so searching still works without history.
	 */
	private void saveSearchHistory(String query) {
		if (activity.database != null) {
			activity.database.addSearch(query);
		}				
	}
	
	
	public static SearchFragment newInstance() {
		return new SearchFragment();
	}
	
	/**
	 * Requires popupContent to be inflated already. Listeners are attached before the initial
	 * setChecked calls, so the initial check also runs onCheckedChanged, which writes the same
	 * value back; for example, sortOrder "date" checks publishDateOption, and that sets sortOrder
	 * to "date" again.
	 */
	private void setupOptions() {
		// music only search
		RadioGroup searchGroup = (RadioGroup)popupContent.findViewById(R.id.radiogroup1);
		allSearchOption = (RadioButton)popupContent.findViewById(R.id.all_search);
		musicOnlyOption = (RadioButton)popupContent.findViewById(R.id.music_only_search);
		
		// search sort order option
		RadioGroup sortOptionGroup = (RadioGroup)popupContent.findViewById(R.id.radiogroup2);
		publishDateOption = (RadioButton)popupContent.findViewById(R.id.publishDateOption);
		viewCountOption = (RadioButton)popupContent.findViewById(R.id.viewCountOption);
		defaultOption = (RadioButton)popupContent.findViewById(R.id.defaultOption);
		ratingOption = (RadioButton)popupContent.findViewById(R.id.ratingOption);
		
		// listen to selection change
		allSearchOption.setOnCheckedChangeListener(this);
		musicOnlyOption.setOnCheckedChangeListener(this);
		publishDateOption.setOnCheckedChangeListener(this);
		viewCountOption.setOnCheckedChangeListener(this);
		defaultOption.setOnCheckedChangeListener(this);
		ratingOption.setOnCheckedChangeListener(this);
		
		// look for the default criteria
		if (musicOnly) {
			musicOnlyOption.setChecked(true);
		} else {
			allSearchOption.setChecked(true);
		}
		
		// A sortOrder outside the four known values leaves every sort button unchecked.
		if (sortOrder.equals("relevance")) {
			defaultOption.setChecked(true);
		} else if (sortOrder.equals("date")) {
			publishDateOption.setChecked(true);
		} else if (sortOrder.equals("viewCount")) {
			viewCountOption.setChecked(true);
		} else if (sortOrder.equals("rating")) {
			ratingOption.setChecked(true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
	    // This fragment is passed as the BundleLoader, the interface that declares
	    // loadInBackground below.
	    return new YoutubeLoader(activity, args, this);
	}
	
	@Override
	public void onLoadFinished(Loader<Object> loader, Object videos) {
		switch (loader.getId()) {
		case 2: {
			suppressQueryChange = false;
			
			this.videos = (ArrayList<YoutubeVideo>)videos;
			loadingIndicator.hide();
		    loadingIndicator.setVisibility(View.GONE);
			if(this.resultAdapter != null) {
				loadingIndicator.setVisibility(View.GONE);
				this.resultAdapter.setVideos(this.videos);
				// Putting the result adapter on the list changes how onVideoIndexSelected and
				// onQueryTextChange treat the list: taps now play videos, and the next text change
				// switches back to suggestions.
				this.listView.setAdapter(resultAdapter);
				this.resultAdapter.notifyDataSetChanged();
			}
			
			break;
		}
		default: {}
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		
	}
	
	@Override
	public Object loadInBackground(int id, Bundle args) {		
		ArrayList<YoutubeVideo> videos = null;
		switch (id) {
		case 2: {
			String query = args.getString("query");
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (musicOnly) {
					}
				}
			});
			
			videos = YoutubeRepository.getInstance().searchMusicVideos(activity, query, this.sortOrder, this.musicOnly);
			break;
		}
		default: {}
		}
 		return videos;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_item1_fragment, container, false);
		
		// Reads the same preference key that the settings list passes to its music-only row.
		musicOnly = PreferenceHelper.getBoolean(activity, "music_only_pref_key", false);
		
		ImageButton optionButton = (ImageButton)view.findViewById(R.id.moreOptionsButton);
		ImageButton backButton = (ImageButton)view.findViewById(R.id.backButton);
		this.listView = (ListView)view.findViewById(android.R.id.list);
		loadingIndicator = (AVLoadingIndicatorView)view.findViewById(R.id.avi);
		
		this.searchView = (SearchView)view.findViewById(R.id.searchView);
		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint(getString(R.string.search_youtube_hint));
		searchView.setIconifiedByDefault(false);  
		
		optionButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// The popup layout is inflated without a parent, and setupOptions below looks up its radio
		// buttons, so it must run after this.
		popupContent = inflater.inflate(R.layout.video_search_dialog, null);
		this.popupWindow = PopupDialogs.createPopupWindow(optionButton, activity,
				popupContent);

		// now settup the UI
		setupOptions();
		

		// setup the search result list with some menu items
		this.resultAdapter = new SearchVideoListAdapter(activity, SearchFragment.this, videos);
		// Three row actions (favorite, watch later, share) are attached to every result row
		// through setMenuItems.
		List<TypedEntry> actions = new ArrayList<TypedEntry>();
		actions.add(new TypedEntry(YoutubeScopes.ItemAction.FAVORITE_ITEM, activity.getString(R.string.action_add_favorite),
				R.drawable.ic_action_favorite));
		actions.add(new TypedEntry(YoutubeScopes.ItemAction.WATCH_LATER_ITEM, activity.getString(R.string.action_watch_later),
				R.drawable.ic_action_alarms));
		actions.add(new TypedEntry(YoutubeScopes.ItemAction.SHARE_ITEM, activity.getString(R.string.action_share),
				R.drawable.ic_action_share));
		resultAdapter.setMenuItems(actions);
		
		
		// the search history is load first
		// setup the suggestion list for the search
		String[] from = {"name" };
		// Binds the "name" column to searchImageView1 in each suggestion row.
		int[] to = new int[]{R.id.searchImageView1};
		
		Cursor historyCursor = null;
		// With no database the adapter starts with a null cursor.
		if (activity.database != null) {
			historyCursor = activity.database.getSearches();
		}
		
		suggestionAdapter = new SearchCursorAdapter(activity, R.layout.suggestion_item,
				historyCursor, from, to, this);
		// Index 1 is "name" in the columns layout, so a chosen row turns into its query text.
		suggestionAdapter.setStringConversionColumn(1);
		// The filter calls runQuery off the main thread. A null or blank constraint returns the
		// whole history. Otherwise matching history rows come first and the remote suggestions
		// follow in one MergeCursor; for example, typing "ab" lists findSearches("ab") rows, then
		// getSuggestions("ab") rows. Without a database, only the remote suggestions are returned.
		FilterQueryProvider filterQueryProvider = new FilterQueryProvider() {
			
			@Override
			public Cursor runQuery(CharSequence constraint) {
				Cursor cursor = null;
				if (constraint == null || AppUtils.isBlank(constraint.toString())) {
					if (activity.database != null) {
						cursor = activity.database.getSearches();
					}
				} else {
					
					if (activity.database != null) {
						cursor = activity.database.findSearches(constraint.toString());
					}
					
					MatrixCursor youtubeSuggestionCursor = SuggestionFetcher.getSuggestions(constraint.toString());
					if (cursor != null) {
						cursor = new MergeCursor(new Cursor[] {cursor, youtubeSuggestionCursor});
					} else {
						cursor = youtubeSuggestionCursor;
					}
					
				}
				return cursor;
			}
		};
		
		suggestionAdapter.setFilterQueryProvider(filterQueryProvider);
		this.listView.setAdapter(suggestionAdapter);
		
		// set the toolbar animation
		toolbar = (Toolbar)view.findViewById(R.id.toolbar);
		Animation toolbarAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_in);
		toolbar.startAnimation(toolbarAnimation);
		
		// show the list
		showContent(listView);
		
		AnalyticsTracker.getInstance().sendScreen("Search");
		
		return view;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		
		if (suppressQueryChange == false) {
			
			if (!(this.listView.getAdapter() instanceof SearchCursorAdapter)) {
				this.listView.setAdapter(suggestionAdapter);
				loadingIndicator.setVisibility(View.GONE);
				suggestionAdapter.changeCursor(emptyCursor);
				suggestionAdapter.notifyDataSetChanged();
			}
			
			suggestionAdapter.getFilter().filter(newText);
		}
		
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// hide the keyboard
		searchView.clearFocus();
		// Blanks and keeps the suggestion list until loader 2 delivers, so the list shows no stale
		// rows while the spinner runs.
		suggestionAdapter.changeCursor(emptyCursor);
		suggestionAdapter.notifyDataSetChanged();
		if (!(this.listView.getAdapter() instanceof SearchCursorAdapter)) {
			this.listView.setAdapter(suggestionAdapter);
		}
		// History is written before the search starts, so a failed search still leaves the query
		// in history.
		saveSearchHistory(query);
		startSearch(query);
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		return false;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return false;
	}

	@Override
	public void onVideoIndexSelected(int index) {
		if (this.listView.getAdapter() != null
			&&	this.listView.getAdapter() instanceof SearchCursorAdapter)
		{
			String query = suggestionAdapter.getNameAt(index);
			suppressQueryChange = true; 
			searchView.setQuery(query, true);

		} else if (this.listView.getAdapter() != null && this.listView.getAdapter() instanceof SearchVideoListAdapter) {
			SearchVideoListAdapter adapter = (SearchVideoListAdapter)this.listView.getAdapter();
			YoutubeVideo video = adapter.getVideos().get(index);
			
			// Playlist 1 is the one the settings screen's clear-recently-watched action empties.
			// The video is deleted first, so re-adding it at the front leaves a single copy;
			// indexOf then normally gives 0, and playQueue starts with the chosen video followed
			// by the rest of playlist 1.
			activity.database.deleteVideo(video.getmVideoId(), 1);
			ArrayList<YoutubeVideo> videos = ModelParser.parseVideosFromCursor(activity.database.getPlaylistVideos(1L, -1));
			videos.add(0, video);
			int videoIndex = videos.indexOf(video);
			if (videoIndex > -1 && videoIndex < videos.size())
				activity.playQueue(videos, videoIndex);
		}
	}

	@Override
	public void onTimeChanged(long searchId) {
		if (activity.database != null) {
			activity.database.deleteSearch(searchId);
			suggestionAdapter.changeCursor(activity.database.getSearches());
			suggestionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moreOptionsButton: {
			popupWindow.showAsDropDown(v);
			break;
		}
		case R.id.backButton: {
			goBack();
			break;
		}
		}
	}
	
	@Override
	public void goBack() {
		if (toolbar != null) {
			searchView.clearFocus();
			super.goBack();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		switch (v.getId()) {
		case R.id.all_search: {
			musicOnly = !isChecked;
			break;
		}
		
		case R.id.music_only_search: {
			musicOnly = isChecked;
			break;
		}
		
		case R.id.defaultOption: {
			sortOrder = isChecked ? "relevance" : sortOrder;
			break;
		}
		
		case R.id.ratingOption: {
			sortOrder = isChecked ? "rating" : sortOrder;
			break;
		}
		
		case R.id.viewCountOption: {
			sortOrder = isChecked ? "viewCount" : sortOrder;
			break;
		}
		
		case R.id.publishDateOption: {
			sortOrder = isChecked ? "date" : sortOrder;
			break;
		}
		
		default: {
		}
			
		}
	}

}
