/*
 * Holds the title text view and image view of one discover_item row, looked up once when the
 * holder is built, plus the context and the callbacks that SectionAdapter's bindDiscover uses to
 * report a tap on the tile's image.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;

  class DiscoverViewHolder extends BaseViewHolder{
      ImageView imageView;
        TextView titleView;
        Context context;
        PlayerCallbacks listener;

      public DiscoverViewHolder(Context context, View itemView, PlayerCallbacks listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
          titleView =
                  (TextView) itemView.findViewById(R.id.discoverTitleTextView);
          imageView =
                  (ImageView) itemView.findViewById(R.id.discoverImageView);
      }
    }
