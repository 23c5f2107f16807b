/*
 * Lets the user put one video into a playlist, either an existing one picked from a list or a new
 * one typed into the text field. onCreateView reads the video from the arguments and loads
 * playlists and the video's current playlist key through refreshPlaylists. It then builds the
 * adapter, which reports a pick back through onPositionChanged. Both paths call the database's
 * removal for the video, insert it under the chosen key, and on success show a toast and reset the
 * target fragment. They then dismiss, and onDismiss finishes the host activity when that is an
 * AddToFavoriteActivity.
 */
package com.seldalin.vreammusicstreamforyoutube.dialogs;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.seldalin.vreammusicstreamforyoutube.AddToFavoriteActivity;
import com.seldalin.vreammusicstreamforyoutube.BaseActivity;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.adapters.PlaylistAdapter;
import com.seldalin.vreammusicstreamforyoutube.youtube.ModelParser;
import com.seldalin.vreammusicstreamforyoutube.query.PositionListener;
import com.seldalin.vreammusicstreamforyoutube.fragments.BaseFragment;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.Playlist;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;

import java.util.ArrayList;

public class AddToFavDialogFragment extends DialogFragment implements View.OnClickListener,PositionListener{

    RecyclerView recyclerView;
    PlaylistAdapter adapter;
    YoutubeVideo video;
    /**
     * Starts empty so the adapter gets a non-null list when the database or video is missing;
     * refreshPlaylists replaces the reference rather than filling it.
     */
    ArrayList<Playlist> playlists = new ArrayList<>();

    /**
     * Stays -1 when no database or video is available, so the adapter then shows no playlist as
     * selected.
     */
    long selectedPlaylistKey = -1;
    EditText newPlaylistField;
    ImageButton addButton;

    /**
     * The video is stored as a Parcelable under the key that onCreateView reads back, so a
     * recreated dialog still finds it in its arguments.
     */
    public static AddToFavDialogFragment newInstance(YoutubeVideo video) {
        AddToFavDialogFragment fragment = new AddToFavDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("BUNDLE_KEY_VIDEO", video);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onDismiss, so every dismiss path closes an AddToFavoriteActivity host, while any
     * other host activity stays open.
     */
    private void finishHostActivity() {
        if (getActivity() instanceof AddToFavoriteActivity) {
            getActivity().finish();
        }
    }

    /**
     * Only a BaseFragment target is reset after a successful insert; no target, or a target of
     * another type, is left alone.
     */
    private void notifyTargetFragment() {
        if (getTargetFragment() != null) {
            if (getTargetFragment() instanceof BaseFragment) {
                ((BaseFragment) getTargetFragment()).reset();
            }
        }
    }

    /**
     * Reloads playlists and the video's current playlist key from the activity database, then pushes
     * both into the adapter if the adapter already exists; the adapter check matters because
     * onCreateView calls this before it builds the adapter.
     */
    public void refreshPlaylists() {
        BaseActivity a = ((BaseActivity) getActivity());
        if (a.database != null && video != null) {
            playlists = ModelParser.parsePlaylists(a.database.getVisiblePlaylistSummaries());
            selectedPlaylistKey = a.database.findPlaylistIdForVideo(video.getmVideoId());
        }
        if (adapter != null) {
            adapter.setPlaylists(playlists);
            adapter.setSelectedPlaylistKey(selectedPlaylistKey);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onPositionChanged(int newPosition) {
        BaseActivity a = ((BaseActivity) getActivity());
        // newPosition indexes playlists, the list handed to the adapter, so it has to be a row of
        // that list.
        selectedPlaylistKey = playlists.get(newPosition).getPlaylistKey();
        String name = playlists.get(newPosition).getPlaylistName();
        // key 3 is the built-in favorites playlist, shown under a localized name
        if (selectedPlaylistKey == 3) {
            name = getString(R.string.my_favorite);
        }
        if (a.database != null && video != null) {
            // The removal runs before insertVideo, so the key chosen here is written after the
            // video's earlier placement is dropped.
            a.database.deleteVideoFromUserPlaylists(video.getmVideoId());
            if(a.database.insertVideo(video,selectedPlaylistKey)){
                Toast.makeText(getActivity(),
                        String.format(getString(R.string.video_added),name),
                        Toast.LENGTH_LONG).show();
                notifyTargetFragment();
            }
            // Dismisses even when adding failed, and only when database and video exist; otherwise
            // the dialog stays open.
            dismiss();
        }
    }

    /**
     * Creates the playlist with an empty second argument and, when insertPlaylist returns a key
     * above -1, files the video there the same way onPositionChanged does. A result of -1 or below
     * leaves the dialog open, but still overwrites selectedPlaylistKey with that value.
     */
    public boolean addPlaylistByName(String newPlaylistName){
        BaseActivity a = ((BaseActivity) getActivity());
        // Unlike onPositionChanged, database and video are not checked here for null.
        selectedPlaylistKey = a.database.insertPlaylist(newPlaylistName, "");
        if (selectedPlaylistKey > -1) {
            a.database.deleteVideoFromUserPlaylists(video.getmVideoId());
            if(a.database.insertVideo(video,selectedPlaylistKey)){
                Toast.makeText(getActivity(),
                        String.format(getString(R.string.video_added),newPlaylistName),
                        Toast.LENGTH_LONG).show();
                notifyTargetFragment();
            }
            dismiss();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addButton:
                // Text that AppUtils.isBlank rejects is ignored, and the dialog then stays open.
                if(!AppUtils.isBlank(newPlaylistField.getText().toString())){
                    addPlaylistByName(newPlaylistField.getText().toString());
                }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the dialog's own frame, so the inflated layout supplies all of the
        // visible chrome.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyRadioButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View bookmarksView = inflater.inflate(R.layout.bookmarks_dialog,container, false);
        Bundle args = getArguments();
        if (args != null) {
            // Read before refreshPlaylists, which skips the database load while video is still
            // null.
            video = args.getParcelable("BUNDLE_KEY_VIDEO");
        }
        // The adapter does not exist yet, so this only fills the fields, and the adapter receives
        // them through its constructor below.
        refreshPlaylists();

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/QuattrocentoSans-Regular.ttf");

        newPlaylistField = (EditText)bookmarksView.findViewById(R.id.newList);
        addButton = (ImageButton)bookmarksView.findViewById(R.id.addButton);
        newPlaylistField.setTypeface(font);

        recyclerView = (RecyclerView) bookmarksView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The fragment is passed as the PositionListener, so a row pick comes back to
        // onPositionChanged.
        adapter = new PlaylistAdapter(getActivity(), playlists,selectedPlaylistKey,this);
        recyclerView.setAdapter(adapter);

        newPlaylistField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(!AppUtils.isBlank(newPlaylistField.getText().toString())){
                    addPlaylistByName(newPlaylistField.getText().toString());
                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs after the add.
                return false;
            }
        });
        addButton.setOnClickListener(this);
        return bookmarksView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        finishHostActivity();
    }

}
