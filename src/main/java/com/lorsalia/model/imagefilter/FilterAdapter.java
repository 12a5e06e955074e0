/*
 * Binds FilterEntity rows into grid items that show an icon, a title and an edge marker. The
 * marker is visible only on the item at the current index. The list passed in is kept by
 * reference, so the owner's later changes appear after the next notify. ImageFilterGridView calls
 * changeViewStatus on each tap to move the marker.
 */
package com.lorsalia.model.imagefilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.R;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

	private List<FilterEntity> mImageFilters;
	private Context mContext;
	/**
	 * Starts at 0, so the first entry shows its edge before any tap.
	 */
	private int mCurFilterIndex=0;

	public FilterAdapter(Context mContext, List<FilterEntity> mImageFilters) {
		super();
		this.mContext = mContext;
		this.mImageFilters = mImageFilters;
	}

	@Override
	public int getCount() {
		return mImageFilters.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageFilters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row inflates the layout once and caches its child views in the tag; a recycled row
		// reuses that holder.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_filter_item, parent, false);
			viewHolder.mEdge = (ImageView) convertView
					.findViewById(R.id.filter_icon_edge);
			viewHolder.mIcon = (ImageView) convertView
					.findViewById(R.id.filter_icon_image);
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.filter_text);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FilterEntity entity = mImageFilters.get(position);
		viewHolder.mIcon.setImageResource(entity.mIconResID);
		viewHolder.mTitle.setText(entity.mName);
		
		// Both branches are needed because a recycled row still carries the previous row's
		// visibility. INVISIBLE keeps the edge's space in the layout.
		if(position==mCurFilterIndex){
			viewHolder.mEdge.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mEdge.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Expects a position inside the list. notifyDataSetChanged rebinds every visible row, which
	 * hides the old edge and shows the new one.
	 */
	public void changeViewStatus(int position){
		if(mCurFilterIndex!=position){
			mCurFilterIndex = position;
		}
		notifyDataSetChanged();
	}
}
