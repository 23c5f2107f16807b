/*
 * Shows the videos of one locally stored playlist (recently watched, watch later or a favorite
 * playlist) as a list, and lets the user play them, remove one or clear the whole playlist.
 * newInstance packs the section type and playlist key into the arguments, and onCreateView reads
 * them back. onCreateView then queries activity.database for the matching playlist, builds the
 * adapter with a per-section item menu and installs it on listView. The removal callbacks and
 * remove-all write to the database, then re-query, replace videos and reinstall the adapter so the
 * rows match stored state.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.YoutubeScopes;
import com.seldalin.vreammusicstreamforyoutube.adapters.SearchVideoListAdapter;
import com.seldalin.vreammusicstreamforyoutube.helpers.AnalyticsTracker;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.ListRow;
import com.seldalin.vreammusicstreamforyoutube.models.Playlist;
import com.seldalin.vreammusicstreamforyoutube.models.TypedEntry;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.widget.PopupDialogs;
import com.seldalin.vreammusicstreamforyoutube.youtube.ModelParser;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends ToolbarFragment implements View.OnClickListener {

    /**
     * Created in onCreateView only when arguments exist; reloadVideos relies on playlistKey
     * staying -1 otherwise, and removeVideo checks the installed adapter, so neither touches a
     * missing adapter.
     */
    SearchVideoListAdapter adapter;
    ArrayList<YoutubeVideo> videos = new ArrayList<>();
    /**
     * Decoded from the ordinal written by newInstance, so the enum's constant order must not
     * change between writing and reading the arguments.
     */
    ListRow.SectionType dataType;
    Playlist playlist;
    AppCompatTextView titleView;

    /**
     * -1 means no playlist was supplied, and reloadVideos does nothing while it holds this value;
     * only onCreateView changes it, from the arguments.
     */
    int playlistKey = -1;

    public HistoryFragment() {
        super();
    }

    /**
     * Stores the section by ordinal rather than the enum itself; onCreateView maps it back with
     * values()[ordinal], so an ordinal of 2 restores the third constant.
     */
    public static HistoryFragment newInstance(ListRow.SectionType dataType, int playlistKey) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key_data_type", dataType.ordinal());
        bundle.putInt("bundle_key_playlist_key", playlistKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Asks for confirmation before removing the video at position (an index into the adapter's
     * current list) from the given playlist. The video and its title are captured before the
     * dialog opens, so confirming acts on that video even if the list changes meanwhile. If
     * removal fails or there is no database, nothing is shown and the list stays as it was.
     */
    private void removeVideo(final int position, final int playlistKey) {
        // Returns without a dialog when the view is gone or no adapter of the expected type was
        // installed, for example after onCreateView ran without arguments.
        if(listView == null || !(listView.getAdapter() instanceof SearchVideoListAdapter)) {
            return;
        }
        final YoutubeVideo video = ((SearchVideoListAdapter)listView.getAdapter()).getVideos().get(position);
        final String videoTitle = video.getmTitle();
        PopupDialogs.showConfirmDialog(activity, String.format(getString(R.string.remove_text_dialog), videoTitle), getString(R.string.yes_text), getString(R.string.no_text), new PopupDialogs.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Because of the short-circuit &&, removeFromPlaylist runs only when a database
                // exists.
                if (activity.database != null && removeFromPlaylist(video, playlistKey)) {
                    Toast.makeText(activity, String.format(getString(R.string.removed_text_dialog), videoTitle), Toast.LENGTH_LONG).show();
                    // Re-queries the playlist named by the parameter, not the field, so afterwards
                    // the list shows that playlist's videos.
                    videos = ModelParser.parseVideosFromCursor(activity.database.getPlaylistVideos(playlistKey, -1));
                    adapter.setVideos(videos);
                    listView.setAdapter(adapter);
                }
            }
            @Override
            public void onInput(String s) {
            }
        });
    }

    @Override
    public void onVideoIndexSelected(final int position) {
        // Without an adapter there is no list to play, so the selection is ignored.
        if (adapter == null) {
            return;
        }
        // Passes the whole current list together with the tapped index to the activity's queue.
        activity.playQueue(adapter.getVideos(), position);
    }

    @Override
    public void reset() {
        reloadVideos();
    }

    /**
     * Replaces videos with a fresh query of playlistKey and reinstalls the adapter. It is skipped
     * with no database or with playlistKey still -1, leaving the current rows in place.
     */
    void reloadVideos() {
        if (activity.database != null && playlistKey != -1) {
            videos = ModelParser.parseVideosFromCursor(activity.database.getPlaylistVideos(playlistKey, -1));
            adapter.setVideos(videos);
            listView.setAdapter(adapter);
        }
    }

    // playlist 1 holds the recently watched items
    @Override
    public void onBufferingStarted(int position) {
        // Always targets playlist 1, whatever playlistKey this screen was opened with, after the
        // usual confirmation.
        removeVideo(position, 1);
    }

    // playlist 2 holds the watch later items
    @Override
    public void onBufferingEnded(int position) {
        // Always targets playlist 2, whatever playlistKey this screen was opened with, after the
        // usual confirmation.
        removeVideo(position, 2);
    }

    @Override
    public void onRepeatModeChanged(int position) {
        // Uses the fragment's own playlistKey, so this removal targets the playlist the screen was
        // opened with.
        removeVideo(position, playlistKey);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moreOptionsButton:
                // Every path of this listener, including handled items, returns false.
                PopupDialogs.showPopupMenu(v, activity, new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.action_play_all:
                                // Play all starts the queue at index 0; with no adapter the tap is
                                // ignored.
                                if (adapter == null) {
                                    return false;
                                }
                                activity.playQueue(adapter.getVideos(), 0);
                                break;
                            case R.id.action_remove_all:
                                PopupDialogs.showConfirmDialog(activity, getString(R.string.remove_all_text_dialog), getString(R.string.yes_text), getString(R.string.no_text), new PopupDialogs.ConfirmCallback() {

                                    @Override
                                    public void onConfirm() {
                                        // Deletes every video of playlistKey, widened to long for
                                        // the database call, then reloads. With playlistKey still
                                        // -1 the reload skips, so the rows stay until the view is
                                        // rebuilt.
                                        activity.database.deleteVideosInPlaylist((long) playlistKey);
                                        reloadVideos();
                                    }

                                    @Override
                                    public void onInput(String arg) {
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                break;
            case R.id.backButton:
                goBack();
                break;
            default:
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the search layout: the loading indicator and search box are hidden and the title
        // text view is shown in their place.
        View view = inflater.inflate(R.layout.search_item1_fragment, container, false);
        ImageButton moreOptionsButton = ((ImageButton)view.findViewById(R.id.moreOptionsButton));
        ImageButton backButton = ((ImageButton)view.findViewById(R.id.backButton));
        listView = (ListView)view.findViewById(android.R.id.list);
        titleView = (AppCompatTextView)view.findViewById(R.id.titleTextView);
        view.findViewById(R.id.avi).setVisibility(View.GONE);
        view.findViewById(R.id.searchView).setVisibility(View.GONE);
        Typeface rubik = Typeface.createFromAsset(activity.getAssets(), "fonts/Rubik-Light.ttf");
        titleView.setTypeface(rubik);
        titleView.setVisibility(View.VISIBLE);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppUtils.applyToolbarTitleFont(toolbar, activity, "fonts/Rubik-Light.ttf");
        moreOptionsButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Everything that fills the list happens only with arguments; without them listView gets
        // no adapter, and the callbacks that check for one do nothing.
        if (getArguments() != null) {
            int dataTypeValue = getArguments().getInt("bundle_key_data_type");
            dataType = ListRow.SectionType.values()[dataTypeValue];
            playlistKey = getArguments().getInt("bundle_key_playlist_key");
            // The item menu has a fixed order: favorite first, the section's own actions next,
            // share last. For the history section that gives four entries: favorite, watch later,
            // remove recent, share.
            List<TypedEntry> entries = new ArrayList<>();
            entries.add(new TypedEntry(YoutubeScopes.ItemAction.FAVORITE_ITEM, activity.getString(R.string.action_add_favorite), R.drawable.ic_action_favorite));
            switch (dataType) {
                case HISTORY_SECTION_HEADER:
                    // Reads playlist 1 directly, while reloadVideos and remove-all use the
                    // playlistKey read from the arguments.
                    videos = ModelParser.parseVideosFromCursor(activity.database.getPlaylistVideos(1L, -1));
                    entries.add(new TypedEntry(YoutubeScopes.ItemAction.WATCH_LATER_ITEM, activity.getString(R.string.action_watch_later), R.drawable.ic_action_alarms));
                    entries.add(new TypedEntry(YoutubeScopes.ItemAction.REMOVE_RECENT_ITEM, activity.getString(R.string.remove_from_history), R.drawable.ic_action_remove_gray_48));
                    titleView.setText(getString(R.string.recent_items));
                    AnalyticsTracker.getInstance().sendScreen("Recently Watched");
                    break;
                case WATCH_LATER_SECTION_HEADER:
                    videos = ModelParser.parseVideosFromCursor(activity.database.getPlaylistVideos(2L, -1));
                    entries.add(new TypedEntry(YoutubeScopes.ItemAction.REMOVE_WATCH_LATER_ITEM, activity.getString(R.string.remove_from_watch_later), R.drawable.ic_action_remove_gray));
                    titleView.setText(getString(R.string.watch_later));
                    AnalyticsTracker.getInstance().sendScreen("Watch Later");
                    break;
                case FAVORITE_SECTION:
                    // Favorite playlists use the passed key both for the videos and for the
                    // summary that supplies the title.
                    videos = ModelParser.parseVideosFromCursor(activity.database.getPlaylistVideos(playlistKey, -1));
                    playlist = new Playlist(activity.database.getPlaylistSummary(playlistKey));
                    entries.add(new TypedEntry(YoutubeScopes.ItemAction.WATCH_LATER_ITEM, activity.getString(R.string.action_watch_later), R.drawable.ic_action_alarms));
                    entries.add(new TypedEntry(YoutubeScopes.ItemAction.REMOVE_FAVORITE_ITEM, activity.getString(R.string.remove_from_favorite), R.drawable.ic_action_remove_gray_48));
                    titleView.setText(playlist.getPlaylistName());
                    AnalyticsTracker.getInstance().sendScreen("Favorite");
                    break;
                // Any other section keeps the current videos (the empty initial list on first
                // creation) and gets only the favorite and share entries.
                default:
                    break;
            }
            adapter = new SearchVideoListAdapter(activity, HistoryFragment.this, videos);
            entries.add(new TypedEntry(YoutubeScopes.ItemAction.SHARE_ITEM, activity.getString(R.string.action_share), R.drawable.ic_action_share));
            adapter.setMenuItems(entries);
            listView.setAdapter(adapter);
        }

        // animation
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_in);
        // The toolbar animates in while showContent reveals the list, and both run whether or not
        // arguments were given.
        toolbar.startAnimation(anim);
        showContent(listView);
        return view;
    }
}
