/*
 * Feeds a list of bank entries into an AdapterView, one row per entry, reusing recycled rows
 * through a ViewHolder stored in each row's tag. Each row shows the bank name and shows a marker
 * dot unless the entry's flag is "0". The entry marked isSelected gets a white background and a
 * visible indicator, while other rows get a grey background. Selection lives in the entries
 * themselves, and this adapter only reads it.
 */
package com.lorsalia.module.homepage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.module.mybankcard.BankInfoTransfer;

import java.util.List;

public class BankKindAdapter extends BaseAdapter{

	/**
	 * Held by reference, not copied, and a null list makes getCount report zero rows.
	 */
	private List<BankInfoTransfer> bankItems;//数据集
	private LayoutInflater inflater;

	public BankKindAdapter(List<BankInfoTransfer> bankInfos, Context	context) {
		//对象初始化
		this.bankItems=bankInfos;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return bankItems!= null ? bankItems.size() : 0; //返回数据集的条数
	}

	@Override
	public Object getItem(int position) {
		return bankItems.get(position); //返回一个数据项
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift whenever entries are inserted or removed.
		return position; //返回索引值
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//声明一个ViewHolder
		ViewHolder	viewHolder =null;		
		// A null convertView means no recycled row is available, so the child views are looked up
		// once and cached in the tag for later reuse.
		if (convertView ==	null) {
			convertView	=	this.inflater.inflate(	R.layout.adapter_selectbankcardmenu_bankkind_item, null);//特别注意，此处不要传入ViewGroup，否则返回的就是ViewGroup，而不是布局了
			viewHolder	=	new	ViewHolder();//初始化ViewHolder
			viewHolder.isSelected = convertView.findViewById(R.id.is_selected);
			viewHolder.bName	=	(TextView)	convertView.findViewById(R.id.bName);
			viewHolder.selectedPoint=(ImageView)convertView.findViewById(R.id.selected_point);
			convertView.setTag(viewHolder);
		}else{
			//当convertView有了缓存时，直接获取其对应的tag
			viewHolder	=	(ViewHolder)convertView.getTag();
		}

		//给View重新赋值并返回
		BankInfoTransfer bank	=	bankItems.get(position);
		viewHolder.bName.setText(bank.bankName);
		// Any flag other than "0" shows the dot, and flag must be non-null because equals is
		// called on it.
		if(bank.flag.equals("0")){
			viewHolder.selectedPoint.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.selectedPoint.setVisibility(View.VISIBLE);
		}
		// Both branches set the visibility and the background, so a recycled row never keeps the
		// previous entry's highlight.
		if (bank.isSelected){
			convertView.setBackgroundColor(Color.WHITE);
			viewHolder.isSelected.setVisibility(View.VISIBLE);
		}else{
			viewHolder.isSelected.setVisibility(View.INVISIBLE);
			convertView.setBackgroundColor(Color.parseColor("#f5f5f5"));
		}
		return convertView;
	}

	//定义ViewHolder
	private	class	ViewHolder{
		public	TextView	bName;
		public	ImageView	selectedPoint;
		public View isSelected;
	}
}
