/*
 * Backs a list of bank assistant phone entries, one row per BankAssistantTelInfoTransfer showing
 * its title and phone number next to a phone icon. Tapping a row's icon passes its position to
 * call, which shows a confirmation dialog. Only the dialog's positive button starts the call for
 * that entry's number.
 */
package com.lorsalia.module.mybankcard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsalia.R;

import java.util.List;

public class MyCardAssistantTelDetailAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater inflater;
	private List<BankAssistantTelInfoTransfer> bankCardItems;

	public MyCardAssistantTelDetailAdapter(List<BankAssistantTelInfoTransfer> bankCardInfo, Context context) {
		this.bankCardItems = bankCardInfo;
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return bankCardItems != null ? bankCardItems.size() : 0;
	}

	public Object getItem(int position) {
		return bankCardItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_mycard_assistant_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.mTitle);
			viewHolder.mContent = (TextView) convertView.findViewById(R.id.mContent);
			viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.mIcon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		BankAssistantTelInfoTransfer info = bankCardItems.get(position);
		viewHolder.mTitle.setText(info.title);
		viewHolder.mContent.setText(info.phone);
		viewHolder.mIcon.setImageResource(R.drawable.card_assistant_icon_phone);
		// The listener is replaced on every bind, so a recycled row dials the number at its
		// current position, not the one it was first built for.
		viewHolder.mIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				call(position);
			}
		});

		return convertView;
	}

	private void call(int position) {
		// The try covers fetching the entry and building and showing the dialog; the call intent
		// itself is started later, from the dialog button.
		try {
			showPhoneDialog(bankCardItems.get(position).phone);
		} catch (Exception e) {
			Toast.makeText(mContext, "未能启动应用.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * 确认后拨打银行小秘书电话
	 */
	private void showPhoneDialog(final String phone) {
		new AlertDialog.Builder(mContext).setTitle("提示")
				.setMessage("将要拨打电话:" + phone)
				.setPositiveButton(R.string.str_call, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// ACTION_CALL with a tel: URI places the call rather than opening the
						// dialer, so the dialog is the only confirmation before dialing.
						Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
						mContext.startActivity(intent);
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				})
				.show();
	}

	private class ViewHolder {
		public TextView mTitle;
		public TextView mContent;
		public ImageView mIcon;
	}
}
