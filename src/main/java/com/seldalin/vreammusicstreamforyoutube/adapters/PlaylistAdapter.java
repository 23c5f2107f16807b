/*
 * Lists playlists as radio buttons, with one row checked by playlist key rather than by position.
 * The key starts at the constructor's value and is changed with setSelectedPlaylistKey, and
 * setPlaylists swaps in a new list. Neither setter redraws rows by itself, so the caller must
 * notify the adapter afterwards. When the user checks a row, its position goes to the
 * PositionListener, and the caller maps it to a playlist and updates the key if needed.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.models.Playlist;
import com.seldalin.vreammusicstreamforyoutube.query.PositionListener;

import java.util.ArrayList;

    public class PlaylistAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<Playlist> playlists =new ArrayList<Playlist>();
      /**
       * Starts at -1, so no row is checked until a key is given, unless some playlist's key is
       * itself -1.
       */
      long selectedPlaylistKey = -1;
    PositionListener listener;
    Context context;
    Typeface typeface;

    public PlaylistAdapter(Context context, ArrayList<Playlist> data, long key, PositionListener listener) {
        // The caller's list is kept by reference, so later changes to it show up once the adapter
        // is notified.
        this.playlists = data;
        this.selectedPlaylistKey = key;
        this.listener  = listener;
        this.context = context;
        typeface =
                Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
    }

    public void setSelectedPlaylistKey(long key){
        selectedPlaylistKey = key;
    }
    public void setPlaylists(ArrayList<Playlist> data) {
        playlists = data;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so after setPlaylists(null) the list shows no rows instead
        // of failing here.
        return playlists == null ? 0 : playlists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PlaylistViewHolder viewHolder = (PlaylistViewHolder) holder;
        Playlist playlist = playlists.get(position);
        viewHolder.radioButton.setTypeface(typeface);
        viewHolder.radioButton.setText(playlist.getPlaylistName());
        // Both branches set the check state so recycled rows do not keep an old selection; the
        // previous row's listener is dropped first so this cannot report its position.
        viewHolder.radioButton.setOnCheckedChangeListener(null);
        if(playlist.getPlaylistKey() == selectedPlaylistKey){
            viewHolder.radioButton.setChecked(true);
        }
        else{
            viewHolder.radioButton.setChecked(false);
        }
        // The listener is set after setChecked, so only a user check reports its position.
        viewHolder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking is ignored; position is the value fixed when this row was bound.
                if (isChecked) listener.onPositionChanged(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the item Layout
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.fav_dialog_item, parent, false);
        // Rows use the same fav_dialog_item layout and defaultRadioButton as
        // FilterableRadioAdapter.
        return new PlaylistViewHolder(context, v, listener); // pass the view to View Holder
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        public RadioButton radioButton;
        PositionListener listener;
        Context context;

        public PlaylistViewHolder(Context context, View itemView, PositionListener listener) {
            super(itemView);
            this.context = context;
            this.listener = listener;
            radioButton = (RadioButton) itemView.findViewById(R.id.defaultRadioButton);
        }
    }
}
