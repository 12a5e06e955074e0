/*
 * Shows the detail page of a brand or, when the "tag" extra is 1, of a store, loaded from a
 * backend GET request and drawn from the returned SellerInfo. onCreate reads the extras, initView
 * wires the views and the store-mode layout, then setData queues the request; its listener passes
 * the content to fillData and stops the swipe spinner, and pull-to-refresh repeats setData.
 * fillData keeps the last SellerInfo and the brand ID it carries, which the map, store list, phone
 * and praise clicks read later. Praise state lives in mPraiseStat, set from the response and
 * switched to "N" after a successful praise POST.
 */
package com.lorsalia.module.promotion;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.lorsalia.R;
import com.lorsalia.connect.GsonRequest;
import com.lorsalia.connect.VolleyErrorListener;
import com.lorsalia.connect.VolleyUtil;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.location.ShopLocationActivity;
import com.lorsalia.model.UsualRespInfo;
import com.lorsalia.module.login.LoginActivity;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.view.NoScrollGridView;
import com.lorsalia.view.NoScrollListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class SellerDetailActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	protected static final String TAG = SellerDetailActivity.class.getSimpleName();
	private SwipeRefreshLayout mSwipeLayout;
	private NestedScrollView mSvSeller;
	private ViewGroup mLayoutSeller;
	// 活动详情
	private ImageView mIvPicture;
	private TextView mTvSellerTitle, mTvSellerAddress, mTvSellerDistance, mTvSellerCount;
	private ImageButton mBtPhone;
	private LinearLayout mLayoutAddress, mLayoutStore, mLayoutIntro, mLayoutPic;
	private TextView mTvTitleStore, mTvSellerIntro;
	private NoScrollGridView mGvPic;
	/**
	 * Null until fillData runs, so the picture adapter is built with a null list and gets its data
	 * later through setList.
	 */
	private List<PictureInfo> mPics;
	private PicAdapter mPicAdapter;
	private NoScrollListView mLvPromotion;
	private PromotionAdapter mPromotionAdapter;
	private List<SellerInfo.Promotion> mPromotionList;
	private FloatingActionButton mFabPraised;

	/**
	 * Null until a load succeeds; the address click and showPhoneDialog check it before use, and
	 * getDesc relies on that check.
	 */
	private SellerInfo mSellerInfo;
	private Toolbar mToolbar;
	private TextView mToolbarTitle;
	private ImageButton mBtClose;

	/**
	 * 0 means brand mode and 1 means store mode; it picks the endpoint, the title field, the
	 * praise type and the layout. Any other value uses the brand endpoint and leaves the title
	 * empty.
	 */
	private int mTag;
	/**
	 * mDistince is shown as given, next to the address; mCity and mDistrict are only forwarded to
	 * StoresActivity.
	 */
	private String mDistince, mCity, mDistrict;
	/**
	 * mBrandId starts from the extra but fillData replaces it with the brand ID in the response.
	 */
	private String mBrandId, mStoreId, mActivityId;
	/**
	 * Only read in store mode, where true hides the other-stores row.
	 */
	private boolean mHideOther;
	// 点赞状态，Y代表可点赞
	private String mPraiseStat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_seller_detail);
		Intent intent = getIntent();
		mTag = intent.getIntExtra("tag", 0);
		mBrandId = intent.getStringExtra("brandId");
		mStoreId = intent.getStringExtra("storeId");
		mActivityId = intent.getStringExtra("activityId");
		mDistince = intent.getStringExtra("distince");
		mHideOther = intent.getBooleanExtra("hideOther", false);

		mCity = intent.getStringExtra("city");
		mDistrict = intent.getStringExtra("district");
		initView();
		// The view setup must come first, because setRefreshing and setData use mSwipeLayout and
		// the views it finds.
		setRefreshing(true);
		setData();
	}

	/**
	 * UI初始化
	 */
	private void initView() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
		mBtClose = (ImageButton) findViewById(R.id.bt_close);
		// The close button opens FrameworkActivity (see onClick) and stays visible in both modes.
		mBtClose.setVisibility(View.VISIBLE);
		mBtClose.setOnClickListener(this);
		mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		mToolbarTitle.setText(R.string.str_seller_title);
		setSupportActionBar(mToolbar);
		// Get a support ActionBar corresponding to this toolbar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mLayoutSeller = (ViewGroup) findViewById(R.id.layout_seller);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe);
		mSwipeLayout.setColorSchemeResources(R.color.col_theme, android.R.color.holo_green_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light);
		mSwipeLayout.setOnRefreshListener(this);
		mSvSeller = (NestedScrollView) findViewById(R.id.sv_seller);
		// 活动详情
		mIvPicture = (ImageView) findViewById(R.id.iv_pic);
		mTvSellerTitle = (TextView) findViewById(R.id.tv_title);
		mBtPhone = (ImageButton) findViewById(R.id.bt_phone);
		mBtPhone.setOnClickListener(this);
		mLayoutAddress = (LinearLayout) findViewById(R.id.layout_address);
		mTvSellerAddress = (TextView) findViewById(R.id.tv_seller_address);
		mTvSellerDistance = (TextView) findViewById(R.id.tv_seller_distance);
		mLayoutStore = (LinearLayout) findViewById(R.id.layout_store);
		mTvTitleStore = (TextView) findViewById(R.id.tv_title_store);
		mTvSellerCount = (TextView) findViewById(R.id.tv_seller_store_count);
		mLayoutIntro = (LinearLayout) findViewById(R.id.layout_seller_intro);
		mTvSellerIntro = (TextView) findViewById(R.id.tv_seller_intro);
		mLayoutPic = (LinearLayout) findViewById(R.id.layout_pic);
		mGvPic = (NoScrollGridView) findViewById(R.id.gv_pic);
		// mPics is still null here; the list arrives in fillData.
		mPicAdapter = new PicAdapter(this, mPics, 3);
		mGvPic.setAdapter(mPicAdapter);
		mLvPromotion = (NoScrollListView) findViewById(R.id.lv_promotion);
		mPromotionAdapter = new PromotionAdapter(this, mPromotionList);
		mLvPromotion.setAdapter(mPromotionAdapter);

		mFabPraised = (FloatingActionButton) findViewById(R.id.fab_praise);
		// It stays invisible until fillData calls setPraisedEnable, and an invisible view takes no
		// clicks, so praising needs a loaded page.
		mFabPraised.setVisibility(View.INVISIBLE);
		mFabPraised.setOnClickListener(this);

		// tag为1时显示门店详情
		if (mTag == 1) {
			mToolbarTitle.setText(R.string.str_store_title);
			mTvTitleStore.setText(R.string.str_other_store);
			mLayoutAddress.setVisibility(View.VISIBLE);
			mLayoutIntro.setVisibility(View.GONE);
			mLayoutPic.setVisibility(View.GONE);
			mLayoutAddress.setOnClickListener(this);
			if (mHideOther) {
				mLayoutStore.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		// brandId and activityId are sent in both modes; store mode switches to the store endpoint
		// and also sends storeId.
		Map<String, String> map = new HashMap<>();
		String url = "http://backend.example/credit/brand/findBrandById.htm";
		map.put("brandId", mBrandId);
		if (mTag == 1) {
			url = "http://backend.example/credit/store/getStoreByStoreId.htm";
			map.put("storeId", mStoreId);
		}
		map.put("activityId", mActivityId);
		GsonRequest<SellerDetailInfo> request = new GsonRequest<>(Request.Method.GET, url, map,
				SellerDetailInfo.class, new Response.Listener<SellerDetailInfo>() {
					@Override
					public void onResponse(SellerDetailInfo response) {
						// Success means the response code equals the string "200"; otherwise a
						// snackbar shows the toolbar title plus the no-data text.
						if (response != null && "200".equals(response.getCode())) {
							fillData(response.getContent());
						} else {
							Snackbar.make(mLayoutSeller, mToolbarTitle.getText()+getString(R.string.str_no_data),Snackbar.LENGTH_SHORT).show();
						}
						// The spinner is stopped on both outcomes here, and the error listener
						// stops it on network failure, so it never stays spinning after a reply.
						setRefreshing(false);
					}
				}, new VolleyErrorListener(true, new VolleyErrorListener.OnErrRespListener() {
					@Override
					public void onErrorResponsed(String msg) {
						setRefreshing(false);
					}
				}));
		VolleyUtil.addToRequestQueue(request);
	}

	/** 填充数据 */
	private void fillData(SellerInfo sellerInfo) {
		// Null content returns without a message; the caller still stops the spinner.
		if (sellerInfo == null) {
			return;
		}
		mSellerInfo = sellerInfo;
		// After this, the store list and brand-mode praise use the brand ID from the server, not
		// the one passed in.
		mBrandId = sellerInfo.getBrandId();// 获取到品牌之后需要重置品牌ID
		// With both IDs empty only the snackbar is shown and no views change, though mSellerInfo
		// has already been replaced.
		if (TextUtils.isEmpty(mBrandId) && TextUtils.isEmpty(mStoreId)) {
			Snackbar.make(mLayoutSeller, mToolbarTitle.getText()+getString(R.string.str_no_data),Snackbar.LENGTH_SHORT).show();
		} else {
			// 点赞状态
			mPraiseStat = sellerInfo.getPraised();
			// 如果后台返回状态可点赞
			if (!TextUtils.isEmpty(sellerInfo.getPraised()) && praiseEnable()) {
				setPraisedEnable(true);
			} else {
				setPraisedEnable(false);
			}

			// 活动详情
			if (!TextUtils.isEmpty(sellerInfo.getLogo())) {
				// The application context is used for Glide; the default icon shows if the load
				// fails or there is no logo.
				Glide.with(this.getApplicationContext()).load(sellerInfo.getLogo())
						.error(R.drawable.default_icon).centerCrop().into(mIvPicture);
			} else {
				mIvPicture.setImageResource(R.drawable.default_icon);
			}
			// The title is also given to the picture adapter below, and stays empty when mTag is
			// neither 0 nor 1.
			String title = "";
			// 品牌
			if (mTag == 0) {
				title = sellerInfo.getBrandName();
			} else if (mTag == 1) {
				title = sellerInfo.getStoreName();
			}
			mTvSellerTitle.setText(title);

			// 商圈所在位置
			if (!TextUtils.isEmpty(sellerInfo.getAddress())) {
				mLayoutAddress.setVisibility(View.VISIBLE);
				mTvSellerAddress.setText(sellerInfo.getAddress());
				mTvSellerDistance.setText(mDistince);
			} else {
				mLayoutAddress.setVisibility(View.GONE);
			}
			// 判断电话是否存在
			if (sellerInfo.getTels() != null && sellerInfo.getTels().size() > 0) {
				mBtPhone.setVisibility(View.VISIBLE);
			} else {
				mBtPhone.setVisibility(View.GONE);
			}
			// The store count arrives as a string, e.g. "5" gives "5" plus the store-count suffix.
			// When it is empty the row reads "0" plus the suffix and its click listener is
			// removed, so the store list cannot be opened.
			if (!TextUtils.isEmpty(sellerInfo.getStores())) {
				StringBuilder strStoreCount = new StringBuilder();
				strStoreCount.append(sellerInfo.getStores()).append(getString(R.string.str_store_count));
				mTvSellerCount.setText(strStoreCount.toString());
				mLayoutStore.setOnClickListener(this);
			} else {
				mTvSellerCount.setText("0"+getString(R.string.str_store_count));
				mLayoutStore.setOnClickListener(null);
			}
			// 品牌详情
			if (!TextUtils.isEmpty(sellerInfo.getBrandDesc())) {
				mTvSellerIntro.setText(sellerInfo.getBrandDesc());
				mLayoutIntro.setVisibility(View.VISIBLE);
			} else {
				mLayoutIntro.setVisibility(View.GONE);
			}
			// 图片
			mPics = sellerInfo.getPics();
			if (mPics != null && mPics.size() > 0) {
				mLayoutPic.setVisibility(View.VISIBLE);
				mPicAdapter.setTitle(title);
				mPicAdapter.setList(mPics);
				mPicAdapter.notifyDataSetChanged();
			} else {
				mLayoutPic.setVisibility(View.GONE);
			}
			// 商户优惠
			mPromotionList = sellerInfo.getActivitys();
			// The list is passed as received, even when null.
			mPromotionAdapter.setList(mPromotionList);
			mPromotionAdapter.notifyDataSetChanged();
			// 让滚动条跳转至顶部
			mSvSeller.smoothScrollTo(0, 0);
		}
	}

	// 判断是否可以点赞
	private boolean praiseEnable() {
		// Reads mPraiseStat, so it tracks both the loaded value and the "N" set after a successful
		// praise.
		return "Y".equals(mPraiseStat);
	}

	// 选择是否点赞
	private void setPraisedEnable(boolean enable) {
		// Both branches make the button visible; enable picks the active or the pressed icon and
		// tint.
		mFabPraised.setVisibility(View.VISIBLE);
		if (enable) {
			mFabPraised.setImageResource(R.drawable.ic_praise);
			ColorStateList tint = getResources().getColorStateList(R.color.color_bg_praise);
			mFabPraised.setBackgroundTintList(tint);
		} else {
			mFabPraised.setImageResource(R.drawable.ic_praise_down);
			ColorStateList tint = getResources().getColorStateList(R.color.color_bg_praise_down);
			mFabPraised.setBackgroundTintList(tint);
		}
	}

	/** 处理电话字段 */
	private Spannable getStrTel(List<SellerInfo.Tel> tels, String space) {
		// Joins the numbers with space between them, each wrapped in a tel: URLSpan, e.g. "123"
		// and "456" with " / " give "123 / 456". A null list gives an empty result. getDesc
		// appends it to a StringBuilder, which keeps only the characters.
		SpannableStringBuilder spanTel = new SpannableStringBuilder();
		if (tels != null) {
			for (int i = 0; i < tels.size(); i++) {
				SpannableStringBuilder tel = new SpannableStringBuilder(tels.get(i).getTel());
				tel.setSpan(new URLSpan("tel:" + tel), 0, tel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanTel.append(tel);
				if (i != (tels.size() - 1)) {
					spanTel.append(space);
				}
			}
			return spanTel;
		}
		return spanTel;
	}

	/**
	 * Returns true without inflating items, so only the home arrow is in the toolbar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:// 返回箭头
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Needs loaded data. Latitude and longitude arrive as strings, e.g. "31.2" becomes
			// 31.2. Any parse failure, including a null value, leaves the switch before
			// startActivity, so the map does not open.
			case R.id.layout_address:
				// 门店位置
				if (mSellerInfo == null) {
					break;
				}
				Intent mapIntent = new Intent(this, ShopLocationActivity.class);
				// The map screen gets the shown title and the text built by getDesc.
				mapIntent.putExtra("sName", mTvSellerTitle.getText());
				mapIntent.putExtra("sDesc", getDesc());
				try {
					double lat = Double.valueOf(mSellerInfo.getLat());
					double lon = Double.valueOf(mSellerInfo.getLon());
					mapIntent.putExtra("sLatitude", lat);
					mapIntent.putExtra("sLongitude", lon);
				} catch (Exception e) {
					break;
				}
				startActivity(mapIntent);
				break;
			// Forwards the IDs and location filters; mBrandId may be the value taken from the
			// response.
			case R.id.layout_store:
				Intent intent = new Intent(this, StoresActivity.class);
				intent.putExtra("brandId", mBrandId);
				intent.putExtra("activityId", mActivityId);
				intent.putExtra("storeId", mStoreId);
				intent.putExtra("city", mCity);
				intent.putExtra("district", mDistrict);
				startActivity(intent);
				break;
			// A logged-in user with praise state "Y" sends the praise; otherwise the
			// already-praised message shows. A user who is not logged in gets a long snackbar
			// whose action opens LoginActivity.
			case R.id.fab_praise:
				if (LoginManager.getInstance().hasLogin()) {
					if (praiseEnable()) {
						//点赞
						praisePromotion();
					} else {
						Snackbar.make(mLayoutSeller, R.string.str_has_praise,	Snackbar.LENGTH_SHORT).show();
					}
				} else {
					Snackbar.make(mLayoutSeller, R.string.str_praise_no_login,	Snackbar.LENGTH_LONG)
							.setAction(getString(R.string.str_login), new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									jumpActivity(LoginActivity.class, null);
								}
							}).setActionTextColor(Color.parseColor("#00b5ee"))
							.show();
				}
				break;
			// Opens the home screen without finishing this one.
			case R.id.bt_close:
				Intent homeIntent = new Intent(this, FrameworkActivity.class);
				startActivity(homeIntent);
				break;
			case R.id.bt_phone:
				showPhoneDialog();
				break;
		}
	}

	/** 弹出电话对话框 */
	private void showPhoneDialog() {
		// Returns silently when nothing is loaded or there are no numbers; fillData already hides
		// the phone button when the list is empty.
		if (mSellerInfo == null || mSellerInfo.getTels() == null) {
			return;
		}
		List<SellerInfo.Tel> tels = mSellerInfo.getTels();
		// Final so the item listener can look up the tapped number by its index, which.
		final String[] items = new String[tels.size()];

		for (int i = 0; i < tels.size(); i++) {
			items[i] = tels.get(i).getTel();
		}
		// 生成一个 Alert Dialog Builder 对象
		new AlertDialog.Builder(this)
				.setTitle(R.string.str_call)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sendToCall(items[which]);
					}
				}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/** 跳转到指定的activity */
	private void jumpActivity(Class<?> clazz, Bundle bundle) {
		// The bundle is optional; with null, the target starts with no extras.
		Intent intent = new Intent(this, clazz);
		if(bundle!=null)
			intent.putExtras(bundle);

		startActivity(intent);
	}

	private void sendToCall(String number) {
		// ACTION_CALL places the call at once, without the dialer's confirmation, and on Android
		// it needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		startActivity(intent);
	}

	/** 点赞 */
	private void praisePromotion() {
		// Store mode praises the store ID with type "store"; any other mode praises the brand ID
		// with type "brand".
		Map<String, String> map = new HashMap<>();// 设置参数
		if (mTag == 1) {
			map.put("id", mStoreId);
			map.put("type", "store");
		} else {
			map.put("id", mBrandId);
			map.put("type", "brand");
		}
		GsonRequest<UsualRespInfo> request = new GsonRequest<UsualRespInfo>(Request.Method.POST,
				"http://backend.example/credit/comment/praise.xhtm", map, UsualRespInfo.class,
				new Response.Listener<UsualRespInfo>() {
			@Override
			public void onResponse(UsualRespInfo response) {
				// A reply whose code is not "200" changes nothing and shows nothing; network
				// errors go to VolleyErrorListener.
				if (response != null && "200".equals(response.getCode())) {
					// With mPraiseStat at "N", later taps show the already-praised message until
					// the next load brings the server's value back.
					setPraisedEnable(false);
					// 点赞成功后，点赞状态变为不可点赞
					mPraiseStat = "N";
					Snackbar.make(mLayoutSeller, R.string.str_praise_success,Snackbar.LENGTH_SHORT).show();
				}
			}
		}, new VolleyErrorListener(true));
		VolleyUtil.addToRequestQueue(request);
	}

	/** 返回填充后的描述 */
	private String getDesc() {
		// Builds the map description as address, a blank line, the tel label with the joined
		// numbers, a blank line, then the shop-hours label and hours.
		StringBuilder desc = new StringBuilder();
		StringBuilder tels = new StringBuilder(getString(R.string.str_tel));
		tels.append(": ").append(getStrTel(mSellerInfo.getTels(), " / "));
		StringBuilder shopHours = new StringBuilder(getString(R.string.str_shop_hours));
		shopHours.append(": ").append(mSellerInfo.getShopHours());
		desc.append(mSellerInfo.getAddress()).append("\n\n")
				.append(tels).append("\n\n")
				.append(shopHours);
		return desc.toString();
	}

	@Override
	public void onRefresh() {
		setData();
	}

	private void setRefreshing(final boolean enable) {
		// Posting runs the change after the view is laid out, so the call from onCreate still
		// shows the spinner.
		mSwipeLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeLayout.setRefreshing(enable);

			}
		});
	}
}
