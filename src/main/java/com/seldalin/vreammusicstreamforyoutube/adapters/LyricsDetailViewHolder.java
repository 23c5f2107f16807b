/*
 * Holds the four text views of one lyrics_list row, namely song title, publisher, read-more link
 * and lyrics, found once at construction. SectionAdapter's bindLyricsDetail fills them and sends
 * row taps through the stored callbacks.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;

class LyricsDetailViewHolder extends  BaseViewHolder{
        TextView songTitleView;
        TextView publisherView;
        TextView readMoreView;
        TextView lyricsView;
        Context context;
        PlayerCallbacks listener;

      public LyricsDetailViewHolder(Context context, View itemView, PlayerCallbacks listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        songTitleView =
                (TextView) itemView.findViewById(R.id.songTitle);
          publisherView =
                  (TextView) itemView.findViewById(R.id.publisherTitle);
          readMoreView =
                  (TextView) itemView.findViewById(R.id.readMore);
          lyricsView =
                  (TextView) itemView.findViewById(R.id.lyrics);
          // OR-ing in the underline flag keeps the view's other paint flags, so the read-more text
          // is drawn underlined without losing them.
          readMoreView.setPaintFlags(readMoreView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


      }
    }
