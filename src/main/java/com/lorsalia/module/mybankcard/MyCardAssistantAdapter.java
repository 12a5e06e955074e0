/*
 * Shows each bank of the assistant list as a row with its name and a Glide-loaded logo, reusing
 * row views through a holder stored in the tag.
 */
package com.lorsalia.module.mybankcard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.R;

import java.util.List;

public class MyCardAssistantAdapter extends BaseAdapter {

	/**
	 * Held by reference; a null list counts as empty in getCount.
	 */
	private List<BankInfoTransfer> bankItems;
	private LayoutInflater inflater;
	private Context mContext;
	private class ViewHolder {
		public TextView bName;
		public ImageView bLogo;
	}
	
	public MyCardAssistantAdapter(List<BankInfoTransfer> bankInfos, Context context) {
		this.bankItems = bankInfos;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (bankItems != null) ? bankItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bankItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions and do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row is inflated and searched; a recycled row reuses the holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_mycard_assistant_item, null);
			viewHolder = new ViewHolder();
			viewHolder.bName = (TextView) convertView.findViewById(R.id.bName);
			viewHolder.bLogo	 = (ImageView) convertView.findViewById(R.id.bLogo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BankInfoTransfer info = bankItems.get(position);
		viewHolder.bName.setText(info.bankName);
		// Asynchronous load; loading into a recycled ImageView replaces any load still pending for
		// it.
		Glide.with(mContext).load(info.bankLogo).fitCenter().into(viewHolder.bLogo);
		convertView.setBackgroundColor(Color.WHITE);
		return convertView;
	}

}
