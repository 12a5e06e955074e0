/*
 * Feeds a list of bank card types into an AdapterView, reusing rows through a ViewHolder cached in
 * each row's tag, like the bank list adapter. Each row shows the card name, and shows a marker dot
 * only when flag is exactly "1", the reverse test of the bank adapter, which hides it only for
 * "0". Every entry except the one named "全部卡种" also shows a detail block with card level, brand
 * and product. There is no selected-row highlight here.
 */
package com.lorsalia.module.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.module.mybankcard.BankCardTypeInfoTransfer;

import java.util.List;

public class CardKindAdapter extends BaseAdapter {

	/**
	 * Held by reference, and a null list yields zero rows in getCount.
	 */
	private List<BankCardTypeInfoTransfer> cardItems;//数据集
	private LayoutInflater inflater;

	public CardKindAdapter(List<BankCardTypeInfoTransfer> cardInfos, Context context) {
		//对象初始化
		this.cardItems=cardInfos;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cardItems!= null ? cardItems.size() : 0; //返回数据集的条数
	}

	@Override
	public Object getItem(int position) {
		return cardItems.get(position); //返回一个数据项
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so it is not stable across insertions or removals.
		return position; //返回索引值
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//声明一个ViewHolder
		ViewHolder	viewHolder =null;		
		// Only freshly inflated rows run the six findViewById lookups, and recycled rows get their
		// holder back from the tag.
		if (convertView ==	null) {
			convertView	=	this.inflater.inflate(	R.layout.adapter_selectbankcardmenu_bankcardkind_item, null);//特别注意，此处不要传入ViewGroup，否则返回的就是ViewGroup，而不是布局了
			viewHolder	=	new	ViewHolder();//初始化ViewHolder
			viewHolder.cName	=	(TextView)	convertView.findViewById(R.id.cName);
			viewHolder.selectedPoint=(ImageView)convertView.findViewById(R.id.selected_point);			
			viewHolder.cinfo_layout=(LinearLayout)convertView.findViewById(R.id.cinfo_layout);			
			viewHolder.cardLevel=(TextView)convertView.findViewById(R.id.cardLevel);			
			viewHolder.cardBrand=(TextView)convertView.findViewById(R.id.cardBrand);			
			viewHolder.cardproduct=(TextView)convertView.findViewById(R.id.cardproduct);	
			
			convertView.setTag(viewHolder);
		}else{
			//当convertView有了缓存时，直接获取其对应的tag
			viewHolder	=	(ViewHolder)convertView.getTag();
		}

		//给View重新赋值并返回
		BankCardTypeInfoTransfer bankCard	=	cardItems.get(position);
		viewHolder.cName.setText(bankCard.cardName);
		// Only the exact string "1" shows the dot, so "0", "2" or an empty flag all hide it.
		if(bankCard.flag.equals("1")){
			viewHolder.selectedPoint.setVisibility(View.VISIBLE);
		}else{
			viewHolder.selectedPoint.setVisibility(View.INVISIBLE);
		}
		// The entry named "全部卡种" skips the detail block; GONE rather than INVISIBLE lets the row
		// collapse to just the name.
		if(!bankCard.cardName.equals("全部卡种")){
			viewHolder.cinfo_layout.setVisibility(View.VISIBLE);
			viewHolder.cardLevel.setText(bankCard.cardLevel);
			viewHolder.cardBrand.setText(bankCard.cardBrand);
			viewHolder.cardproduct.setText(bankCard.cardProduct);
		}else{
			// The detail texts are left untouched here; a recycled row keeps old values hidden
			// until the block is shown again and they are overwritten.
			viewHolder.cinfo_layout.setVisibility(View.GONE);
		}


		return convertView;
	}

	//定义ViewHolder
	private	class	ViewHolder{
		public	TextView	cName;
		public	ImageView	selectedPoint;
		public	LinearLayout	cinfo_layout;
		public	TextView	cardLevel;
		public	TextView	cardBrand;
		public	TextView	cardproduct;
	}
}
