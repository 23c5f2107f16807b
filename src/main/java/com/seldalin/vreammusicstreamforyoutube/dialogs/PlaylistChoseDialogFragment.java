/*
 * Shows a caller-supplied list of playlists and hands the one the user taps to a MyProfileFragment
 * target through savePlaylist. The list arrives in the fragment arguments, and the bookmarks
 * layout's header is hidden because this dialog has no input row. The adapter reports taps through
 * onItemPositionChanged, which dismisses after reporting.
 */
package com.seldalin.vreammusicstreamforyoutube.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.adapters.PlaylistAdapter2;
import com.seldalin.vreammusicstreamforyoutube.query.ItemListener;
import com.seldalin.vreammusicstreamforyoutube.fragments.MyProfileFragment;
import com.seldalin.vreammusicstreamforyoutube.models.Playlist;

import java.util.ArrayList;

public class PlaylistChoseDialogFragment extends DialogFragment implements ItemListener {

    RecyclerView recyclerView;
    PlaylistAdapter2 adapter;

    /**
     * Replaced by the argument list in onCreateView when arguments exist; the adapter and
     * onItemPositionChanged both index this same list.
     */
    ArrayList<Playlist> playlists = new ArrayList<>();

    public static PlaylistChoseDialogFragment newInstance(ArrayList<Playlist> playlists) {
        PlaylistChoseDialogFragment fragment = new PlaylistChoseDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("BUNDLE_KEY_PLAYLISTS", playlists);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemPositionChanged(int newPosition) {
        // newPosition indexes playlists, the list given to the adapter, and the dialog dismisses
        // even when the target is absent or of another type.
        if (getTargetFragment() != null) {
            if (getTargetFragment() instanceof MyProfileFragment) {
                ((MyProfileFragment) getTargetFragment()).savePlaylist(playlists.get(newPosition));
            }
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyRadioButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View bookmarksView = inflater.inflate(R.layout.bookmarks_dialog, container, false);
        Bundle args = getArguments();
        if (args != null) {
            playlists = args.getParcelableArrayList("BUNDLE_KEY_PLAYLISTS");
        }

        // Hides the header row, which in this layout holds the text field and add button the other
        // dialogs use.
        bookmarksView.findViewById(R.id.header_container).setVisibility(View.GONE);
        recyclerView = (RecyclerView) bookmarksView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PlaylistAdapter2(getActivity(), playlists, this);
        recyclerView.setAdapter(adapter);

        return bookmarksView;
    }

}
