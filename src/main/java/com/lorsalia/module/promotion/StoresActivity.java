/*
 * Lists the stores matching a brand, activity, store, city and district taken from the launching
 * intent, fetching pages of 20 with the id of the last shown store as the cursor. A
 * pull-to-refresh resets the cursor and replaces the list. Reaching the end of the list calls
 * onLoadMore, which appends the next page. mModeIsLoadMore records which of the two started the
 * pending request, so the response knows whether to replace or append, and mLastStoreId carries
 * the cursor between requests.
 */
package com.lorsalia.module.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.lorsalia.R;
import com.lorsalia.connect.GsonRequest;
import com.lorsalia.connect.VolleyErrorListener;
import com.lorsalia.connect.VolleyUtil;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoresActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeStoresRecyclerView.OnLoadMoreListener {

	private String mBrandId, mActivityId, mStoreId, mCity, mDistrict;
	private SwipeStoresRecyclerView mRvStore;
	private List<SellerInfo> mStoreList = new ArrayList<>();
	private StoreAdapter mStoresAdapter;
	/**
	 * Set by onLoadMore and onRefresh just before each request and read when its response arrives.
	 */
	private boolean mModeIsLoadMore;
	/**
	 * Cursor for the next page; empty asks for the first page.
	 */
	private String mLastStoreId = "";
	private Toolbar mToolbar;
	private TextView mToolbarTitle, mTvCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_stores);
		Intent intent = getIntent();
		mBrandId = intent.getStringExtra("brandId");
		mActivityId = intent.getStringExtra("activityId");
		mStoreId = intent.getStringExtra("storeId");
		mCity = intent.getStringExtra("city");
		mDistrict = intent.getStringExtra("district");
		initView();
		// Posted so the spinner is turned on after the view is laid out; the first request below
		// starts without waiting for it.
		mRvStore.post(new Runnable() {
			@Override
			public void run() {
				mRvStore.setRefreshing(true);
			}
		});
		setData(mLastStoreId);
	}

	private void initView() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
		mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbarTitle.setText(R.string.str_seller_store);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 显示返回键
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTvCount = (TextView) findViewById(R.id.tv_store_count);
		
		mRvStore = (SwipeStoresRecyclerView) findViewById(R.id.rv_store);
		mStoresAdapter = new StoreAdapter(this, mStoreList);
		mRvStore.setAdapter(mStoresAdapter);
		mRvStore.setOnRefreshListener(this);
		mRvStore.setOnLoadMoreListener(this);
	}

	private void setData(String lastStoreId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lastStoreId", lastStoreId);
		map.put("pageSize", "20");
		map.put("brandId", mBrandId);
		map.put("activityId", mActivityId);
		map.put("storeId", mStoreId);
		map.put("lon", SharedPreferencesUtil.readString("longitude", "0"));
		// The position comes from saved preferences and falls back to "0" for both values when
		// none is stored.
		map.put("lat", SharedPreferencesUtil.readString("latitude", "0"));
		map.put("city", mCity);
		map.put("district", mDistrict);

		GsonRequest<StoresInfo> request = new GsonRequest<StoresInfo>(Request.Method.GET,
				"http://api.stores.example/credit/store/suitableStores.htm", map,
				StoresInfo.class, new Response.Listener<StoresInfo>() {
					@Override
					public void onResponse(StoresInfo response) {
						// setRefreshing(false) also hides the load-more footer, so one call stops
						// both indicators.
						mRvStore.setRefreshing(false);
						if (response != null && "200".equals(response.getCode())) {
							if (response.getContent() != null) {
								List<SellerInfo> list = response.getContent().getItemList();
								if (list != null && list.size() > 0) {
									// A non-empty page lets paging continue. After an empty
									// load-more page, mHasMore stays false (the scroll view
									// cleared it when asking), so the next scroll to the end shows
									// the empty text.
									mRvStore.setHasMore(true);
									fillData(response.getContent());
								} else if (!mModeIsLoadMore) {
									// An empty refresh empties the list, as its cursor was reset.
									mStoreList.clear();
									mStoresAdapter.notifyDataSetChanged();
								}
							}
						} else if (response != null && !"200".equals(response.getCode())) {
							// A code other than 200 shows the server's message; a null response
							// only stops the spinner.
							Snackbar.make(mRvStore, response.getMessage(), Snackbar.LENGTH_SHORT).show();
						}
					}
				}, new VolleyErrorListener(true, new VolleyErrorListener.OnErrRespListener() {
					@Override
					public void onErrorResponsed(String errorMsg) {
						// On a network error the spinner stops and the current list is kept.
						mRvStore.setRefreshing(false);
					}
				}));
		VolleyUtil.addToRequestQueue(request);
	}

	public void fillData(StoresInfo.Content content) {
		if (content != null) {
			StringBuilder strCount = new StringBuilder();
			strCount.append(getString(R.string.str_total)).append(content.getStoreCount())
					.append(getString(R.string.str_store_count)).append(getString(R.string.str_store_title));
			mTvCount.setText(strCount.toString());
			if (!mModeIsLoadMore) {
				// A refresh adopts the response's own list object as mStoreList, which is why
				// setList hands it to the adapter again below.
				mStoreList = content.getItemList();
			} else {
				mStoreList.addAll(content.getItemList());
			}
			if (mStoreList != null && mStoreList.size() > 0) {
				// The last held store becomes the cursor; after two pages of 20, it is the id of
				// the 40th store.
				mLastStoreId = mStoreList.get(mStoreList.size() - 1).getStoreId();
				mStoresAdapter.setList(mStoreList);
				mStoresAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLoadMore() {
		mModeIsLoadMore = true;
		setData(mLastStoreId);
	}

	@Override
	public void onRefresh() {
		mModeIsLoadMore = false;
		mLastStoreId = "";
		setData(mLastStoreId);
	}
}
