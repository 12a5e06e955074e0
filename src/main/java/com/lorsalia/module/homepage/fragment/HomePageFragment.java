/*
 * Shows a list of events fetched page by page with Volley, with a banner pager as an optional list
 * header and filter popups above the list. onCreateView builds the view once and runs initData,
 * initView, initListener and then refreshUI, which sets the toolbar area text and the filter bar
 * state before calling onRefresh. onRefresh resets the paging cursor mId and first requests the
 * banners; both banner callbacks then call getEventsList. mRequestIndex is shared state that tells
 * the list callbacks whether a page replaces the list or is appended. The bank handler and the
 * category popup store filter ids and call onRefresh.
 */
package com.lorsalia.module.homepage.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorsalia.R;
import com.lorsalia.connect.JsonObjectRequest;
import com.lorsalia.constant.SysConstants;
import com.lorsalia.fragment.BaseFragment;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.module.homepage.adapter.EventsListAdapter;
import com.lorsalia.module.homepage.adapter.TopPagerAdapter;
import com.lorsalia.module.homepage.model.EventInfo;
import com.lorsalia.module.homepage.model.EventMessage;
import com.lorsalia.module.homepage.model.EventTopPicInfo;
import com.lorsalia.module.homepage.model.EventTopPicMessage;
import com.lorsalia.module.homepage.view.SelectBankCardKindPopupWindow;
import com.lorsalia.module.homepage.view.SelectKindPopupWindow;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.module.mybankcard.BankCardInfo;
import com.lorsalia.util.ErrorUtil;
import com.lorsalia.util.NetStateConect;
import com.lorsalia.util.SharedPreferencesUtil;
import com.lorsalia.util.ToastUtil;
import com.lorsalia.view.BaseSlidingTabLayout;
import com.lorsalia.view.BaseToolbar;
import com.lorsalia.view.SwipeRecyclerView;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * Title HomePageFragment.java
 * Description:  首页Fragment
 *
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener, SwipeRecyclerView.OnLoadMoreListener,
	SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Values of mRequestIndex. REQUEST_EVENTLIST makes a response replace the list, and
	 * REQUEST_NEXT_EVENTLIST makes it append. MSG_REQUEST_CODE is the only request code
	 * onActivityResult reacts to.
	 */
	private final static int REQUEST_EVENTLIST = 0;
	private final static int REQUEST_NEXT_EVENTLIST = 1;
	private final static int MSG_REQUEST_CODE = 2;
	
	private Context mContext;
	private View mView;
	private View mHeaderView;
	private SwipeRecyclerView mRecyclerView; // 列表控件
	private EventsListAdapter mListAdapter; // ListAdapter
	/**
	 * On a first page this reference is replaced by the response's own list; later pages are
	 * appended to whatever list it then points at.
	 */
	private List<EventInfo> mEventInfos = new ArrayList<EventInfo>(); // 事件列表
	private List<EventTopPicInfo> mEventTopPicInfos = new ArrayList<EventTopPicInfo>(); // 事件头部图片列表

	/** Volley请求队列 */
	private RequestQueue mQueue;
	/**
	 * Written by onRefresh and onLoadMore just before a list request and read by both list
	 * callbacks, so it reflects the most recent request started.
	 */
	private int mRequestIndex;

	private RelativeLayout mSelectBankLayout; // 选择银行控件
	private RelativeLayout mSelectKindLayout; // 选择类型控件
	private TextView mSeclectBankText; // 选择银行文本
	private TextView mSeclectKindText; // 选择类型文本	
	private SelectKindPopupWindow mSelectKindPopupWindow; // 选择类型弹层
	private SelectBankCardKindPopupWindow mSelectBankCardKindPopupWindow; // 选择卡类型弹层
	
	private BaseToolbar mBaseToolbar;
	private RelativeLayout mSelectLayout; // 筛选控件
	private TextView mEmptyView; // 空控件
	
	private LinearLayout mLayoutDots;// 小圆点的容器
	/**
	 * Rebuilt in initDots only when the banner count is not 1; setCurDot bounds-checks against its
	 * length.
	 */
	private View[] mDots; // 小圆点图片对象组
	private ViewPager mViewPager;
	private TopPagerAdapter mTopAdapter; // topAdatper
	private int mCurrentIndex; // 当前小圆点位置
	private boolean mIsLoadingMore; // 是否正处于加载更多状态
	
	private String mCity; // 当前城市
	private String mDistrict; // 当前二级区县
	private String mBankId; // 当前银行id
	private String mCategory; // 当前类型
	private String mBankCardId; // 银行卡id
	private int mPageSize = 10; // 单页加载数据个数
	/**
	 * Paging cursor sent as activityId. "0" asks for the first page, and after each non-empty page
	 * it becomes the last item's activityId. For example, a page ending with activityId "57" makes
	 * the next load-more send activityId=57.
	 */
	private String mId = "0"; // 活动id
	/**
	 * Set by refreshUI from login state and by setFlag. At "1" the filter bar is hidden and
	 * getEventsTopPicList drops the banner header.
	 */
	private String mFlag = "0"; // 是否为我的活动界面标示 1为是 其它为否

	/**
	 * Stores the argument under the key "string"; nothing in this class reads it back.
	 */
	public static HomePageFragment init(String string) {
		HomePageFragment fragment = new HomePageFragment();
		Bundle args = new Bundle();
		args.putSerializable("string", string);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached across view re-creation. On a later call it is detached from
		// its old parent so it can be returned again, because Android rejects adding a view that
		// still has a parent. The init steps run only on the first call.
		if (mView != null) { // 如果不为空
			if (mView.getParent() != null) {
				ViewGroup parent = (ViewGroup) mView.getParent();
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_homepage_layout, null);
			
			initData();
			
			initView();
			
			initListener();
			
			refreshUI();
			}
		return mView;
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		// Inflated without a parent; it joins the list only when getEventsTopPicList receives
		// banners.
		mHeaderView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_events_header, null);
		
		mQueue = Volley.newRequestQueue(mContext);
		
		mRecyclerView = (SwipeRecyclerView)mView.findViewById(R.id.id_recyclerview);

		mListAdapter = new EventsListAdapter(getActivity());
		mRecyclerView.setAdapter(mListAdapter);

		mSelectBankLayout = (RelativeLayout)mView.findViewById(R.id.select_bank_layout);
		mSelectKindLayout = (RelativeLayout)mView.findViewById(R.id.select_kind_layout);
		mSelectLayout = (RelativeLayout)mView.findViewById(R.id.select_layout);
		mSeclectBankText = (TextView)mView.findViewById(R.id.select_bank_button);
		mSeclectKindText = (TextView)mView.findViewById(R.id.select_kind_button);
		mEmptyView = (TextView)mView.findViewById(R.id.empty_view);
		
		mViewPager = (ViewPager)mHeaderView.findViewById(R.id.viewpager_top);
		mLayoutDots = (LinearLayout)mHeaderView.findViewById(R.id.layout_top_dots);
		mTopAdapter = new TopPagerAdapter(mContext);
		mViewPager.setAdapter(mTopAdapter);
		
		// The hosting activity must be a FrameworkActivity, or this cast throws.
		mBaseToolbar = ((FrameworkActivity)getActivity()).getBaseToolbar();
		
		// Without a network, only the empty view is shown. Tapping it retries through onRefresh.
		// With one, refreshUI's onRefresh loads the first page (a second load here could come back
		// after the first page had set the cursor, and replace the list with the second page).
		if(!NetStateConect.hasNetWorkConection(mContext)) {
			ToastUtil.showToast(R.string.net_error);
			
			mEmptyView.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		}
		
		/**
		 * 创建类型选择对象
		 */
		mSelectKindPopupWindow = new SelectKindPopupWindow(mContext);
		
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		mRecyclerView.setOnRefreshListener(this);
		mRecyclerView.setOnLoadMoreListener(this);
		mSelectBankLayout.setOnClickListener(this);
		mSelectKindLayout.setOnClickListener(this);
		mEmptyView.setOnClickListener(this);
		// category selection listener
		mSelectKindPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The popup reports its choice as a numeric string that indexes getDataList(); for
				// "2" the label becomes getDataList()[2] and mCategory becomes "2". Index "0"
				// means no limit and clears mCategory. onRefresh runs on every dismiss, including
				// a dismiss without a new pick.
				if (!TextUtils.isEmpty(mSelectKindPopupWindow.getSelectIndex())) {
					mSeclectKindText.setText(mSelectKindPopupWindow.getDataList()[Integer.parseInt(mSelectKindPopupWindow.getSelectIndex())]);
				}
				//0 为不限 
				if(!"0".equals(mSelectKindPopupWindow.getSelectIndex())) {
					mCategory = mSelectKindPopupWindow.getSelectIndex();
				} else {
					mCategory = "";
				}
				
				onRefresh();
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// cityName falls back to a default city, and the area name falls back to cityName. When
		// LOCATION_INFO is loaded, the names are looked up in its getChild and getGrandson maps;
		// otherwise mCity stays null and getEventsList sends no city.
		cityName = SharedPreferencesUtil.readString("location_city", "北京市");
		String areaName = SharedPreferencesUtil.readString("area_name", cityName);
		if(SysConstants.LOCATION_INFO != null) {
			
			mCity = SysConstants.LOCATION_INFO.getChild().get(cityName);
			setDistrict(SysConstants.LOCATION_INFO.getGrandson().get(areaName));
		} else {
			mCity = null;
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Runs only after the view exists, and each time the fragment becomes visible, so a tab
		// switch re-reads the area and login state and reloads from the first page.
		if (isVisibleToUser) {
			// fragment可见，只会在已经初始化mView以后才会回调
			if (mView != null) {
				refreshUI();
			}
		}
	}

	@Override
	public void initFragment() {
		super.initFragment();
	}

	@Override
	public void resetFragment() {
		super.resetFragment();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止请求队列及其线程
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// 通过反射清空子FragmentManager
		try {
			// Clears the support Fragment's private child FragmentManager field by reflection
			// after detach; a missing or inaccessible field is rethrown as an unchecked exception.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_bank_layout: // 选择银行布局
			if(mSelectBankCardKindPopupWindow == null) {
				// The bank popup is built on the first tap only. It receives the tab bar height,
				// read after measure(0, 0), and dataRefreshHandler, through which a chosen card
				// comes back.
				BaseSlidingTabLayout mSlidingTabLayout = (BaseSlidingTabLayout) getActivity().findViewById(R.id.home_tabs);
				mSlidingTabLayout.measure(0, 0);
				mSelectBankCardKindPopupWindow = new SelectBankCardKindPopupWindow(mContext,mSlidingTabLayout.getHeight(), dataRefreshHandler);
			}
			// mBankId is handed to the popup each time it opens.
			mSelectBankCardKindPopupWindow.showAsDropDown(mView.findViewById(R.id.select_layout), mBankId);
			break;
		case R.id.select_kind_layout: // 选择类型布局
			// initView already created this popup, so this check only matters if that field is
			// cleared.
			if(mSelectKindPopupWindow == null) {
				mSelectKindPopupWindow = new SelectKindPopupWindow(mContext);
			}
			mSelectKindPopupWindow.showAsDropDown(mView.findViewById(R.id.select_layout));
			break;
		case R.id.empty_view: // 数据为空
			// The empty view is hidden and progress shown at once; the refresh runs 500 ms later
			// on a Handler bound to the creating thread's looper, and progress is dismissed right
			// after onRefresh returns.
			mEmptyView.setVisibility(View.GONE);
			showProgress();
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					onRefresh();
					dismissProgress();
				}
			}, 500);
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取活动列表
	 */
	private void getEventsList() {		
		String url = "http://api.cardservice.example/credit/activity/activitys.htm";
		HashMap<String, String> param = new HashMap<String, String>();
		// Bank, card and category filters are sent only while the filter bar is visible. In "my
		// events" mode (bar hidden) any stored filter ids are left out of the query.
		if(!TextUtils.isEmpty(mBankId) && mSelectLayout.getVisibility()==View.VISIBLE) {
			param.put("bankId", mBankId);
		}
		if(!TextUtils.isEmpty(mBankCardId) && mSelectLayout.getVisibility()==View.VISIBLE) {
			param.put("bankCardId", mBankCardId);
		}
		// City and district are also pushed into the adapter so the rows use the same location the
		// query used.
		if(!TextUtils.isEmpty(mCity)) {
			param.put("city", mCity);
			mListAdapter.setCity(mCity);
		}
		if(!TextUtils.isEmpty(mDistrict)) {
			param.put("district", mDistrict);
			mListAdapter.setDistrict(mDistrict);
		}
		if(!TextUtils.isEmpty(mCategory) && mSelectLayout.getVisibility()==View.VISIBLE) {
			param.put("category", mCategory);
		}
		// activityId carries the paging cursor from mId, and pageSize is always sent as the fixed
		// page size of 10.
		if(!TextUtils.isEmpty(mId)) {
			param.put("activityId", mId);
		}
		if(!TextUtils.isEmpty(mFlag)) {
			param.put("flag", mFlag);
		}
		param.put("pageSize", String.valueOf(mPageSize));
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, param, 
				new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						// The load guard and spinner are cleared before parsing, so every branch
						// below leaves the list ready for the next pull or scroll.
						mIsLoadingMore = false;
						mRecyclerView.setRefresh(false);
						
						EventMessage message = new Gson().fromJson(response.toString(), EventMessage.class);
						
						mEmptyView.setVisibility(View.GONE);
						mRecyclerView.setVisibility(View.VISIBLE);
						
						// Only code "200" counts as success; any other code is treated as a data
						// error.
						if ("200".equals(message.getCode())) {
							List<EventInfo> eventInfos = message.getContent().getItemList();
							if(eventInfos != null && eventInfos.size() > 0) {
								int size = eventInfos.size();
								if(mRequestIndex == REQUEST_EVENTLIST) {
									mEventInfos.clear();
									// The old list object, which the adapter was also given, is
									// emptied and then swapped for the response's list.
									mEventInfos = eventInfos;
								} else {
									mEventInfos.addAll(eventInfos);
								}
								mListAdapter.setList(mEventInfos);
								// Advances the cursor so the next onLoadMore continues after this
								// page.
								mId = eventInfos.get(size - 1).getActivityId();

								//首次请求回调
								if(mRequestIndex == REQUEST_EVENTLIST) {
									// A short first page means no more pages. With 7 items and
									// pageSize 10 the end footer shows and the load footer hides;
									// with exactly 10 the load footer stays so scrolling can
									// trigger onLoadMore.
									mRecyclerView.toggleEmptyFooter(size < mPageSize);
									mRecyclerView.toggleLoadFooter(size < mPageSize?false:true);
									mRecyclerView.scrollToPosition(0);
								}
								mListAdapter.notifyDataSetChanged();
							} else {
								// An empty page on load-more only marks the end of the list. On a
								// first load it also swaps the list for the empty view.
								ToastUtil.showToast(R.string.no_more);
								// 数据没有了
								mRecyclerView.toggleEmptyFooter(true);
								if(mRequestIndex == REQUEST_EVENTLIST) { //首次请求回调
									mEmptyView.setVisibility(View.VISIBLE);
									mRecyclerView.setVisibility(View.GONE);
									mEmptyView.setText(R.string.data_error);
								}
							}
						} else {
							// A failed first load hides the list behind the empty view, while a
							// failed load-more keeps the loaded rows and only marks the end.
							if(mRequestIndex == REQUEST_EVENTLIST) { //首次请求回调
								mEmptyView.setVisibility(View.VISIBLE);
								mRecyclerView.setVisibility(View.GONE);
								mEmptyView.setText(R.string.data_error);
								ToastUtil.showToast(R.string.data_error);
							} else {
								mRecyclerView.toggleEmptyFooter(true);
							}
						}
					}
		        },
		        new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mIsLoadingMore = false;
						
						// mId is left unchanged on failure, so the next load-more asks for the
						// same page again.
						if(mRequestIndex == REQUEST_EVENTLIST) { //首次请求回调
							mEmptyView.setVisibility(View.VISIBLE);
							mRecyclerView.setVisibility(View.GONE);
						} else {
							mEmptyView.setVisibility(View.GONE);
							mRecyclerView.setVisibility(View.VISIBLE);
						}
						// Any result other than the listed cases shows no toast and keeps the
						// empty view's previous text.
						switch(ErrorUtil.VolleyErrorState(error)) {
						    case 0:
							case 1:// 网络错误或超时
								ToastUtil.showToast(R.string.net_error);
								mEmptyView.setText(R.string.net_error);
								break;
							case 2:// 解析错误
								ToastUtil.showToast(R.string.data_error);
								mEmptyView.setText(R.string.data_error);
								break;
						}
						mRecyclerView.setRefresh(false);
					}
				});
		// onRefresh cancels the list requests by this tag
		jsonObjectRequest.setTag(this);
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * 获取活动头部图片
	 */
	private void getEventsTopPicList() {		
		// The list request is chained after this one: success and failure both end in
		// getEventsList, so the list loads even when banners fail. The header is shown only for a
		// non-empty banner list outside "my events" mode.
		String url = "http://api.cardservice.example/credit/activity/banners.htm";
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, 
				new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						EventTopPicMessage message = new Gson().fromJson(response.toString(), EventTopPicMessage.class);
						if ("200".equals(message.getCode())) {
							mEventTopPicInfos = message.getContent().getItemList();
							// 更新top layout
							if(mEventTopPicInfos.size() > 0 && !"1".equals(mFlag)) {
								mViewPager.setVisibility(View.VISIBLE);
								
								mRecyclerView.addHeaderView(mHeaderView);
								initDots(mEventTopPicInfos);
							} else {
								mViewPager.setVisibility(View.GONE);
								mRecyclerView.getListView().removeHeaderView();
							}
						} else {  
							mRecyclerView.getListView().removeHeaderView();
							mViewPager.setVisibility(View.GONE);
						}
						// 获取列表数据
						getEventsList();
					}
		        },
		        new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 获取列表数据
						getEventsList();
					}
				});
		mQueue.add(jsonObjectRequest);
	}
	
	/**
	 * 初始化小圆点
	 * @param images
	 */
	private void initDots(List<EventTopPicInfo> images) {
		// Refreshes the banner adapter and rebuilds one dot per banner, with 4-pixel side margins.
		// A single banner hides the dot row and leaves mDots as it was. Old page listeners are
		// cleared first so they don't stack across refreshes.
		mTopAdapter.setImages(images);
		mTopAdapter.notifyDataSetChanged();
		int length = images.size();
		
		if(length != 1) {
			mLayoutDots.removeAllViews();
			mLayoutDots.setVisibility(View.VISIBLE);
			
			mDots = new View[length];
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(4, 0, 4, 0);
			for(int i = 0; i < length; i++) {
				ImageView iv = new ImageView(mContext);
				iv.setBackgroundResource(R.drawable.top_dot_unselected);
				iv.setLayoutParams(params);
				mLayoutDots.addView(iv);	
				mDots[i] = iv;
				mDots[i].setTag(i);
			}		
			mCurrentIndex = 0;
			setCurDot(mCurrentIndex);
		} else {
			mLayoutDots.setVisibility(View.GONE);
		}
		mViewPager.setCurrentItem(0);
		mViewPager.clearOnPageChangeListeners();
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				setCurDot(position);
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			public void onPageScrollStateChanged(int state) {}
		});
		// While the banner is dragged, the list is disabled so the pull-to-refresh gesture does
		// not take over; it is enabled again on release or cancel. Returning false lets the
		// ViewPager still handle the touch.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					mRecyclerView.setEnabled(false);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mRecyclerView.setEnabled(true);
					break;
				}
				return false;
			}
			
		});
	}
	
	/**
	 * 设置当前小圆点
	 */
	private void setCurDot(int position) {
		// Positions outside the dot array are ignored; with 3 dots, position 3 returns without
		// change.
		if(position < 0 || position > mDots.length - 1) {
			return;
		}
		for(int i = 0; i < mDots.length; i++) {
			mDots[i].setBackgroundResource(R.drawable.top_dot_unselected);
		}
		mDots[position].setBackgroundResource(R.drawable.top_dot_selected);
		mCurrentIndex = position;
	}

	@Override
	public void onLoadMore() {
		// The guard is cleared in both the success and error callbacks and by onRefresh, so only
		// one load-more request runs at a time. None starts during a refresh, whose cursor is "0".
		if (!mIsLoadingMore && !mRecyclerView.isRefreshing()) {//防止重复加载更多
			mIsLoadingMore = true;
			mRequestIndex = REQUEST_NEXT_EVENTLIST;
			// 弹出正在加载的提示
			mRecyclerView.toggleLoadFooter(true);
			mRecyclerView.toggleEmptyFooter(false);
			// 获取列表数据
			getEventsList();
		}
	}

	@Override
	public void onRefresh() {
		// Called both from the pull gesture, when the spinner is already on, and from code paths,
		// so the spinner is turned on only when it is off.
		if (!mRecyclerView.isRefreshing()) {
			mRecyclerView.setRefreshing(true);
		}
		// Drops a pending load-more (its page would be taken as the first one), resets the paging
		// cursor and marks the next response as a first page.
		mQueue.cancelAll(this);
		mIsLoadingMore = false;
		mId = "0";
		mRequestIndex = REQUEST_EVENTLIST;
		// 获取列表数据
		getEventsTopPicList();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// resultCode and data are ignored; any result for this code reloads the UI.
			case MSG_REQUEST_CODE:
				refreshUI();
				break;
	
			default:
				break;
		}
	}
	
	private void refreshUI() {
		// The area name decides the district. An area equal to the city clears the district, so
		// the whole city is searched; otherwise the district is looked up by name when
		// LOCATION_INFO is loaded.
		String areaName = SharedPreferencesUtil.readString("area_name",
				"北京市");
		// "全城" is shown as the located city.
		if (areaName.equals("全城")) {
			areaName = cityName;
		}
		if(SysConstants.LOCATION_INFO != null) {
				if(areaName.equals(cityName)) {
					setDistrict("");
				} else {
					setDistrict(SysConstants.LOCATION_INFO.getGrandson().get(areaName));
				}
		}
		
		mBaseToolbar.mTopLeftButton.setText(areaName); // 设置顶部地址改变
		
		// 是否登录
		if(!LoginManager.getInstance().hasLogin()) { // 没登录
			mSelectLayout.setVisibility(View.VISIBLE);
		} else if(((FrameworkActivity)getActivity()).getBaseToolbar().isIsAll()) { // 是否全部活动
			mSelectLayout.setVisibility(View.VISIBLE);
			mFlag = "0";
		} else {
			mSelectLayout.setVisibility(View.GONE);
			mFlag = "1";
		}
		
		// 获取列表数据
		onRefresh();
	}
	
	private String cityName;
	
	/**
	 * Receives the bank popup's choice; msg.obj must be a BankCardInfo. An empty bank id shows the
	 * all-card-types label. The popup is dismissed first, then the list reloads with the new bank
	 * and card ids.
	 */
	Handler dataRefreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mSelectBankCardKindPopupWindow.dismiss();
			BankCardInfo info = (BankCardInfo)msg.obj;
			mBankId = info.bankInfo.id;
			mBankCardId = info.cardInfo.id;
			if("".equals(mBankId)){
				mSeclectBankText.setText("所有卡种");
			}else{
				mSeclectBankText.setText(info.bankInfo.bankName);
			}
			onRefresh();
			
		}
	};

	/**
	 * Get current city.
	 * 
	 * @return the mCity
	 */
	public String getCity() {
		return mCity;
	}

	/**
	 * Set current city.
	 * 
	 * @param mCity the mCity to set
	 */
	public void setCity(String mCity) {
		// Only stores the value; the next getEventsList call uses it, and nothing reloads here.
		this.mCity = mCity;
	}

	/**
	 * Get is show my event flag.
	 * 
	 * @return the mFlag
	 */
	public String getFlag() {
		return mFlag;
	}

	/**
	 * Set be show my event flag.
	 * 
	 * @param mFlag the mFlag to set
	 */
	public void setFlag(String mFlag) {
		this.mFlag = mFlag;
		// Touches mSelectLayout, so it can be called only after onCreateView has built the view.
		// Any value other than "1" shows the filters and clears the bank and card ids but keeps
		// the category. refreshUI may overwrite the flag for a signed-in user.
		if("1".equals(mFlag)) {
			mSelectLayout.setVisibility(View.GONE);
		} else {
			mSelectLayout.setVisibility(View.VISIBLE);
			mBankId = "";
			mBankCardId = "";
		}
	}

	/**
	 * Get District.
	 * 
	 * @return the mDistrict
	 */
	public String getDistrict() {
		return mDistrict;
	}

	/**
	 * Set District.
	 * 
	 * @param mDistrict the mDistrict to set
	 */
	public void setDistrict(String mDistrict) {
		// Only stores the value; it takes effect on the next list request.
		this.mDistrict = mDistrict;
	}


}
