/*
 * Shows `PAGES` as full-screen images in a `ViewPager`, building one `ImageView` per page and
 * removing it when the pager drops that page. The start button stores false under the key returned
 * by `Tool.getAPPVersion` and opens `FrameworkActivity`.
 */
package com.lorsalia.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorsalia.R;
import com.lorsalia.util.SharedPreferencesUtil;
import com.lorsalia.util.Tool;

/**
 * First-run guide: swipeable pages and a button that marks the guide of this version as seen
 * (the preference LogoActivity reads) and opens the main screen.
 */
public class GuideActivity extends BaseActivity {
	private static final int[] PAGES = {R.drawable.guide_page1, R.drawable.guide_page2,
			R.drawable.guide_page3};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// `instantiateItem` returns the page view itself as its key object, so an identity
				// check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuideActivity.this);
				// `CENTER_CROP` fills the whole page and cuts off the edges when the picture's
				// aspect ratio differs from the screen's.
				page.setScaleType(ImageView.ScaleType.CENTER_CROP);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// `object` is the `ImageView` returned by `instantiateItem`. Removing it lets the
				// pager let go of pages that have left its range.
				container.removeView((View) object);
			}
		});
		findViewById(R.id.btn_guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The key depends on the version value, so a different version reads a different
				// entry.
				SharedPreferencesUtil.saveBoolean(Tool.getAPPVersion(GuideActivity.this), false);
				startActivity(new Intent(GuideActivity.this, FrameworkActivity.class));
				// `finish` takes the guide off the back stack, so Back from the main screen does
				// not return to it.
				finish();
			}
		});
	}
}
