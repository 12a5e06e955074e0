/*
 * Lists card types and lets the user enter six digits for the item marked isSelected. getView
 * binds each row: the selected row expands into a hidden EditText, and changeCardNumberView
 * mirrors its text into six boxes. The other rows collapse and show a mark when isClicked is set.
 * The listeners built for the selected row write isClicked and cardDistinguishNum into the list
 * item itself, and their clicks call notifyDataSetChanged so getView redraws from that state. Row
 * views are reused, so only the item objects carry state between redraws.
 */
package com.lorsalia.module.mybankcard;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的银行卡卡种列表 bank card type adapter
 * */

public class BankCardTypeAdapter extends BaseAdapter{

	/**
	 * Held as given, not copied; a null list gives zero rows.
	 */
	private List<BankCardTypeInfoTransfer> cardType;
	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	
	public BankCardTypeAdapter(List<BankCardTypeInfoTransfer> _cardType, Context context){
		this.cardType = _cardType;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cardType != null ? cardType.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return cardType.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_bankcardtype_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		BankCardTypeInfoTransfer cardInfo = cardType.get(position);
		// A recycled row still carries the watcher of the item it showed before; a selected row
		// gets its own one below.
		viewHolder.numEt.removeTextChangedListener(viewHolder.textWatcher);
		viewHolder.title.setText(cardInfo.cardName);
		viewHolder.cardLevel.setText(cardInfo.cardLevel);
		viewHolder.cardBrand.setText(cardInfo.cardBrand);
		viewHolder.cardproduct.setText(cardInfo.cardProduct);
		
		// Hidden on every bind so a reused view never keeps it; only a collapsed row with
		// isClicked set shows it again.
		viewHolder.isSavedMark.setVisibility(View.INVISIBLE);
		if (cardInfo.isSelected){
			convertView.setBackgroundColor(Color.parseColor("#f0f0f0"));
			viewHolder.title.setTextColor(Color.parseColor("#00b5ee"));
			viewHolder.input_layout.setVisibility(View.VISIBLE);
			viewHolder.input_layout_notify_icon_cancel.setVisibility(View.GONE);
			// Cleared first, so a recycled row shows no digits of the item it showed before.
			viewHolder.input_layout_notify_text.setVisibility(View.VISIBLE);
			viewHolder.numEt.setText("");
			for (TextView box : viewHolder.mNumberView) box.setText("");
			
			// New listeners on each bind capture the item at this position, so a click on a reused
			// view acts on the item it now shows.
			viewHolder.card_click_img.setOnClickListener(new MyViewOnClickListener(viewHolder, position));
			viewHolder.input_layout_notify_icon_cancel.setOnClickListener(new MyViewOnClickListener(viewHolder, position));
			
			viewHolder.card_click_img.setVisibility(View.VISIBLE);
			if (cardInfo.isClicked) {
				viewHolder.card_click_img.setBackgroundResource(R.drawable.card_img_cliecked);
				String cardNums = cardInfo.cardDistinguishNum;
				// Only a non-empty value that parses above zero is shown. For example, "000000"
				// parses to 0 and leaves the boxes blank.
				if (!StringUtil.isEmpty(cardNums) && Integer.parseInt(cardNums) > 0) {
					// No watcher is attached at this point, so setText only changes the field, and
					// the call below fills the boxes.
					viewHolder.numEt.setText(cardNums);
					changeCardNumberView(viewHolder, cardNums, cardInfo);
				}
			}else{
				viewHolder.card_click_img.setBackgroundResource(R.drawable.card_img_no_cliecked);
			}
			
			// Attached last so the setText calls above do not reach it; from here each edit of
			// numEt runs afterTextChanged.
			viewHolder.textWatcher = new MyTextWatcher(viewHolder, position);
			viewHolder.numEt.addTextChangedListener(viewHolder.textWatcher);
			viewHolder.numEt.requestFocus();
		} else {
			viewHolder.title.setTextColor(Color.parseColor("#333333"));
			convertView.setBackgroundColor(Color.WHITE);
			viewHolder.input_layout.setVisibility(View.GONE);
			viewHolder.card_click_img.setVisibility(View.GONE);
			
			if (cardInfo.isClicked) {
				viewHolder.isSavedMark.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}
	
	/**
	 * Caches one row's views. mNumberView holds the six boxes in order, so character i goes to
	 * element i; textWatcher keeps the attached watcher so the next bind can remove it.
	 */
	private class ViewHolder{
		public TextView title;
		public FrameLayout input_layout;
		public TextView cardLevel;
		public TextView cardBrand;
		public TextView cardproduct;
		public ImageView card_click_img;
		public EditText numEt;
		public ArrayList<TextView> mNumberView;
		public ImageView input_layout_notify_icon_cancel;
		public TextView input_layout_notify_text;
		public ImageView isSavedMark;
		public MyTextWatcher textWatcher;
		
		public ViewHolder(View convertView){
			title = (TextView) convertView.findViewById(R.id.card_item_name);
			cardLevel = (TextView) convertView.findViewById(R.id.cardLevel);
			cardBrand = (TextView) convertView.findViewById(R.id.cardBrand);
			cardproduct = (TextView) convertView.findViewById(R.id.cardproduct);
			
			input_layout = (FrameLayout) convertView.findViewById(R.id.input_layout);
			input_layout_notify_text = (TextView) convertView.findViewById(R.id.input_layout_notify_text);
			input_layout_notify_icon_cancel = (ImageView) convertView.findViewById(R.id.input_layout_notify_icon_cancel);
			card_click_img = (ImageView) convertView.findViewById(R.id.card_click_img);
			numEt = (EditText) convertView.findViewById(R.id.card_number_editer);
			
			mNumberView = new ArrayList<TextView>();
			isSavedMark = (ImageView) convertView.findViewById(R.id.input_finished_mark);
			mNumberView.add((TextView) convertView.findViewById(R.id.card_number_one_tv));
			mNumberView.add((TextView) convertView.findViewById(R.id.card_number_two_tv));
			mNumberView.add((TextView) convertView.findViewById(R.id.card_number_three_tv));
			mNumberView.add((TextView) convertView.findViewById(R.id.card_number_four_tv));
			mNumberView.add((TextView) convertView.findViewById(R.id.card_number_five_tv));
			mNumberView.add((TextView) convertView.findViewById(R.id.card_number_six_tv));
		}
	}
	
	/**
	 * Changes the captured item for either the checkbox image or the cancel icon, then redraws
	 * every row from item state.
	 */
	private class MyViewOnClickListener implements View.OnClickListener {
		
		private ViewHolder viewHolder;
		private BankCardTypeInfoTransfer currentInfoItem;

		public MyViewOnClickListener(ViewHolder vh, int pos) {
			this.viewHolder = vh;
			this.currentInfoItem = cardType.get(pos);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.card_click_img:
				// Turning isClicked off clears numEt, and its watcher then stores an empty
				// cardDistinguishNum through changeCardNumberView. Turning it on enters nothing;
				// the redraw shows the clicked image and restores a stored number above zero.
				currentInfoItem.isClicked = currentInfoItem.isClicked ? false : true;
				if (!currentInfoItem.isClicked) {
					viewHolder.numEt.setText("");
				}
				break;
			case R.id.input_layout_notify_icon_cancel:
				// This clear also runs the watcher, which resets isClicked and the image; the
				// lines below set the same state directly.
				viewHolder.numEt.setText("");
				viewHolder.input_layout_notify_icon_cancel.setVisibility(View.GONE);
				currentInfoItem.isClicked = false;
				viewHolder.card_click_img.setBackgroundResource(R.drawable.card_img_no_cliecked);
				break;
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Mirrors each edit into the boxes and the captured item, but only while that item is
	 * selected.
	 */
	private class MyTextWatcher implements TextWatcher{
		
		private ViewHolder viewHolder;
		private BankCardTypeInfoTransfer currentInfoItem;

		public MyTextWatcher(ViewHolder vh, int pos) {
			this.viewHolder = vh;
			this.currentInfoItem = cardType.get(pos);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (currentInfoItem.isSelected) {
				changeCardNumberView(viewHolder, s.toString(), currentInfoItem);
			}
		}
		
	}
	
	/**
	 * Box i gets character i of cardNums, or a blank past its end. The length then sets the state.
	 * Length 6 shows the cancel icon, hides the hint and leaves isClicked as it is. Length 0
	 * clears isClicked and shows the unclicked image. Any other length sets isClicked and shows
	 * the clicked image and the hint. For example "6225" gives boxes 6, 2, 2, 5, blank, blank with
	 * isClicked true. cardNums is stored whole, so getView can restore it later.
	 */
	private void changeCardNumberView(ViewHolder viewHolder, String cardNums, BankCardTypeInfoTransfer cardInfo){
		
		for (int i = 0; i < 6; i++) {
			if (i < cardNums.length()) {
				TextView tShower = viewHolder.mNumberView.get(i);
				tShower.setText(cardNums.substring(i, i+1));
			} else {
				viewHolder.mNumberView.get(i).setText("");
			}
			
			if (cardNums.length() == 6){
				viewHolder.input_layout_notify_icon_cancel.setVisibility(View.VISIBLE);
				viewHolder.input_layout_notify_text.setVisibility(View.GONE);
			}else if(cardNums.length() == 0){
				cardInfo.isClicked = false;
				viewHolder.card_click_img.setBackgroundResource(R.drawable.card_img_no_cliecked);
			}else{
				cardInfo.isClicked = true;
				viewHolder.card_click_img.setBackgroundResource(R.drawable.card_img_cliecked);
				viewHolder.input_layout_notify_icon_cancel.setVisibility(View.GONE);
				viewHolder.input_layout_notify_text.setVisibility(View.VISIBLE);
			} 
			
			cardInfo.cardDistinguishNum = cardNums;
		}
	}

}
