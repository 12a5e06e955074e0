/*
 * Pager adapter that makes one ImageView per banner entry and loads the entry's picture into it
 * with Glide. It returns the view itself as the page key, and every page is dropped and rebuilt on
 * a data change.
 */
package com.lorsalia.module.homepage.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorsalia.module.homepage.model.EventTopPicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages of the home list's header, one image per EventTopPicInfo.
 */
public class TopPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<EventTopPicInfo> mImages = new ArrayList<EventTopPicInfo>();

	public TopPagerAdapter(Context context) {
		mContext = context;
	}

	public void setImages(List<EventTopPicInfo> images) {
		// Stores the caller's list as is. Call notifyDataSetChanged afterwards so the pager reads
		// the new count.
		mImages = images;
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, since instantiateItem returns the view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fresh view every time; pages are not recycled, and destroyItem only removes them from
		// the container.
		ImageView image = new ImageView(mContext);
		Glide.with(mContext).load(mImages.get(position).getPicture()).centerCrop().into(image);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** New banners replace every page on notifyDataSetChanged. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
