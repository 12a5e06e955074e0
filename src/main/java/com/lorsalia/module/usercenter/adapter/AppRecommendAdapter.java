/*
 * Binds a list of AppInfo entries to rows showing a logo, name, description and either a download
 * button or a status text. getView reuses row views through a ViewHolder kept in the view tag and
 * sets every field on each call, so recycled rows do not keep another app's content. Installed
 * apps show a fixed label; otherwise a downloadRate entry keyed by the app's downloadId replaces
 * the download button with its text. Callers change the download texts and the list through the
 * getters and setters.
 */
package com.lorsalia.module.usercenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.R;
import com.lorsalia.module.usercenter.AppRecommendActivity.AppInfo;
import com.lorsalia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class AppRecommendAdapter extends BaseAdapter {

	private ArrayList<AppInfo> list;
	private Context mContext;
	/**
	 * Maps a downloadId to the text shown in place of the download button; an id missing from it
	 * leaves the button visible.
	 */
	private HashMap<Long, String> downloadRate = new HashMap<Long, String>();

	public AppRecommendAdapter(Context context, ArrayList<AppInfo> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		ViewHolder holder;
		// A new row is inflated only when there is no view to reuse; its child views are looked up
		// once and kept in the holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_app, null);

			holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView
					.findViewById(R.id.imageview_app_logo);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.textview_app_title);
			holder.tvDetails = (TextView) convertView
					.findViewById(R.id.textview_app_details);
			holder.ivDownload = (ImageView) convertView
					.findViewById(R.id.imageview_app_download);
			holder.tvRate = (TextView) convertView
					.findViewById(R.id.textview_app_download_rate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String icon = list.get(position).getIcon();
		String name = list.get(position).getName();
		String des = list.get(position).getDes();
		long downloadId = list.get(position).getDownloadId();
		boolean isInstalled = list.get(position).isInstalled();

		// The default logo is set directly for an empty icon, otherwise a recycled row would keep
		// the previous app's image.
		if (!TextUtils.isEmpty(icon)) {
			Glide.with(mContext)
					.load(icon)
					.placeholder(R.drawable.app_logo_default)
					.centerCrop().error(R.drawable.app_logo_default)
					.into(holder.ivLogo);
		} else {
			holder.ivLogo.setImageResource(R.drawable.app_logo_default);
		}

		if (!StringUtil.isEmpty(name)) {
			holder.tvTitle.setText(name);
		} else {
			holder.tvTitle.setText("");
		}

		if (!StringUtil.isEmpty(des)) {
			holder.tvDetails.setText(des);
		} else {
			holder.tvDetails.setText("");
		}
		
		// 先判断是否已经安装，
		if (isInstalled) {
			holder.ivDownload.setVisibility(View.GONE);
			holder.tvRate.setVisibility(View.VISIBLE);
			holder.tvRate.setText("已安装");
		} else {
			// The button is shown by default and hidden again below only when downloadRate holds
			// this app's downloadId.
			holder.tvRate.setVisibility(View.GONE);
			holder.ivDownload.setVisibility(View.VISIBLE);
			
			// 若未安装的，检测是否已经开始下载
			if (downloadRate.containsKey(downloadId)) {
				holder.ivDownload.setVisibility(View.GONE);
				holder.tvRate.setVisibility(View.VISIBLE);
				holder.tvRate.setText(downloadRate.get(downloadId));
			}
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView ivLogo;
		TextView tvTitle;
		TextView tvDetails;
		ImageView ivDownload;
		TextView tvRate;
	}

	/**
	 * Returns the adapter's own map, so entries put into it show on the next getView.
	 */
	public HashMap<Long, String> getDownloadRate() {
		return downloadRate;
	}

	public void setDownloadRate(HashMap<Long, String> rate) {
		this.downloadRate = rate;
	}
	
	public ArrayList<AppInfo> getList() {
		return list;
	}

	public void setList(ArrayList<AppInfo> list) {
		this.list = list;
	}
}
