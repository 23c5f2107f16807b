/*
 * Builds a profile screen that lists the local Watch Later (playlist key 2) and History (key 1)
 * playlists, a Favorites area and saved playlists, and lets the user import YouTube playlists into
 * the local database. refreshSections rebuilds the shared sections list from database cursors and
 * hands it to SectionAdapter2, which routes row events back through the PlayerCallbacks methods
 * below. Import runs as a chain: permission, account picker, Play Services check, loader 4 to
 * fetch playlists, then savePlaylist and loader 5 to store each playlist's videos. Request codes
 * are shared: 0 for the Play Services dialog, 2 for both the account picker and the permission
 * request, and 3 for authorization recovery.
 */
package com.seldalin.vreammusicstreamforyoutube.fragments;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.ExponentialBackOff;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.YoutubeScopes;
import com.seldalin.vreammusicstreamforyoutube.adapters.SectionAdapter2;
import com.seldalin.vreammusicstreamforyoutube.helpers.AnalyticsTracker;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.ListRow;
import com.seldalin.vreammusicstreamforyoutube.models.Playlist;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.query.BundleLoader;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;
import com.seldalin.vreammusicstreamforyoutube.widget.PopupDialogs;
import com.seldalin.vreammusicstreamforyoutube.youtube.ModelParser;
import com.seldalin.vreammusicstreamforyoutube.youtube.YoutubeLoader;
import com.seldalin.vreammusicstreamforyoutube.youtube.YoutubeRepository;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MyProfileFragment extends BaseFragment  implements LoaderManager.LoaderCallbacks<Object>, PlayerCallbacks, BundleLoader {

    /**
     * Null until onCreateView runs, so every row callback checks it before reading the adapter.
     */
    RecyclerView recyclerView;
    /**
     * Created in onCreateView; refreshSections calls it without a null check, so refreshSections
     * must not run before the view exists.
     */
    SectionAdapter2 sectionAdapter;
    /**
     * Null until setupCredential runs, which only happens after a Favorites import tap and a
     * granted accounts permission.
     */
    GoogleAccountCredential credential;
    /**
     * Shared by loadPlaylists and loadPlaylistVideos; each call replaces it with a new dialog, and
     * onLoadFinished dismisses whichever one is current.
     */
    ProgressDialog progressDialog;
    /**
     * Loaded once in onCreateView and passed to the edit dialogs for renaming and adding
     * playlists.
     */
    Typeface typeface;
    /**
     * The one row list shown by the adapter; refreshSections clears it and refills it in place
     * instead of creating a new list.
     */
    ArrayList<ListRow> sections = new ArrayList<>();
    AVLoadingIndicatorView progressIndicator;

    /**
     * Turns each cursor row into a ListRow of the given section type and appends it to sections.
     * With dataLimit set, only a preview is taken: for a 5-row cursor, rows 1 and 2 are added,
     * then itemCount reaches 3 and the loop breaks. The cursor is closed on every path, including
     * when it is empty and moveToFirst returns false, so callers must not use it afterwards. The
     * cursor must be non-null.
     */
    private void loadSectionItems(Cursor cursor, boolean dataLimit, ListRow.SectionType sectionType){
        int itemCount = 0;
        if(cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                itemCount++;
                if(dataLimit && itemCount > 2)
                    break;
                ListRow mListRow = new ListRow(cursor, sectionType, activity, dataLimit, -1);
                sections.add(mListRow);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Shows a spinner and starts loader 5 with the playlist's remote id and its local key, so the
     * fetched videos can be stored under that key in onLoadFinished.
     */
    private  void loadPlaylistVideos(String playlistId, long playlistKey){
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_text));
        progressDialog.show();
        Bundle bundle = new Bundle();
        bundle.putString("yt_bundle_playlist_id", playlistId);
        bundle.putLong("yt_bundle_playlist_key", playlistKey);
        // Loader 5 fetches the videos of one playlist
        activity.getSupportLoaderManager().restartLoader(5, bundle, this);
    }

    /**
     * Reads every video of the Watch Later or History playlist (the -1 argument is also used
     * wherever whole playlists are read) in playlist order. Any other section type, or a null
     * cursor, gives an empty list.
     */
    private ArrayList<YoutubeVideo> getSectionVideos(ListRow.SectionType sectionType){
        ArrayList<YoutubeVideo> youtubeVideos = new ArrayList<>();
        Cursor cursorSection = null;
        switch (sectionType){
            case WATCH_LATER_SECTION:
                cursorSection = activity.database.getPlaylistVideos(2L, -1);
                break;
            case HISTORY_SECTION:
                cursorSection = activity.database.getPlaylistVideos(1L, -1);
                break;
        }
        if(cursorSection != null){
            youtubeVideos = ModelParser.parseVideosFromCursor(cursorSection);
        }
        return  youtubeVideos;
    }

    public static MyProfileFragment newInstance() {
        return new MyProfileFragment();
    }

    /**
     * Rebuilds the whole screen in a fixed order: Watch Later header and up to two preview rows,
     * History header and up to two preview rows, Favorites header, the import and add buttons,
     * then the favorites summary and all other playlist summaries. The header counts come from the
     * full cursors, so a header can read 7 while only 2 rows follow it. Watch Later and History
     * get an EMPTY_SECTION placeholder row when they have no videos.
     */
    private void refreshSections(){
        //Lets clear list and plug the data in through cursor
        sections.clear();
        Cursor cursorPlaylist = activity.database.getPlaylistSummaries();
        Cursor cursorFavorites = activity.database.getPlaylistSummary(3L);
        Cursor cursorWatchLater = activity.database.getPlaylistVideos(2L, -1);
        Cursor cursorHistory = activity.database.getPlaylistVideos(1L, -1);
        final int wCount = cursorWatchLater != null ? cursorWatchLater.getCount()  : 0;
        final int hCount = cursorHistory != null ? cursorHistory.getCount() : 0;

        //Add Watch Later Section
        sections.add(new ListRow(getString(R.string.watch_later), wCount,
                ListRow.SectionType.WATCH_LATER_SECTION_HEADER, activity));
        //Add Watch Later Section items
        if(cursorWatchLater != null && cursorWatchLater.getCount() > 0){
            // loadSectionItems closes this cursor itself, which is why the close below sits only
            // in the else branch.
            loadSectionItems(cursorWatchLater, true, ListRow.SectionType.WATCH_LATER_SECTION);
        }else{
            if (cursorWatchLater != null) cursorWatchLater.close();
            sections.add(new ListRow(getString(R.string.no_watch_later), -1,
                    ListRow.SectionType.EMPTY_SECTION, activity));
        }
        //Add History Section
        sections.add(new ListRow(getString(R.string.recent_items), hCount,
                ListRow.SectionType.HISTORY_SECTION_HEADER, activity));
        //Add History Section items
        if(cursorHistory != null && cursorHistory.getCount() > 0){
            loadSectionItems(cursorHistory, true, ListRow.SectionType.HISTORY_SECTION);
        }else{
            if (cursorHistory != null) cursorHistory.close();
            sections.add(new ListRow(getString(R.string.no_recent_video), -1,
                    ListRow.SectionType.EMPTY_SECTION, activity));
        }
        //Add Favorite Section
        sections.add(new ListRow(getString(R.string.my_favorite), -1,
                ListRow.SectionType.FAVORITE_SECTION_HEADER, activity));
        //Add import bookmark
        sections.add(new ListRow(getString(R.string.add_youtube_playlist), -1,
                ListRow.SectionType.FAVORITE_SECTION_DOWNLOAD, activity));
        //Add new Bookmark
        sections.add(new ListRow(getString(R.string.add_favorite_group), -1,
                ListRow.SectionType.FAVORITE_SECTION_ADD, activity));
        //Add Favorite Section Items
        loadSectionItems(cursorFavorites, false, ListRow.SectionType.FAVORITE_SECTION);
        // Favorites and playlist summaries are passed with dataLimit false, so every row is
        // listed; these two cursors are used without null checks.
        loadSectionItems(cursorPlaylist, false, ListRow.SectionType.FAVORITE_SECTION);
        //Update adaptor
        sectionAdapter.setSections(sections);
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Passes this fragment to YoutubeLoader together with the bundle, so the loader can call back
     * into loadInBackground with the same id and arguments.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Create our Loader.
        return new YoutubeLoader(activity, args, this);
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {}

    /**
     * The picker result comes back to onActivityResult with request code 2.
     */
    private void launchAccountPicker(){
        startActivityForResult(credential.newChooseAccountIntent(), 2);
    }

    /**
     * Returns false only for errors the user can resolve, after showing the Play Services dialog;
     * any other status, success included, returns true.
     */
    private boolean checkPlayServices(){
        int googleApiAvailability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if(GooglePlayServicesUtil.isUserRecoverableError(googleApiAvailability)) {
            showPlayServicesError(googleApiAvailability);
            return false;
        }
        return true;
    }

    /**
     * restartLoader rather than initLoader so each import tap starts a new fetch instead of
     * reusing a finished loader 4; the bundle is empty because the credential field carries the
     * account.
     */
    private void loadPlaylists(){
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.progress_text));
        progressDialog.show();
        Bundle bundle = new Bundle();
        // Loader 4 fetches the user's playlists
        activity.getSupportLoaderManager().restartLoader(4, bundle, this);
    }

    /**
     * Runs the network call for the loader id on the loader's worker thread and returns the raw
     * result, which onLoadFinished casts back by the same id. A null result means nothing is
     * shown: on an authorization error the consent screen is started with request code 3, and on
     * other IOExceptions the trace is printed. Case 5 has no catch of its own.
     */
    @Override
    public Object loadInBackground(int id, Bundle args) {
        Object result = null;
        switch (id){
            case 4 :
                try {
                    result = YoutubeRepository.getInstance()
                            .fetchPlaylists(activity, credential);
                } catch (UserRecoverableAuthIOException exception) {
                    startActivityForResult(exception.getIntent(), 3);
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                break;
            case 5 : result = YoutubeRepository.getInstance()
                    .fetchPlaylistVideos(activity, args.getString("yt_bundle_playlist_id"),
                            args.getLong("yt_bundle_playlist_key"), credential);
                break;
        }
        return result;
    }

    /**
     * refresh and reset both simply rebuild all sections from the database.
     */
    @Override
    public void refresh() {
        refreshSections();
    }

    /**
     * Handles a tap on the row at index. A favorites row opens HistoryFragment for that playlist
     * key; a Watch Later or History row reloads the full playlist, since the list shows only two
     * previews, and plays it from the tapped video's position. The import row needs the accounts
     * permission first, and the add row opens the new playlist dialog.
     */
    @Override
    public void onVideoIndexSelected(int index) {
        if(recyclerView != null && recyclerView.getAdapter() instanceof SectionAdapter2){
            SectionAdapter2 adapter = (SectionAdapter2)recyclerView.getAdapter();
            ListRow listRow = adapter.getSections().get(index);
            ListRow.SectionType sectionType = listRow.getSection();
            switch (sectionType){
                case FAVORITE_SECTION:
                    Fragment fragment = HistoryFragment.newInstance(sectionType, (int) listRow.getPlaylist().getPlaylistKey());
                    activity.showFragment(fragment, true, true);
                    break;
                case WATCH_LATER_SECTION:
                case HISTORY_SECTION:
                    ArrayList<YoutubeVideo> youtubeVideos = getSectionVideos(sectionType);
                    // The tapped video is looked up again in the full list because its row
                    // position and its place in the playlist differ; for example, the second
                    // History preview row sits at index 4 in sections but at position 1 in
                    // youtubeVideos.
                    int videoIndex = AppUtils.indexOfVideo(youtubeVideos, sections.get(index).getVideo());
                    // Playback starts only when the video was found and the index lies within the
                    // list.
                    if(youtubeVideos.size() > 0 && videoIndex > -1 && videoIndex < youtubeVideos.size())
                        activity.playQueue(youtubeVideos, videoIndex);
                    break;
                case FAVORITE_SECTION_DOWNLOAD:
                    if (ActivityCompat.checkSelfPermission(activity,
                            Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
                        AnalyticsTracker.getInstance().sendAction("Import from Youtube");
                        setupCredential();
                    }
                    else {
                        String[] permissions = new String[]{ Manifest.permission.GET_ACCOUNTS };
                        // The prompt is shown before the system request; the answer arrives in
                        // onRequestPermissionsResult with request code 2.
                        activity.showAccountPrompt();
                        requestPermissions(permissions, 2);
                    }
                    break;
                case FAVORITE_SECTION_ADD:
                    onAddPlaylistClick(index);
                    break;
            }
        }
    }

    /**
     * Stores a chosen YouTube playlist: any earlier local copy with the same playlist id is
     * deleted first, so importing twice replaces the copy rather than keeping two. Videos are
     * fetched only when the insert returns a key of 0 or more; a negative key stops the import
     * without fetching.
     */
    public void savePlaylist(Playlist playlist){
        activity.database.deletePlaylistByPlaylistId(playlist.getPlaylistId());
        long playlistKey = activity.database.insertPlaylist(playlist.getPlaylistName(), playlist.getPlaylistId());
        if(playlistKey > -1){
            playlist.setPlaylistKey(playlistKey);
            loadPlaylistVideos(playlist.getPlaylistId(), playlistKey);
        }
    }

    @Override
    public void onStateChanged(ListRow.SectionType sectionType) {
            switch (sectionType) {
                case WATCH_LATER_SECTION_HEADER:
                    activity.showFragment(HistoryFragment.newInstance(sectionType, 2), true, true);
                    break;
                case HISTORY_SECTION_HEADER:
                    activity.showFragment(HistoryFragment.newInstance(sectionType, 1), true, true);
                    break;
            }
    }

    @Override
    public void reset() {
        refreshSections();
    }

    @Override
    public void onPlayStarted(int index) {
        if(recyclerView != null && recyclerView.getAdapter() instanceof SectionAdapter2){
            SectionAdapter2 adapter = (SectionAdapter2)recyclerView.getAdapter();
            ListRow listRow = adapter.getSections().get(index);
            ListRow.SectionType sectionType = listRow.getSection();
            switch (sectionType){
                case WATCH_LATER_SECTION:
                case HISTORY_SECTION:
                    addToFavorites(listRow.getVideo());
                    break;
            }
        }
    }

    @Override
    public void onPlayPaused(int index) {
        if(recyclerView != null && recyclerView.getAdapter() instanceof SectionAdapter2
                && activity.database != null){
            SectionAdapter2 adapter = (SectionAdapter2)recyclerView.getAdapter();
            ListRow listRow = adapter.getSections().get(index);
            ListRow.SectionType sectionType = listRow.getSection();
            switch (sectionType) {
                case WATCH_LATER_SECTION:
                case HISTORY_SECTION:
                    addToWatchLater(listRow.getVideo());
                    break;
            }
        }
    }

    @Override
    public void onPlayStopped(int index) {
        if(recyclerView != null && recyclerView.getAdapter() instanceof SectionAdapter2){
            SectionAdapter2 adapter = (SectionAdapter2)recyclerView.getAdapter();
            ListRow listRow = adapter.getSections().get(index);
            ListRow.SectionType sectionType = listRow.getSection();
            switch (sectionType) {
                case WATCH_LATER_SECTION:
                case HISTORY_SECTION:
                    shareVideo(listRow.getVideo());
                    break;
            }
        }
    }

    /**
     * Builds an OAuth2 credential for the profile scopes with exponential backoff for retried
     * requests, then opens the account picker. The account name is filled in later by
     * onActivityResult, so the credential has no account until the picker returns.
     */
    public void setupCredential(){
        credential = GoogleAccountCredential.usingOAuth2(
                activity.getApplicationContext(),
                Arrays.asList(YoutubeScopes.profileScopes));
        credential.setBackOff(new ExponentialBackOff());
        launchAccountPicker();
    }

    @Override
    public void onBufferingStarted(int index) {
        if(recyclerView != null && recyclerView.getAdapter() instanceof SectionAdapter2){
            SectionAdapter2 adapter = (SectionAdapter2)recyclerView.getAdapter();
            final ListRow listRow = adapter.getSections().get(index);
            final String title = listRow.getVideo().getmTitle();
            PopupDialogs.showConfirmDialog(activity, String.format(getString(R.string.remove_text_dialog), title),
                    getString(R.string.yes_text),
                    getString(R.string.no_text), new PopupDialogs.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            if(activity.database != null &&
                                    removeFromPlaylist(listRow.getVideo(), 1)){
                                Toast.makeText(activity, String.format(getString(R.string.removed_text_dialog),
                                        title), Toast.LENGTH_LONG).show();
                                refreshSections();
                            }
                        }

                        @Override
                        public void onInput(String input) {

                        }
                    });
        }
    }

    @Override
    public void onBufferingEnded(int index) {
        if(recyclerView != null && recyclerView.getAdapter() instanceof SectionAdapter2){
            SectionAdapter2 adapter = (SectionAdapter2)recyclerView.getAdapter();
            final ListRow listRow = adapter.getSections().get(index);
            final String title = listRow.getVideo().getmTitle();
            PopupDialogs.showConfirmDialog(activity, String.format(getString(R.string.remove_text_dialog), title),
                    getString(R.string.yes_text),
                    getString(R.string.no_text), new PopupDialogs.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            if(activity.database != null &&
                                    removeFromPlaylist(listRow.getVideo(), 2)){
                                Toast.makeText(activity, String.format(getString(R.string.removed_text_dialog),
                                        title), Toast.LENGTH_LONG).show();
                                refreshSections();
                            }
                        }

                        @Override
                        public void onInput(String input) {

                        }
                    });
        }
    }

    @Override
    public void onPlaylistChanged(int index) {
        if(recyclerView != null && recyclerView.getAdapter() instanceof SectionAdapter2){
            SectionAdapter2 adapter = (SectionAdapter2)recyclerView.getAdapter();
            ListRow listRow = adapter.getSections().get(index);
            if(listRow.getSection() == ListRow.SectionType.FAVORITE_SECTION){
                Playlist playlist = listRow.getPlaylist();
                Cursor cursor = activity.database.getPlaylistVideos(playlist.getPlaylistKey(), -1);
                ArrayList<YoutubeVideo> youtubeVideos = ModelParser.parseVideosFromCursor(cursor);
                activity.playQueue(youtubeVideos, 0);
            }
        }
    }

    @Override
    public void onQueueChanged(int index) {
        if(recyclerView != null && recyclerView.getAdapter() instanceof SectionAdapter2){
            SectionAdapter2 adapter = (SectionAdapter2)recyclerView.getAdapter();
            final ListRow listRow = adapter.getSections().get(index);
            if(listRow.getSection() == ListRow.SectionType.FAVORITE_SECTION){
                PopupDialogs.showEditDialog(activity, getString(R.string.edit_favorite_name), listRow.getPlaylist().getPlaylistName(),
                        getString(R.string.new_bookmark_list),
                        getString(R.string.add_text), getString(R.string.cancel_text),
                        typeface, new PopupDialogs.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onInput(String input) {
                                if (activity.database != null
                                        && !AppUtils.isBlank(input)) {
                                    activity.database.renamePlaylist(input, listRow.getPlaylist().getPlaylistKey());
                                    refreshSections();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int index) {
        if(recyclerView != null && recyclerView.getAdapter() instanceof SectionAdapter2){
            SectionAdapter2 adapter = (SectionAdapter2)recyclerView.getAdapter();
            final ListRow listRow = adapter.getSections().get(index);
            if(listRow.getSection() == ListRow.SectionType.FAVORITE_SECTION){
                final String title = listRow.getPlaylist().getPlaylistName();
                PopupDialogs.showConfirmDialog(activity, String.format(getString(R.string.remove_text_dialog), title),
                    getString(R.string.yes_text),
                    getString(R.string.no_text), new PopupDialogs.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            if(activity.database != null
                                    && activity.database.deletePlaylist(listRow.getPlaylist().getPlaylistKey())){
                                Toast.makeText(activity, String.format(getString(R.string.removed_text_dialog),
                                        title), Toast.LENGTH_LONG).show();
                                refreshSections();
                            }
                        }

                        @Override
                        public void onInput(String input) {

                        }
                    });
            }
        }
    }

    /**
     * Only acts when the row at index really is the add row; the name typed in the dialog becomes
     * a new local playlist with an empty remote id, and blank names are skipped.
     */
    public void onAddPlaylistClick(int index){
        if(recyclerView != null && recyclerView.getAdapter() instanceof SectionAdapter2){
            SectionAdapter2 adapter = (SectionAdapter2)recyclerView.getAdapter();
            ListRow listRow = adapter.getSections().get(index);
            if(listRow.getSection() == ListRow.SectionType.FAVORITE_SECTION_ADD){
                PopupDialogs.showEditDialog(activity, getString(R.string.add_favorite_group), "",
                        getString(R.string.new_bookmark_list),
                        getString(R.string.add_text), getString(R.string.cancel_text),
                        typeface, new PopupDialogs.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onInput(String input) {
                                if (activity.database != null
                                        && !AppUtils.isBlank(input)) {
                                    activity.database.insertPlaylist(input, "");
                                    refreshSections();
                                }
                            }
                        });
            }
        }
    }

    public void showPlayServicesError(final int errCode){
        // Posted to the UI thread so the dialog can be requested from any thread; its result
        // returns to onActivityResult with request code 0.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePlayServicesUtil.getErrorDialog(errCode, activity, 0).show();
            }
        });
    }

    /**
     * Continues the import chain after each screen it launched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Back from the Play Services dialog: if it succeeded but no account is chosen yet,
            // the picker is opened again; otherwise availability is checked again, which may show
            // the dialog once more.
            case 0:
                if(resultCode == Activity.RESULT_OK){
                    if(credential.getSelectedAccountName() == null){
                        launchAccountPicker();
                    }
                }else{
                    checkPlayServices();
                }
                break;
            // Account picker result
            case 2:
                // Back from the account picker: the chosen name is stored in the credential, and
                // playlists are fetched only when Play Services is usable. A cancelled picker or a
                // missing name ends the import silently.
                if(resultCode  == Activity.RESULT_OK && data != null && data.getExtras() != null){
                    String accountName =
                            data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if(accountName != null){
                        credential.setSelectedAccountName(accountName);
                        boolean available = checkPlayServices();
                        if(available){
                            loadPlaylists();
                        }
                    }
                }
                break;
            // Authorization recovery result
            case 3:
                // Back from the authorization screen: a grant retries the playlist fetch, and a
                // refusal sends the user back to the account picker.
                if(resultCode == Activity.RESULT_OK){
                    loadPlaylists();
                }else{
                    launchAccountPicker();
                }
                break;
        }
    }

    /**
     * Sets up a two-column grid for the section list, creates the adapter over the shared sections
     * list, loads the dialog font and fills the list before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        progressIndicator.setVisibility(View.GONE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        // The import and add buttons take one column each so they sit side by side; every other
        // row spans both columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the view type as an index into SectionType.values(), so the adapter's view
                // type must be the enum ordinal. The lookup runs only during layout, after
                // sectionAdapter is assigned below.
                ListRow.SectionType sectionType = ListRow.SectionType.values()[sectionAdapter.getItemViewType(position)];
                switch (sectionType) {
                    case FAVORITE_SECTION_ADD:
                    case FAVORITE_SECTION_DOWNLOAD:
                        return 1;
                    default:
                        return 2;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        sectionAdapter = new SectionAdapter2(activity, sections, this);
        recyclerView.setAdapter(sectionAdapter);
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
        // Runs after the adapter exists, since refreshSections calls it directly.
        refreshSections();
        AnalyticsTracker.getInstance().sendScreen("My Profile");
        return view;
    }

    /**
     * Receives loader results on the UI thread; the spinner is dismissed first so it closes even
     * when the result is null.
     */
    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        if(progressDialog != null)
            progressDialog.dismiss();

        switch (loader.getId()){
            case 4:
                if(data != null){
                    final ArrayList<Playlist> playlists = (ArrayList<Playlist>) data;
                    // Posted to the RecyclerView so the chooser or the toast is shown after the
                    // current loader callback returns.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if(playlists.size() > 0){
                                activity.showPlaylistChooser(playlists, MyProfileFragment.this);
                            }else{
                                Toast.makeText(activity, getString(R.string.no_playlist_found), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                break;
            case 5:
                if(data != null){
                    ArrayList<YoutubeVideo> youtubeVideos = (ArrayList<YoutubeVideo>) data;
                    // Each video is stored under the local key it carries, which onCreateLoader's
                    // bundle passed to the fetch as the playlist key.
                    for (int i = 0; i < youtubeVideos.size(); i++){
                        YoutubeVideo youtubeVideo = youtubeVideos.get(i);
                        activity.database.insertVideo(youtubeVideo, youtubeVideo.getPlaylistKey());
                    }
                    //Lets trigger an update of the list after saving
                    refreshSections();
                }
                break;
        }

    }

    /**
     * Only request code 2, the accounts permission asked for by the import row, is handled; a
     * denied or cancelled request (empty grantResults) does nothing, and a grant goes on to
     * setupCredential.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            switch (requestCode){
                case 2:
                    setupCredential();
                    break;
                default:
                    break;
            }
        } else {
            Log.d("TAG", "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && isResumed()){
            refreshSections();
        }
    }
}
