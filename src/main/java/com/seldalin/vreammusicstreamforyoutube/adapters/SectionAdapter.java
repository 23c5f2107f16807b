/*
 * Drives a mixed list of discover tiles, section headers, a lyrics-search row and lyrics details
 * from one list of ListItem entries. Each item's DataType ordinal becomes its view type.
 * createSectionViewHolder turns that number back into a DataType to inflate the matching layout
 * and holder, and onBindViewHolder switches on the same DataType to call the matching bind method.
 * The two switches must stay in step, because each bind method casts the holder to the class
 * created for that type. Taps report the bound position to onVideoIndexSelected, so the caller
 * reads getSections to find the tapped item.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.models.ChannelInfo;
import com.seldalin.vreammusicstreamforyoutube.models.ListItem;
import com.seldalin.vreammusicstreamforyoutube.models.ListItem.DataType;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;

import java.util.ArrayList;
import java.util.List;

  public class SectionAdapter extends
      RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference; setSections only swaps the list, so the caller must notify the adapter
     * for rows to change.
     */
    private List<ListItem> sections = new ArrayList<ListItem>();
    PlayerCallbacks listener;
    Context context;
    Typeface typeface;

    public SectionAdapter(Context context, ArrayList<ListItem> data, PlayerCallbacks listener) {
      sections = data;
      this.listener  = listener;
      this.context = context;
      typeface =
              Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
    }

    public List<ListItem> getSections() {
      return sections;
    }

    public BaseViewHolder createSectionViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder vh = null;
      // Inverse of getItemViewType, so viewType must be a value produced there: ordinal 0 maps
      // back to the first DataType constant, ordinal 1 to the second, and so on.
      DataType type = DataType.values()[viewType];
      LayoutInflater layoutInflater = LayoutInflater.from(context);
      View v;
      switch (type) {

        // The four header types share one layout and holder class; bindHeader tells them apart
        // later by the item's type.
        case STATIONS_HEADER_SECTION:

        case GENRE_HEADER_SECTION:

        case LYRICS_HEADER_SECTION:

        case TOPIC_HEADER_SECTION:
          // For custom header
          v = layoutInflater.inflate(R.layout.title_header_item, parent, false);
          vh = new HeaderViewHolder(context, v, listener);
          break;
        case STATIONS_SECTION:
        case GENRE_SECTION:
          v = layoutInflater.inflate(R.layout.discover_item, parent, false);
          vh = new DiscoverViewHolder(context, v, listener);
          break;

        case LYRICS_SECTION:

          v = layoutInflater.inflate(R.layout.search_lyrics_item, parent, false);
          vh = new LyricsViewHolder(context, v, listener);
          break;
          case LYRICS_SECTION_DETAIL:

              v = layoutInflater.inflate(R.layout.lyrics_list, parent, false);
              vh = new LyricsDetailViewHolder(context, v, listener);
              break;

        // Any type not listed leaves vh null, so this method then returns null.
        default:
          break;
      }
      return (BaseViewHolder) vh;
    }

      private void bindLyricsDetail(final LyricsDetailViewHolder holder, final int position) {
          ListItem item = sections.get(position);
          // The lyrics result supplies the publisher, song title and lyrics text shown in this
          // row.
          ChannelInfo info = item.getLyricsResult();
          holder.songTitleView.setTypeface(typeface);
          holder.publisherView.setTypeface(typeface);
          holder.lyricsView.setTypeface(typeface);
          holder.readMoreView.setTypeface(typeface);
          holder.publisherView.setText(info.getPublisher());
          holder.songTitleView.setText(info.getSongTitle());
          holder.lyricsView.setText(info.getLyrics());

          // A tap anywhere on the row reports the position bound here, not the row's current
          // position.
          holder.itemView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  holder.listener.onVideoIndexSelected(position);
              }
          });

      }

    public void bindDiscover(final DiscoverViewHolder holder, final int position) {
      StaggeredGridLayoutManager.LayoutParams layoutParams =
          new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.setFullSpan(false);
      ListItem item = sections.get(position);
        holder.titleView.setTypeface(typeface);
        holder.titleView.setText(item.getTitle());
        // -1 means no image; the image a recycled view showed before is cleared.
        if(item.getImageResId() != -1)
            holder.imageView.setImageResource(item.getImageResId());
        else
            holder.imageView.setImageDrawable(null);

        // Only the image reacts to taps in a tile; the title text has no listener.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.listener.onVideoIndexSelected(position);
            }
        });
    }


    public void bindHeader(HeaderViewHolder holder, final int position) {
      StaggeredGridLayoutManager.LayoutParams layoutParams =
          new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      // Full span stretches the header across every column of the staggered grid; the params only
      // take effect once they are set on itemView on the next line.
      layoutParams.setFullSpan(true);
      holder.itemView.setLayoutParams(layoutParams);
      holder.titleView.setTypeface(typeface);
      holder.subtitleView.setTypeface(typeface);
      ListItem item = sections.get(position);
      DataType type = item.getDataType();
      // Each case sets the subtitle's visibility, because a recycled header may come from the
      // stations header with its subtitle shown. Genre and topic titles come from string
      // resources, while stations and lyrics titles come from the item.
      switch (type) {
        case STATIONS_HEADER_SECTION:

          String subtitleText = item.getSubTitle();
          holder.subtitleView.setVisibility(View.VISIBLE);
          holder.subtitleView.setText(subtitleText);
          holder.titleView.setText(item.getTitle());
          break;
        case GENRE_HEADER_SECTION:
          holder.subtitleView.setVisibility(View.GONE);
          holder.titleView.setText(context.getString(R.string.music_genre_text));
          break;
          case LYRICS_HEADER_SECTION:
              holder.subtitleView.setVisibility(View.GONE);
              holder.titleView.setText(item.getTitle());
          break;
          case TOPIC_HEADER_SECTION:
              holder.subtitleView.setVisibility(View.GONE);
              holder.titleView.setText(context.getString(R.string.topic_genre_text));
              break;



        default:
          break;
      }
    }

    public void bindLyrics(final  LyricsViewHolder holder, final int position) {
        holder.searchLyricsView.setTypeface(typeface);
      StaggeredGridLayoutManager.LayoutParams layoutParams =
          new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
        // The lyrics-search row also spans every column, so it sits on its own line in the grid.
        layoutParams.setFullSpan(true);
        holder.itemView.setLayoutParams(layoutParams);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.listener.onVideoIndexSelected(position);
            }
        });
    }

    public void setSections(List<ListItem> sections) {
      this.sections = sections;
    }

    @Override
    public int getItemCount() {
      // Needs a non-null sections list; unlike PlaylistAdapter, a null list is not treated as
      // empty here.
      return sections.size();
    }

    @Override
    public int getItemViewType(int position) {
      super.getItemViewType(position);
      // The DataType ordinal is the view type, and createSectionViewHolder decodes it with
      // values(), so both sides follow the enum's declared order.
      return sections.get(position).getDataType().ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ListItem item = sections.get(position);
        DataType type = item.getDataType();
        // The cases here must group types exactly as createSectionViewHolder does, or the casts
        // below fail with a ClassCastException.
        switch (type) {
            case STATIONS_SECTION:

            case GENRE_SECTION:
                bindDiscover((DiscoverViewHolder) holder, position);
                break;

            case LYRICS_SECTION:
                bindLyrics((LyricsViewHolder)holder, position);
                break;
            case LYRICS_SECTION_DETAIL:
                bindLyricsDetail((LyricsDetailViewHolder)holder, position);
                break;

            case STATIONS_HEADER_SECTION:

            case GENRE_HEADER_SECTION:
            case LYRICS_HEADER_SECTION:
            case TOPIC_HEADER_SECTION:
                // For custom header
                bindHeader((HeaderViewHolder) holder, position);
                break;

            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // All holder creation goes through createSectionViewHolder, so a new DataType needs a case
      // there and a matching case in onBindViewHolder.
      return createSectionViewHolder(parent, viewType);
    }
  }
