/*
 * Shows a list of named items as radio buttons that can be narrowed by a typed prefix. The
 * constructor keeps its own copy of the full list in sourceItems, while displayedItems is the list
 * on screen; the Filter rebuilds displayedItems from sourceItems and redraws. A row is checked
 * when its item value matches the key given at construction, ignoring case. A click reports the
 * row's position in displayedItems to the IndexListener, so the caller must read getDisplayedItems
 * to map that position back to an item.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.models.NamedItem;
import com.seldalin.vreammusicstreamforyoutube.query.IndexListener;

import java.util.ArrayList;
import java.util.List;

public class FilterableRadioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

  protected Context context;
  /**
   * Full unfiltered copy of the starting data; every filter pass starts from this list, never from
   * what is shown.
   */
  private  List<NamedItem> sourceItems = new ArrayList<NamedItem>();
  protected ArrayList<NamedItem> displayedItems = new ArrayList<NamedItem>();

  protected List<NamedItem> itemList = new ArrayList<NamedItem>();
  protected LayoutInflater inflater;
  IndexListener listener;
  String selectedKey;
  Typeface typeface;

  public FilterableRadioAdapter(Context context, ArrayList<NamedItem> data,  IndexListener listener, String key) {
    this.inflater = LayoutInflater.from(context);
    this.context = context;
    // displayedItems starts as the caller's own list object rather than a copy, and each filter
    // pass replaces it with that pass's result list.
    this.displayedItems = data;
    sourceItems.addAll(data);
    this.listener = listener;
    selectedKey = key;
      typeface =
              Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
  }

  /**
   * Returns the list now shown, which after filtering is the filtered list; the positions reported
   * on click index into this list, not into sourceItems.
   */
  public ArrayList<NamedItem> getDisplayedItems() {
    return displayedItems;
  }

  /**
   * Case-insensitive prefix match: the caller lowercases the pattern and each name is lowercased
   * here, so "ro" keeps "Rock" but drops "Hard Rock". Matches keep their order from sourceItems.
   */
  protected List<NamedItem> filterItems(String pattern) {
    List<NamedItem> filteredItems = new ArrayList<NamedItem>();

    for (NamedItem item : sourceItems) {
      if (item.getName().toLowerCase().startsWith(pattern))
        filteredItems.add(item);
    }
    return filteredItems;
  }

  @Override
  public Filter getFilter() {
    return new Filter() {

      @SuppressWarnings("unchecked")
      @Override
      protected void publishResults(CharSequence constraint,
                                    Filter.FilterResults results) {
        // Runs on the UI thread after performFiltering; the cast holds because both result paths
        // produce an ArrayList.
        displayedItems = (ArrayList<NamedItem>) results.values;
        notifyDataSetChanged();
      }

      @Override
      protected Filter.FilterResults performFiltering(
          CharSequence constraint) {

        List<NamedItem> filteredItems;

        // An empty constraint restores the whole list by handing back sourceItems itself, so
        // displayedItems then refers to that same list object.
        if (constraint.length() == 0) {
          filteredItems = sourceItems;
        } else {
          filteredItems = filterItems(constraint.toString().toLowerCase());
        }

        FilterResults filterResults = new FilterResults();
        filterResults.values = filteredItems;
        return filterResults;
      }
    };
  }

  @Override
    public int getItemCount() {
        return displayedItems.size();
    }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      final int pos = position;
      RadioViewHolder viewHolder = (RadioViewHolder) holder;
      NamedItem item = displayedItems.get(position);
      viewHolder.radioButton.setTypeface(typeface);
    viewHolder.radioButton.setText(item.getName());
    // The key is compared with the item's value, not its name; both branches set the check state
    // so a recycled row does not keep an old check.
    if(item.getValue().equalsIgnoreCase(selectedKey)){
      viewHolder.radioButton.setChecked(true);
    }
      else{
      viewHolder.radioButton.setChecked(false);
    }
    viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // pos is the position in displayedItems at the time this row was bound.
        listener.onIndexChanged(pos);}
      });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // inflate the item Layout
      LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
      View v = layoutInflater.inflate(R.layout.fav_dialog_item, parent, false);
      return new RadioViewHolder(context, v); // pass the view to View Holder
  }

    class RadioViewHolder extends RecyclerView.ViewHolder {
        public RadioButton radioButton;
        Context context;

        public RadioViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            radioButton = (RadioButton) itemView.findViewById(R.id.defaultRadioButton);
        }
    }
}
