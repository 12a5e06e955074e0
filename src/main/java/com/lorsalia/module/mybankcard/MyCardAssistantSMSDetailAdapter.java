/*
 * Lists a bank's SMS shortcuts, each row showing a title, a summary and an SMS icon. Tapping the
 * icon opens a confirmation dialog naming the target phone. Confirming opens a messaging app
 * addressed to that phone, with the summary as the prefilled text. Failures to start an app are
 * shown as a toast.
 */
package com.lorsalia.module.mybankcard;

import android.content.ActivityNotFoundException;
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

public class MyCardAssistantSMSDetailAdapter extends BaseAdapter {

	/**
	 * Held by reference; a null list counts as empty in getCount.
	 */
	private List<BankAssistantSMSInfoTransfer> bankCardItems;
	private LayoutInflater inflater;
	private Context mContext;
	private class ViewHolder {
		public TextView mTitle;
		public TextView mContent;
		public ImageView mIcon;
	}
	
	public MyCardAssistantSMSDetailAdapter(List<BankAssistantSMSInfoTransfer> bankCardInfo, Context context) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_mycard_assistant_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.mTitle);
			viewHolder.mContent	 = (TextView) convertView.findViewById(R.id.mContent);
			viewHolder.mIcon	 = (ImageView) convertView.findViewById(R.id.mIcon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BankAssistantSMSInfoTransfer info = bankCardItems.get(position);
		viewHolder.mTitle.setText(info.title);
		viewHolder.mContent.setText(info.summary);
		// The icon and its listener are reset on each bind; the listener captures this bind's
		// position.
		viewHolder.mIcon.setImageResource(R.drawable.card_assistant_icon_sms);		
		viewHolder.mIcon.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendSMS(position);
					}
				}
				
				);
		return convertView;
	}

	/**
	 * Looks up the entry by position again at tap time.
	 */
	private void sendSMS(int position) {
		// Any exception while building or showing the dialog, or a missing messaging app, becomes a
		// toast instead of a crash.
		try {
			showSMSDialog(bankCardItems.get(position).phone,bankCardItems.get(position).summary);
		} catch (Exception ex) {
			Toast.makeText(mContext, "未能启动应用.", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}


	/**
	 * The phone is shown in the message so the user sees the destination before sending.
	 */
	private void showSMSDialog(final String phone,final String summary){
		new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("将要发送短信到:"+phone)
				.setPositiveButton(R.string.str_send,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An smsto URI with ACTION_SENDTO targets messaging apps, and the
								// sms_body extra carries the prefilled text.
								Uri smsToUri = Uri.parse("smsto://"+phone);
								Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
								mIntent.putExtra("sms_body",summary);
								// Covers the case where no installed app handles the intent; the
								// dialog is dismissed either way.
								try {
									mContext.startActivity(mIntent);
								} catch (ActivityNotFoundException ex) {
									Toast.makeText(mContext, "未能启动应用.", Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.str_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel only closes the dialog and sends nothing.
								dialog.dismiss();
							}
						}).show();
	}
	
}
