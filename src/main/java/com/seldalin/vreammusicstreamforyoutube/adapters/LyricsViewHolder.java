/*
 * Holds the single search_lyrics_item text view and the callbacks that SectionAdapter's bindLyrics
 * uses to report a tap anywhere on the row.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;

class LyricsViewHolder extends  BaseViewHolder{
        TextView searchLyricsView;
        Context context;
        PlayerCallbacks listener;

      public LyricsViewHolder(Context context, View itemView, PlayerCallbacks listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        searchLyricsView =
                (TextView) itemView.findViewById(R.id.searchLyricsTextView);
      }
    }
