/*
 * Common parent type for the section row holders, so SectionAdapter can create and return any of
 * them as one type.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

  class BaseViewHolder  extends RecyclerView.ViewHolder {

   public BaseViewHolder(View itemView) {
      super(itemView);
    }
  }
