/*
 * Supplies a grid of area names from AreaNameContants.Area_Names and highlights one selected cell.
 * The selected index is read from shared preferences at construction and replaced through
 * updateItemData, which also saves it together with the name. Callers must then call
 * notifyDataSetChanged so that getView repaints the highlight.
 */
package com.lorsalia.module.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.constant.AreaNameContants;
import com.lorsalia.util.SharedPreferencesUtil;

public class LocationAdapter extends BaseAdapter
{
	private Context context;
	private int mPosition;
	public LocationAdapter(Context context)
	{
		this.context = context;
		
		// The default -2 matches no position, so nothing is highlighted until a selection has been
		// saved.
		mPosition = SharedPreferencesUtil.readInt("area_position", -2);
	}
	
	public void updateItemData(int nowPosition, String mName)
	{
		SharedPreferencesUtil.saveInt("area_position", nowPosition);
		SharedPreferencesUtil.saveString("area_name", mName);
		mPosition = nowPosition;
	}
	
	@Override
	public int getCount()
	{
		return AreaNameContants.Area_Names.length;
	}
	
	@Override
	public Object getItem(int position)
	{
		// Returns the index itself; the name is looked up from Area_Names by that index.
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImgTextWrapper wrapper = null;
		if (convertView == null)
		{
			wrapper = new ImgTextWrapper();
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_location_item, null);
			convertView.setTag(wrapper);
		}
		else
		{
			wrapper = (ImgTextWrapper) convertView.getTag();
		}
		// Views are looked up again on every call, recycled rows included, so the holder only
		// saves allocating a new wrapper.
		wrapper.textView = (TextView) convertView.findViewById(R.id.textView1);
		wrapper.bg = (RelativeLayout) convertView.findViewById(R.id.parent);
		wrapper.textView.setText(AreaNameContants.Area_Names[position]);
		if (mPosition == position)
		{
			wrapper.bg.setBackgroundResource(R.drawable.pop_location_bg_selected);
			wrapper.textView.setTextColor(context.getResources().getColor(R.color.head_background_color));
		}
		else
		{
			wrapper.bg.setBackgroundResource(R.drawable.pop_location_bg);
			wrapper.textView.setTextColor(context.getResources().getColor(R.color.location_names_no_selected));
		}
		
		return convertView;
	}
	class ImgTextWrapper
	{
		TextView textView;
		RelativeLayout bg;
	}
}
