/*
 * Binds the card list in the same way as the plain card list, and adds a selection indicator and a
 * click handler to each row. Tapping a row flips the selection flag on that card object in the
 * shared list and refreshes. The indicator image then follows the flag on the next bind.
 * MyBankCardEditActivity later reads the same flags to build its delete request.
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

class MyBankCardEditAdapter extends BaseAdapter {

	private List<BankCardInfo> bankCardItems;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Same lookups as the plain card row, plus the selection indicator image.
	 */
	private class ViewHolder {
		public TextView bName;
		public TextView cType;
		public TextView cardLevel;
		public TextView cardBrand;
		public TextView cardproduct;
		public RelativeLayout cinfo_layout;
		public ImageView bLogo;
		public ImageView bSelect;
	}
	

	public MyBankCardEditAdapter(List<BankCardInfo> bankCardInfo, Context context) {
		this.bankCardItems = bankCardInfo;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (bankCardItems != null) ? bankCardItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bankCardItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_edit_mybankcard_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.bName = (TextView) convertView.findViewById(R.id.bName);
			viewHolder.cType = (TextView) convertView.findViewById(R.id.cType);
			viewHolder.bLogo	 = (ImageView) convertView.findViewById(R.id.bLogo);
			viewHolder.cinfo_layout = (RelativeLayout)convertView.findViewById(R.id.cinfo_layout);
			viewHolder.cardLevel = (TextView)convertView.findViewById(R.id.cardLevel);
			viewHolder.cardBrand = (TextView)convertView.findViewById(R.id.cardBrand);
			viewHolder.cardproduct = (TextView)convertView.findViewById(R.id.cardproduct);
			viewHolder.bSelect = (ImageView)convertView.findViewById(R.id.card_click_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BankCardInfo info = bankCardItems.get(position);
		viewHolder.bName.setText(info.bankInfo.bankName);
		viewHolder.cType.setText(info.cardInfo.cardName);
		// The all-card-types entry hides the detail block; other rows reset it to VISIBLE because
		// a recycled row may have been hidden.
		if ( !info.cardInfo.cardName.equals("全部卡种") ){
			viewHolder.cinfo_layout.setVisibility(View.VISIBLE);
			viewHolder.cardLevel.setText(info.cardInfo.cardLevel);
			viewHolder.cardBrand.setText(info.cardInfo.cardBrand);
			viewHolder.cardproduct.setText(info.cardInfo.cardProduct);
		}else{
			viewHolder.cinfo_layout.setVisibility(View.GONE);
		}
		Glide.with(mContext).load(info.bankInfo.bankLogo).fitCenter().into(viewHolder.bLogo);
		// Both branches set an image, so a recycled row never keeps the previous card's selection
		// state.
		if (info.cardInfo.isSelected){
			viewHolder.bSelect.setImageResource(R.drawable.delete_check_selected);
		}else{
			viewHolder.bSelect.setImageResource(R.drawable.delete_check_unselected);
		}
		// A new listener is attached on each bind, replacing the one left from the row's previous
		// position.
		convertView.setOnClickListener(new MyViewOnClickListener(viewHolder,position));
		convertView.setBackgroundColor(Color.WHITE);
		return convertView;
	}
	
	
	/**
	 * Captures the card object at bind time rather than the position, so a tap toggles the card
	 * that was shown in the row.
	 */
	private class MyViewOnClickListener implements View.OnClickListener{
		private BankCardInfo currentInfoItem;
		/**
		 * The holder argument is unused; only the position is read, once, at construction.
		 */
		public MyViewOnClickListener(ViewHolder vh, int pos){
			this.currentInfoItem = bankCardItems.get(pos);			
		}
		
		@Override
		public void onClick(View v) {
			    // Toggles the flag and then refreshes, and getView redraws the indicator from the
			    // new value. For example, an unselected card tapped twice ends up unselected.
			    currentInfoItem.cardInfo.isSelected = ! currentInfoItem.cardInfo.isSelected;
			    notifyDataSetChanged();
		}
		
	}

}
