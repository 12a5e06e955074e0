/*
 * Adapter that shows one fixed category title per grid cell. The static TITLES array supplies both
 * the cell count and each cell's text, and getTitleArray exposes that same array to other code.
 */
package com.lorsalia.module.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsalia.R;

/**
 * Grid of the categories. A position is the category code the lists send; 0 means all.
 */
public class KindAdapter extends BaseAdapter {
	private static final int[] TITLES = {R.string.kind_all, R.string.kind_food,
			R.string.kind_shopping, R.string.kind_leisure, R.string.kind_life, R.string.kind_hotel};
	private Context mContext;

	public KindAdapter(Context context) {
		mContext = context;
	}

	/** String resource ids of the titles, by position. */
	public static int[] getTitleArray() {
		// Returns the shared array, not a copy, so a write through it changes the titles every
		// adapter shows.
		return TITLES;
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the string resource id, boxed as an Integer, not the text.
		return TITLES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is and only a new cell is inflated; the layout's root must
		// be a TextView for the cast.
		TextView title = (TextView) convertView;
		if (title == null) {
			title = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_kind, parent, false);
		}
		title.setText(TITLES[position]);
		return title;
	}
}
