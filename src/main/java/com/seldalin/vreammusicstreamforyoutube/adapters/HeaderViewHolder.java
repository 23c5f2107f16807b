/*
 * Holds the title and subtitle text views of one title_header_item row, found once when the holder
 * is built; SectionAdapter's bindHeader fills them and hides the subtitle for every header type
 * except the stations header.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;

class HeaderViewHolder extends  BaseViewHolder{
        TextView subtitleView;
        TextView titleView;
        Context context;
        PlayerCallbacks listener;

      public HeaderViewHolder(Context context, View itemView, PlayerCallbacks listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        titleView =
                (TextView) itemView.findViewById(R.id.titleHeaderTextView);
          subtitleView =
                  (TextView) itemView.findViewById(R.id.subHeaderTextView);
      }
    }
