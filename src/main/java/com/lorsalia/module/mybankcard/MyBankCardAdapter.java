/*
 * Binds a list of bank-card entries to list rows, reusing inflated rows through a holder kept in
 * each row's tag. Each row shows the bank name, card name and a Glide-loaded logo. The level,
 * brand and product block appears only when the card name is not the fixed all-card-types label.
 */
package com.lorsalia.module.mybankcard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.R;

import java.util.List;

class MyBankCardAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes made by its owner show after notifyDataSetChanged; may be
	 * null, which getCount treats as an empty list.
	 */
	private List<BankCardInfo> bankCardItems;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Caches child view lookups for one inflated row so a recycled row skips findViewById on every
	 * bind.
	 */
	private class ViewHolder {
		public TextView bName;
		public TextView cType;
		public TextView cardLevel;
		public TextView cardBrand;
		public TextView cardproduct;
		public RelativeLayout cinfo_layout;
		public ImageView bLogo;
	}
	
	public MyBankCardAdapter(List<BankCardInfo> bankCardInfo, Context context) {
		this.bankCardItems = bankCardInfo;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return (bankCardItems != null) ? bankCardItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bankCardItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a new row is inflated and searched; a recycled row already carries its holder in
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_mybankcard_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.bName = (TextView) convertView.findViewById(R.id.bName);
			viewHolder.cType = (TextView) convertView.findViewById(R.id.cType);
			viewHolder.bLogo	 = (ImageView) convertView.findViewById(R.id.bLogo);
			viewHolder.cinfo_layout = (RelativeLayout)convertView.findViewById(R.id.cinfo_layout);
			viewHolder.cardLevel = (TextView)convertView.findViewById(R.id.cardLevel);
			viewHolder.cardBrand = (TextView)convertView.findViewById(R.id.cardBrand);
			viewHolder.cardproduct = (TextView)convertView.findViewById(R.id.cardproduct);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BankCardInfo info = bankCardItems.get(position);
		viewHolder.bName.setText(info.bankInfo.bankName);
		viewHolder.cType.setText(info.cardInfo.cardName);
		// The all-card-types entry hides the detail block, and other rows must set it VISIBLE
		// again because a recycled row may have been hidden earlier.
		if ( !info.cardInfo.cardName.equals("全部卡种") ){
			viewHolder.cinfo_layout.setVisibility(View.VISIBLE);
			viewHolder.cardLevel.setText(info.cardInfo.cardLevel);
			viewHolder.cardBrand.setText(info.cardInfo.cardBrand);
			viewHolder.cardproduct.setText(info.cardInfo.cardProduct);
		}else{
			viewHolder.cinfo_layout.setVisibility(View.GONE);
		}
		// Glide loads asynchronously; loading into the recycled ImageView replaces any load still
		// pending from that view's previous row.
		Glide.with(mContext).load(info.bankInfo.bankLogo).fitCenter().into(viewHolder.bLogo);
		convertView.setBackgroundColor(Color.WHITE);
		return convertView;
	}

}
