/*
 * Renders a mixed list of ListRow entries in one RecyclerView: section headers, video rows,
 * playlist rows, action rows and an empty-state row. getItemViewType turns each row's section type
 * into its enum ordinal, and buildViewHolder maps that ordinal back to a layout and holder class.
 * onBindViewHolder switches on the same section type to call a matching bind helper, so these
 * three must stay in step. Each holder keeps the context and PlayerCallbacks it was built with,
 * and its click handlers report the bound position to that listener. Overflow buttons on video and
 * favorite-playlist rows open a popup, and showItemMenu forwards the chosen action to the
 * listener.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.YoutubeScopes;
import com.seldalin.vreammusicstreamforyoutube.helpers.AppUtils;
import com.seldalin.vreammusicstreamforyoutube.models.ListRow;
import com.seldalin.vreammusicstreamforyoutube.models.Playlist;
import com.seldalin.vreammusicstreamforyoutube.models.TypedEntry;
import com.seldalin.vreammusicstreamforyoutube.models.YoutubeVideo;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;
import com.seldalin.vreammusicstreamforyoutube.widget.PopupDialogs;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list itself, not a copy; setSections swaps
     * it and getSections exposes it.
     */
    private List<ListRow> sections = new ArrayList<>();
    Context context;
    PlayerCallbacks listener;
    Typeface typeface;

    public SectionAdapter2(Context context, ArrayList<ListRow> rows, PlayerCallbacks listener) {
        super();
        // Every positional lookup in the bind helpers and in showItemMenu reads this list, so it
        // must hold the rows in display order.
        this.sections = rows;
        this.listener = listener;
        this.context = context;
        // Loaded once per adapter and applied to every text view on bind.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
    }

    /**
     * Common base that lets buildViewHolder return any row holder. Each subclass constructor fills
     * context and listener, and the bind helpers' click handlers call that stored listener.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder{

        Context context;
        PlayerCallbacks listener;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
    class PlaylistViewHolder extends BaseViewHolder{
        TextView titleView;
        TextView subtitleView;
        TextView countView;
        public ImageView thumbnailView;
        public ImageButton overflowButton;
        public ImageView placeholderView;
        /**
         * Rebuilt by bindPlaylistViewHolder on each bind, so a recycled holder carries the menu of
         * the row it now shows.
         */
        public List<TypedEntry> menuItems;

        public PlaylistViewHolder(Context context, View itemView, PlayerCallbacks listener) {
            super(itemView);
            menuItems = new ArrayList<>();
            this.context = context;
            this.listener = listener;
            titleView = (TextView)itemView.findViewById(R.id.titleTextView);
            subtitleView = (TextView)itemView.findViewById(R.id.titleTextView2);
            countView = (TextView)itemView.findViewById(R.id.countTitleTextView);
            thumbnailView = (ImageView)itemView.findViewById(R.id.videoImageView);
            overflowButton = (ImageButton)itemView.findViewById(R.id.overflowButton);
            placeholderView = (ImageView)itemView.findViewById(R.id.playPlaceHolder);
        }

        /**
         * Only loads the thumbnail; bindPlaylistViewHolder sets the title, subtitle and count.
         */
        public void bindPlaylist(Playlist item){
            if(!AppUtils.isBlank(item.getmSmallThumbnail())) {
                Glide.with(context).load(item.getmSmallThumbnail())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.empty_placeholder)
                        .crossFade()
                        .into(thumbnailView);
            } else{
                // Cancels any pending load on this recycled view, so a load started for an earlier
                // row cannot replace the placeholder.
                Glide.clear(thumbnailView);
                thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_placeholder));
            }
        }

    }
    class VideoViewHolder extends BaseViewHolder{
        public TextView titleView;
        public TextView channelView;
        public ImageView thumbnailView;
        public ImageButton overflowButton;
        /**
         * Replaced in bindVideoViewHolder on every bind with the menu for the row's section.
         */
        public List<TypedEntry> menuItems;

        public VideoViewHolder(Context context, View itemView, PlayerCallbacks listener) {
            super(itemView);
            menuItems = new ArrayList<>();
            this.context = context;
            this.listener = listener;
            titleView = (TextView)itemView.findViewById(R.id.titleTextView);
            channelView = (TextView)itemView.findViewById(R.id.channelTitleTextView);
            thumbnailView = (ImageView)itemView.findViewById(R.id.videoImageView);
            overflowButton = (ImageButton)itemView.findViewById(R.id.overflowButton);
        }

        /**
         * Sets title and channel text, then loads the thumbnail with the same blank-URL fallback
         * as playlist rows.
         */
        public void bindVideo(YoutubeVideo item){
            titleView.setText(item.getmTitle());
            channelView.setText(item.getmAuthorName());
            if(!AppUtils.isBlank(item.getmThumbnail())) {
                Glide.with(context).load(item.getmThumbnail())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.empty_placeholder)
                        .crossFade()
                        .into(thumbnailView);
            } else{
                Glide.clear(thumbnailView);
                thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.empty_placeholder));
            }
        }

    }
    class ActionViewHolder extends BaseViewHolder{

        public TextView titleView;
        public ImageView iconView;

        /**
         * Used for the download and add rows; bindActionViewHolder chooses the icon and makes the
         * whole row clickable.
         */
        public ActionViewHolder(Context context, View itemView, PlayerCallbacks listener) {
            super(itemView);
            this.context = context;
            this.listener = listener;
            titleView = (TextView)itemView.findViewById(R.id.menuTextView1);
            iconView = (ImageView)itemView.findViewById(R.id.menuImageView1);
        }
    }
    class EmptyViewHolder extends BaseViewHolder{

        TextView titleView;

        public EmptyViewHolder(Context context, View itemView, PlayerCallbacks listener) {
            super(itemView);
            this.context = context;
            this.listener = listener;
            titleView = (TextView)itemView.findViewById(R.id.titleHeaderTextView);
        }
    }

    /**
     * Used for all three section-header types; bindHeaderViewHolder hides the subtitle and shows
     * moreView only for a positive row index.
     */
    class HeaderViewHolder extends BaseViewHolder{

        TextView titleView;
        TextView subtitleView;
        TextView moreView;

        public HeaderViewHolder(Context context, View itemView, PlayerCallbacks listener) {
            super(itemView);
            this.context = context;
            this.listener = listener;
            titleView = (TextView)itemView.findViewById(R.id.titleHeaderTextView);
            subtitleView = (TextView)itemView.findViewById(R.id.subHeaderTextView);
            moreView = (TextView)itemView.findViewById(R.id.moreTextView);
        }
    }
    public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        View view;
        // Reverses getItemViewType, which returns the section's ordinal. A row whose section is
        // HISTORY_SECTION maps back to HISTORY_SECTION here and gets a VideoViewHolder on
        // myprofile_video_item.
        ListRow.SectionType type = ListRow.SectionType.values()[viewType];
        switch (type){
            // Paired cases share one layout and holder class. They still have different ordinals,
            // so RecyclerView keeps them as separate view types with separate recycling pools.
            case WATCH_LATER_SECTION:
            case HISTORY_SECTION:
                // attachToRoot is false because RecyclerView adds the row to the parent itself.
                view = LayoutInflater.from(context).inflate(R.layout.myprofile_video_item, parent, false);
                holder = new VideoViewHolder(context,view,listener);
                break;
            case FAVORITE_SECTION:
            case FAVORITE_SECTION_STATION:
                view = LayoutInflater.from(context).inflate(R.layout.playlist_item, parent, false);
                holder = new PlaylistViewHolder(context,view,listener);
                break;
            case WATCH_LATER_SECTION_HEADER:
            case HISTORY_SECTION_HEADER:
            case FAVORITE_SECTION_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.title_header_item, parent, false);
                holder = new HeaderViewHolder(context,view,listener);
                break;
            // Download and add rows both use add_item; the icon differs only at bind time.
            case FAVORITE_SECTION_DOWNLOAD:
            case FAVORITE_SECTION_ADD:
                view = LayoutInflater.from(context).inflate(R.layout.add_item, parent, false);
                holder = new ActionViewHolder(context,view,listener);
                break;
            case EMPTY_SECTION:
                view = LayoutInflater.from(context).inflate(R.layout.empty_item, parent, false);
                holder = new EmptyViewHolder(context,view,listener);
                break;
        }

        // A section type with no case above leaves holder null, and null is what is returned.
        return holder;
    }
    /**
     * Fills a history or watch-later row and builds its overflow menu from the row's section.
     */
    private void bindVideoViewHolder(VideoViewHolder holder, int position){
        holder.titleView.setTypeface(typeface);
        holder.titleView.setTypeface(typeface);
        holder.channelView.setTypeface(typeface);
        ListRow row = sections.get(position);
        ListRow.SectionType section = row.getSection();
        holder.bindVideo(row.getVideo());
        final List<TypedEntry> items;
        items = new ArrayList<>();
        // Favorite always comes first in the menu and share always comes last. A history row gets
        // [favorite, watch later, remove from history, share]; a watch-later row gets [favorite,
        // remove from watch later, share].
        items.add(new TypedEntry(YoutubeScopes.ItemAction.FAVORITE_ITEM, context.getString(R.string.action_add_favorite),R.drawable.ic_action_favorite));
        switch (section){
            case HISTORY_SECTION:
                items.add(new TypedEntry(YoutubeScopes.ItemAction.WATCH_LATER_ITEM,context.getString(R.string.action_watch_later),R.drawable.ic_action_alarms));
                items.add(new TypedEntry(YoutubeScopes.ItemAction.REMOVE_RECENT_ITEM,context.getString(R.string.remove_from_history),R.drawable.ic_action_remove_gray_48));
                break;
            case WATCH_LATER_SECTION:
                items.add(new TypedEntry(YoutubeScopes.ItemAction.REMOVE_WATCH_LATER_ITEM,context.getString(R.string.remove_from_watch_later),R.drawable.ic_action_remove_gray));
                break;
        }

        items.add(new TypedEntry(YoutubeScopes.ItemAction.SHARE_ITEM,context.getString(R.string.action_share),R.drawable.ic_action_share));
        // Stored on the holder and read only when the button is pressed, so the popup shows the
        // menu from the latest bind.
        holder.menuItems = items;
        final View anchor = holder.overflowButton;
        // Both handlers are replaced on each bind and carry the position captured at that bind.
        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showItemMenu(position, anchor, holder.listener, holder.menuItems);
            }
        });

        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.listener.onVideoIndexSelected(position);
            }
        });

    }
    /**
     * Fills a playlist row by section. A favorite playlist gets its name, a video count and an
     * overflow menu. A station entry gets its name and a station count with no overflow. A
     * download entry shows only its label and a download icon.
     */
    private void bindPlaylistViewHolder(PlaylistViewHolder holder, int position){

        holder.titleView.setTypeface(typeface);
        holder.countView.setTypeface(typeface);
        holder.subtitleView.setTypeface(typeface);
        ListRow row = sections.get(position);
        ListRow.SectionType section = row.getSection();
        switch (section){
            case FAVORITE_SECTION:{
                holder.titleView.setText(row.getPlaylist().getPlaylistName());
                // Clears the subtitle so the row shows no text left over from an earlier bind.
                holder.subtitleView.setText("");
                String units = context.getString(R.string.videos);
                long number = row.getPlaylist().getNumElements();
                // The singular unit is used only when the count is exactly one, so 1 gives "1 "
                // plus a_video and 3 gives "3 " plus videos.
                if(number == 1) units = context.getString(R.string.a_video);
                holder.countView.setText(number+" "+units);
                holder.bindPlaylist(row.getPlaylist());
                final List<TypedEntry> items;
                items = new ArrayList<>();
                // The other branches hide these views on this holder class, so this one sets them
                // visible explicitly.
                holder.overflowButton.setVisibility(View.VISIBLE);
                holder.countView.setVisibility(View.VISIBLE);
                holder.placeholderView.setImageResource(R.drawable.play_button_placeholder_small);
                // Play all is always the first entry. A playlist keyed 3 ends up with a one-entry
                // menu; any other key gets play all, edit name and remove.
                items.add(new TypedEntry(YoutubeScopes.ItemAction.PLAY_ALL_ITEM,context.getString(R.string.play_all),R.drawable.ic_action_play));
                // the playlist with key 3 gets no edit or remove actions
                if(row.getPlaylist().getPlaylistKey()!= 3L){
                    items.add(new TypedEntry(YoutubeScopes.ItemAction.EDIT_FAVORITE_ITEM,context.getString(R.string.edit_favorite_name),R.drawable.ic_action_edit));
                    items.add(new TypedEntry(YoutubeScopes.ItemAction.REMOVE_FAVORITE_ITEM,context.getString(R.string.remove_favorite),R.drawable.ic_action_remove_gray_48));
                }
                holder.menuItems = items;
                final View anchor = holder.overflowButton;
                // The handler reads holder.menuItems when clicked, so it always pops up the list
                // built just above.
                holder.overflowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showItemMenu(position, anchor, holder.listener, holder.menuItems);
                    }
                });

                holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.listener.onVideoIndexSelected(position);
                    }
                });

                }
                break;
            case FAVORITE_SECTION_STATION:{
                holder.titleView.setText(row.getPlaylist().getPlaylistName());
                holder.subtitleView.setText("");
                String units = context.getString(R.string.stations);
                long number = row.getPlaylist().getNumElements();
                // Same singular rule as the video count, using the station strings instead.
                if(number == 1) units = context.getString(R.string.a_station);
                holder.countView.setText(number+" "+units);
                holder.bindPlaylist(row.getPlaylist());
                // Station rows offer no overflow menu; a thumbnail tap is their only action.
                holder.overflowButton.setVisibility(View.GONE);
                holder.countView.setVisibility(View.VISIBLE);
                holder.placeholderView.setImageResource(R.drawable.play_button_placeholder_small);
                holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.listener.onVideoIndexSelected(position);
                    }
                });

            }
            break;
            case FAVORITE_SECTION_DOWNLOAD:{
                holder.titleView.setText("");
                // The label goes in the subtitle while the title is cleared, and the download icon
                // replaces the play placeholder.
                holder.subtitleView.setText(row.getLabel());
                holder.overflowButton.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
                holder.placeholderView.setImageResource(R.drawable.ic_action_download);
                holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.listener.onVideoIndexSelected(position);
                    }
                });

            }
             break;
        }

    }

    /**
     * Shows only the row's label, in the shared font.
     */
    private void bindEmptyViewHolder(EmptyViewHolder holder, int position){
        holder.titleView.setTypeface(typeface);
        ListRow row = sections.get(position);
        holder.titleView.setText(row.getLabel());
    }
    private void bindHeaderViewHolder(HeaderViewHolder holder, int position){
        holder.titleView.setTypeface(typeface);
        holder.subtitleView.setTypeface(typeface);
        holder.moreView.setTypeface(typeface);
        ListRow row = sections.get(position);
        // Every header hides its subtitle.
        holder.subtitleView.setVisibility(View.GONE);
        // A positive index shows moreView with that number as text, and a click on it sends the
        // row's section to onStateChanged. An index of 0 or less hides it, so a header with index
        // 4 reads "4" and one with 0 shows no more view.
        if(row.getIndex()>0) {
            final int index = row.getIndex();
            holder.moreView.setVisibility(View.VISIBLE);
            holder.moreView.setText(String.valueOf(index));
            holder.moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.listener.onStateChanged(row.getSection());
                }
            });
        } else holder.moreView.setVisibility(View.GONE);
        holder.titleView.setText(row.getLabel());
    }
    /**
     * Sets the label and picks the icon by section, then makes the whole row report its position
     * on tap.
     */
    private void bindActionViewHolder(ActionViewHolder holder, int position){

        ListRow row = sections.get(position);
        ListRow.SectionType section = row.getSection();
        holder.titleView.setTypeface(typeface);
        holder.titleView.setText(row.getLabel());
        switch (section){
            case FAVORITE_SECTION_DOWNLOAD:
                holder.iconView.setImageResource(R.drawable.ic_action_download);
                break;
            case FAVORITE_SECTION_ADD:
                holder.iconView.setImageResource(R.drawable.add_button_small);
                break;
        }
        // Here the whole row is the tap target; video and playlist rows report a selection only
        // from the thumbnail.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.listener.onVideoIndexSelected(position);
            }
        });

    }

    /**
     * Opens a list popup anchored at the given view. On a choice, it looks up the entry by the
     * popup's index in the same list that was shown and hands the row position to the listener.
     */
    public void showItemMenu(final int position,final View anchor, final PlayerCallbacks listener,final List<TypedEntry> items) {
        PopupDialogs.showListPopup(anchor, context, items, new PopupDialogs.ItemSelectListener(){
            @Override
            public void onItemSelected(int index) {
                TypedEntry item = items.get(index);
                ListRow row = sections.get(position);
                ListRow.SectionType section = row.getSection();
                // Each action type is sent through one fixed PlayerCallbacks method, for example
                // SHARE_ITEM through onPlayStopped and PLAY_ALL_ITEM through onPlaylistChanged, so
                // the receiver tells actions apart by which method fires. A null listener, or an
                // action with no case, does nothing.
                switch (item.type){
                    case FAVORITE_ITEM:
                        if(listener!=null) listener.onPlayStarted(position);
                        break;
                    case WATCH_LATER_ITEM:
                        if(listener!=null) listener.onPlayPaused(position);
                        break;
                    case SHARE_ITEM:
                        if(listener!=null) listener.onPlayStopped(position);
                        break;
                    case REMOVE_RECENT_ITEM:
                        if(listener!=null) listener.onBufferingStarted(position);
                        break;
                    case REMOVE_WATCH_LATER_ITEM:
                        if(listener!=null) listener.onBufferingEnded(position);
                        break;
                    case PLAY_ALL_ITEM:
                        if(listener!=null) listener.onPlaylistChanged(position);
                        break;
                    case REMOVE_FAVORITE_ITEM:
                        if(listener!=null) listener.onRepeatModeChanged(position);
                        break;
                    case EDIT_FAVORITE_ITEM:
                        if(listener!=null) listener.onQueueChanged(position);
                        break;
                }

            }
        });
    }

    /**
     * Returns the live list that the adapter reads, not a copy.
     */
    public List<ListRow> getSections() {
        return sections;
    }

    public void setSections(List<ListRow> sections) {
        // Only swaps the reference; rows change on screen once the adapter is notified.
        this.sections = sections;
    }


    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal serves as the view type. buildViewHolder decodes it through the same enum,
        // so the two agree even if the SectionType constants are reordered.
        return sections.get(position).getSection().ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below rely on buildViewHolder having created the matching holder class for
        // this section's view type.
        ListRow row = sections.get(position);
        ListRow.SectionType type = row.getSection();
        switch (type){
            case WATCH_LATER_SECTION:
            case HISTORY_SECTION:
                bindVideoViewHolder((VideoViewHolder) holder, position);
                break;
            case FAVORITE_SECTION:
            case FAVORITE_SECTION_STATION:
                bindPlaylistViewHolder((PlaylistViewHolder) holder, position);
                break;
            case WATCH_LATER_SECTION_HEADER:
            case HISTORY_SECTION_HEADER:
            case FAVORITE_SECTION_HEADER:
                bindHeaderViewHolder((HeaderViewHolder) holder, position);
                break;
            case EMPTY_SECTION:
                bindEmptyViewHolder((EmptyViewHolder) holder, position);
                break;
            case FAVORITE_SECTION_DOWNLOAD:
            case FAVORITE_SECTION_ADD:
                bindActionViewHolder((ActionViewHolder)holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }
}
