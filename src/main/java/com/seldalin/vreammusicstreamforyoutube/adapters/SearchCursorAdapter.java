/*
 * Binds rows of a cursor holding search suggestions and history entries to a list layout, reading
 * each row's name, rtype and _id columns. The base SimpleCursorAdapter first binds its
 * column-to-view mapping. bindView then sets the name text and typeface, picks an icon and the
 * remove button's visibility from the row type, and attaches click handlers that report to a
 * PlayerCallbacks listener.
 */
package com.seldalin.vreammusicstreamforyoutube.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldalin.vreammusicstreamforyoutube.R;
import com.seldalin.vreammusicstreamforyoutube.query.PlayerCallbacks;

public class SearchCursorAdapter extends SimpleCursorAdapter {

	private int layoutResId;
	private Context context;
	LayoutInflater inflater;

	Typeface typeface;
	PlayerCallbacks listener;

	public SearchCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, PlayerCallbacks listener) {
		super(context, layout, c, from, to);
		this.context = context;
		this.layoutResId = layout;
		this.listener = listener;
		this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/QuattrocentoSans-Regular.ttf");
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * getItem moves the adapter's cursor to position and returns it, so this reads the name column
	 * of that row.
	 */
	public String getNameAt(int position) {
		Cursor cursor = (Cursor) this.getItem(position);
		int nameColumn = cursor.getColumnIndex("name");
		return cursor.getString(nameColumn);
	}

	@Override
	public void bindView(View view, Context context, final Cursor cursor) {
		super.bindView(view, context, cursor);

		int nameIdx = cursor.getColumnIndex("name");
		int typeIdx = cursor.getColumnIndex("rtype");

		String name = cursor.getString(nameIdx);
		String type = cursor.getString(typeIdx);
		final long id = cursor.getLong(cursor
				.getColumnIndex("_id"));
		
		final TextView tv = (TextView) view.findViewById(R.id.searchTextView1);
		ImageButton removeButton = (ImageButton) view.findViewById(R.id.removeImageButton);
		// Assign values
		if (tv != null) {
			tv.setText(name);
			tv.setTypeface(typeface);
		}

		ImageView iv = (ImageView) view.findViewById(R.id.searchImageView1);
		// Only rows whose rtype equals history, ignoring case, get the history icon and a visible
		// remove button. Every other type gets the search icon, and its remove button is taken out
		// of the layout with GONE.
		if(type.equalsIgnoreCase("history"))
		{
			iv.setImageResource(R.drawable.history_button);
			removeButton.setVisibility(View.VISIBLE);
		}
		else
		{
			iv.setImageResource(R.drawable.ic_search_lyrics);
			removeButton.setVisibility(View.GONE);
		}
		
		// Listeners are set again on every bind because list rows are recycled. The remove handler
		// passes the row's _id to onTimeChanged. The row handler passes the cursor position
		// captured at bind time to onVideoIndexSelected.
		removeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				listener.onTimeChanged(id);
			}
			
		});
		
		final int selectedPosition = cursor.getPosition();
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onVideoIndexSelected(selectedPosition);
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflates with no parent, so the row's root layout params are not resolved against a
		// parent. bindView fills the row afterwards.
		return inflater.inflate(layoutResId, null);
	}
}
