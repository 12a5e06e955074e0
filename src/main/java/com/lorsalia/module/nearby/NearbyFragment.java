/*
 * Shows a paged list of nearby merchants, fetched with Volley once the device location is known. A
 * pull to refresh, the tab becoming visible, a filter change or a tap on the empty view calls
 * onRefresh, which resets the paging state and asks LocationHelper for a location. onLocated
 * stores the coordinates and calls getMerchantsList, which builds the query from the coordinates,
 * filters, page cursor and page size. mRequestIndex tells the response handler whether to replace
 * or append to mInfos. The bank filter arrives as a Handler message from its popup and the
 * category filter through a dismiss listener, and both are sent only while the filter bar is
 * visible.
 */
package com.lorsalia.module.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorsalia.R;
import com.lorsalia.connect.JsonObjectRequest;
import com.lorsalia.fragment.BaseFragment;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.location.LocationHelper;
import com.lorsalia.location.OnLocationChanged;
import com.lorsalia.module.homepage.view.SelectBankCardKindPopupWindow;
import com.lorsalia.module.homepage.view.SelectKindPopupWindow;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.module.mybankcard.BankCardInfo;
import com.lorsalia.module.promotion.SellerDetailActivity;
import com.lorsalia.util.ErrorUtil;
import com.lorsalia.util.NetStateConect;
import com.lorsalia.util.ToastUtil;
import com.lorsalia.view.BaseSlidingTabLayout;
import com.lorsalia.view.BaseToolbar;
import com.lorsalia.view.RecyclerItemClickListener;
import com.lorsalia.view.SwipeRecyclerView;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NearbyFragment extends BaseFragment implements SwipeRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, RecyclerItemClickListener.OnItemClickListener, android.view.View.OnClickListener,OnLocationChanged {


	private Context mContext;
	private RequestQueue mQueue;
	private SwipeRecyclerView mRecyclerView;
	private MerchantNearbyListAdapter mListAdapter;

	private View mView;
	/**
	 * Backs the adapter and the positions used in onItemClick; a first page replaces this
	 * reference with the returned list, and later pages are appended to it.
	 */
	private List<MerchantNearbyInfo> mInfos = new ArrayList<MerchantNearbyInfo>();
	private TextView mEmptyView;
	private BaseToolbar mBaseToolbar;
	/**
	 * Coordinates are kept as strings and are written only by onLocated, so a failed fix leaves
	 * the previous values in place.
	 */
	private String mLongitude;
	private String mLatitude;
	private LocationHelper mlHelper;

	private static final int REQUEST_RECOMEND_LIST = 0;
	private static final int REQUEST_NEXT_RECOMEND_LIST = 1;
	private RelativeLayout mSelectBankLayout;
	private RelativeLayout mSelectKindLayout;
	private TextView mSeclectBankText;
	private RelativeLayout mSelectLayout;
	private String mBankId;//银行编号
	private String mBankCardId;//卡编号
	/**
	 * Holds REQUEST_RECOMEND_LIST or REQUEST_NEXT_RECOMEND_LIST; it decides replace versus append
	 * and whether errors fill the whole view or only the footer.
	 */
	private int mRequestIndex;
	/**
	 * Sent as pageSize; a first page with at least this many items shows the load-more footer.
	 */
	private int mPageSize=10;
	/**
	 * Paging cursor: the storeId of the last item received, cleared by onRefresh so the first page
	 * is requested without it.
	 */
	private String mStoreId;//商户号
	private String mId="0";
	/**
	 * "1" hides the filter bar and "0" shows it; sent to the server as flag.
	 */
	private String mFlag="0";
	/**
	 * Category index as a string from the kind popup; "" means no category.
	 */
	private String mCategory;//品类编号
	private SelectKindPopupWindow mSelectKindPopupWindow;
	private TextView mSeclectKindText;
	private RelativeLayout mSelectSort;
	private SelectBankCardKindPopupWindow mSelectBankCardKindPopupWindow;
	/**
	 * Set by onLoadMore and cleared by both response listeners, so only one next-page request is
	 * in flight at a time.
	 */
	private boolean mIsLoadingMore;



	private NearbyFragment() {

	}

	/**
	 * Builds the fragment with the given string stored under the "string" argument key.
	 */
	public static NearbyFragment init(String aString) {
		NearbyFragment fragment = new NearbyFragment();
		Bundle args = new Bundle();
		args.putSerializable("string", aString);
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
		// The view is inflated once and reused; it is detached from its old parent first because a
		// View can have only one parent, and the init steps are skipped on reuse.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
			return mView;
		}
		mView = inflater.inflate(R.layout.fragment_nearby_layout, null);
		initView();
		initListener();
		initData();
		return mView;
	}

	private void initView() {
		mQueue=Volley.newRequestQueue(mContext);
		mRecyclerView=(SwipeRecyclerView)mView.findViewById(R.id.id_recyclerview);
		mListAdapter=new MerchantNearbyListAdapter(getActivity());
		mRecyclerView.setAdapter(mListAdapter);
		BaseSlidingTabLayout mSlidingTabLayout = (BaseSlidingTabLayout) getActivity().findViewById(R.id.home_tabs);
		mSlidingTabLayout.measure(0, 0);
		mEmptyView=(TextView)mView.findViewById(R.id.empty_view);
		mBaseToolbar= ((FrameworkActivity) getActivity()).getBaseToolbar();
		mSelectBankLayout=(RelativeLayout)mView.findViewById(R.id.select_bank_layout);
		mSelectKindLayout=(RelativeLayout)mView.findViewById(R.id.select_kind_layout);
		mSelectLayout=(RelativeLayout)mView.findViewById(R.id.select_layout);
		mSelectSort = (RelativeLayout) mView.findViewById(R.id.end_sort_layout);
		mSeclectBankText=(TextView)mView.findViewById(R.id.select_bank_button);
		mSeclectKindText=(TextView)mView.findViewById(R.id.select_kind_button);
		mSelectKindPopupWindow=new SelectKindPopupWindow(mContext);
		// With no network the empty view is shown instead of the list; tapping it goes through
		// onClick to onRefresh.
		if(!NetStateConect.hasNetWorkConection(mContext)){//无网络连接
			mEmptyView.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		}
	}

	/**
	 * The bank card popup built in onClick posts the chosen BankCardInfo here; an empty bank id
	 * means all cards, and any choice refreshes the list from the first page.
	 */
	Handler dataRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			mSelectBankCardKindPopupWindow.dismiss();
			BankCardInfo cardInfo = (BankCardInfo) msg.obj;
			mBankId = cardInfo.bankInfo.id;
			mBankCardId = cardInfo.cardInfo.id;
			if ("".equals(mBankId)) {
				mSeclectBankText.setText("所有卡种");
			} else {
				mSeclectBankText.setText(cardInfo.bankInfo.bankName);
			}
			onRefresh();
		};
	};

	private void initListener() {
		mRecyclerView.setOnRefreshListener(this);
		mRecyclerView.setOnLoadMoreListener(this);
		mRecyclerView.setOnItemClickListener(new RecyclerItemClickListener(mContext, this));
		mEmptyView.setOnClickListener(this);
		mSelectBankLayout.setOnClickListener(this);
		mSelectKindLayout.setOnClickListener(this);
		mSelectSort.setOnClickListener(this);
		// The selected index picks the label from the popup's data list, e.g. index "3" shows
		// dataList[3] and sets mCategory to "3"; index "0" clears the category. An empty index is
		// stored as is, and TextUtils.isEmpty then keeps it out of the query.
		mSelectKindPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!TextUtils.isEmpty(mSelectKindPopupWindow.getSelectIndex())) {
					mSeclectKindText.setText(mSelectKindPopupWindow.getDataList()[Integer.parseInt(mSelectKindPopupWindow.getSelectIndex())]);
				}
				if (!"0".equals(mSelectKindPopupWindow.getSelectIndex())) {
					mCategory = mSelectKindPopupWindow.getSelectIndex();
				} else {
					mCategory = "";
				}
				onRefresh();
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Runs only once the view exists, because it touches mSelectLayout. A logged-out user
		// always gets the filter bar and mFlag is left unchanged. A logged-in user gets the bar
		// and flag "0" only when the toolbar reports isIsAll.
		if (isVisibleToUser && mView!=null) {
			if(!LoginManager.getInstance().hasLogin()) {
				mSelectLayout.setVisibility(View.VISIBLE);
			}else {
				if (((FrameworkActivity)getActivity()).getBaseToolbar().isIsAll()) {
					mSelectLayout.setVisibility(View.VISIBLE);
					mFlag="0";
				}else {
					mSelectLayout.setVisibility(View.GONE);
					mFlag="1";
				}
			}
			onRefresh();
		}
	}

	private void initData() {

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
    public void onDetach() {
        super.onDetach();
        // Uses reflection to set the support Fragment's private mChildFragmentManager field to
        // null; if the field is missing or inaccessible, it fails with a RuntimeException.
        try {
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
	public void onItemClick(View view, int position) {
		// Positions outside mInfos are ignored, so only rows backed by a merchant open the detail
		// screen.
		if(position<mInfos.size()&&position>=0){
			Intent intent = new Intent(mContext, SellerDetailActivity.class);
			intent.putExtra("tag", 1);
			intent.putExtra("storeId", mInfos.get(position).getStoreId());
			intent.putExtra("distince",mInfos.get(position).getDistance());
			mContext.startActivity(intent);
		}
	}
	/**
	 * 商户列表。
	 */
	private void getMerchantsList(){
		String url="http://api.service.example/credit/store/nearStore.htm";
		HashMap<String, String> map=new HashMap<String, String>();
		// Without both coordinates no request is made; the location error is shown in the empty
		// view and as a toast.
		if(!TextUtils.isEmpty(mLongitude)&&!TextUtils.isEmpty(mLatitude)){
			map.put("lon", mLongitude);
			map.put("lat", mLatitude);
		}else{
			mEmptyView.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
			mEmptyView.setText(R.string.location_error);
			ToastUtil.showToast(R.string.location_error);
			return;
		}
		if(!TextUtils.isEmpty(mStoreId))
		map.put("storeId", mStoreId);//商户号
		// Bank, card and category filters are sent only while the filter bar is visible, so with
		// flag "1" they are left out even if set.
		if(!TextUtils.isEmpty(mBankId)&&mSelectLayout.getVisibility()==View.VISIBLE){
			map.put("bankId", mBankId);
		}
		if(!TextUtils.isEmpty(mBankCardId)&&mSelectLayout.getVisibility()==View.VISIBLE){
			map.put("bankCardId", mBankCardId);
		}
		if(!TextUtils.isEmpty(mCategory)&&mSelectLayout.getVisibility()==View.VISIBLE){
			map.put("category", mCategory);
		}
		if(!TextUtils.isEmpty(mFlag)){
			map.put("flag", mFlag);
		}
		map.put("pageSize", String.valueOf(mPageSize));
		JsonObjectRequest request=new JsonObjectRequest(Method.GET, url, map, new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				// Both the loading guard and the refresh spinner are cleared before parsing,
				// whatever the result.
				mIsLoadingMore=false;
				mRecyclerView.setRefresh(false);
				Gson gson=new Gson();
				MerchantNearbyMessage mMerchantNearbyMessage=gson.fromJson(response.toString(), MerchantNearbyMessage.class);
				mEmptyView.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.VISIBLE);
				if("200".equals(mMerchantNearbyMessage.getCode())){
					List<MerchantNearbyInfo> info =mMerchantNearbyMessage.getContent().getItemList();
					if(info!=null&&info.size()>0){
						int size=info.size();
						// On a first page the old list is cleared and then replaced by the
						// response list, which later next-page responses append to.
						if(mRequestIndex==REQUEST_RECOMEND_LIST){
							mInfos.clear();
							mInfos=info;
						}else{
							mInfos.addAll(info);
						}
						mListAdapter.setList(mInfos);
						// The last item's storeId becomes the cursor that the next onLoadMore
						// sends.
						mStoreId=info.get(size-1).getStoreId();
						// Only a first page sets the footers, e.g. 10 items with pageSize 10 shows
						// the load footer and 7 shows the end footer; next pages keep the footers
						// set in onLoadMore.
						if(mRequestIndex==REQUEST_RECOMEND_LIST){
							mRecyclerView.toggleLoadFooter(size>=mPageSize);
							mRecyclerView.toggleEmptyFooter(size<mPageSize);
							mRecyclerView.scrollToPosition(0);
						}
						mListAdapter.notifyDataSetChanged();
					}else {
						ToastUtil.showToast(R.string.no_more);
						mRecyclerView.toggleEmptyFooter(true);
						if(mRequestIndex==REQUEST_RECOMEND_LIST){
							mEmptyView.setVisibility(View.VISIBLE);
							mRecyclerView.setVisibility(View.GONE);
							mEmptyView.setText(R.string.data_error);
						}
					}
				}else {
					// A non-"200" code hides the list only for a first page; a failed next page
					// just shows the end footer.
					if(mRequestIndex==REQUEST_RECOMEND_LIST){
						mEmptyView.setVisibility(View.VISIBLE);
						mRecyclerView.setVisibility(View.GONE);
						mEmptyView.setText(R.string.data_error);
						ToastUtil.showToast(R.string.data_error);
					}else {
						mRecyclerView.toggleEmptyFooter(true);
					}
				}
			}
			
		},
		new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
				mIsLoadingMore=false;
				// On a next page the list stays visible so loaded items are not lost.
				if(mRequestIndex==REQUEST_RECOMEND_LIST){
					mEmptyView.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.GONE);
				}else {
					mEmptyView.setVisibility(View.GONE);
					mRecyclerView.setVisibility(View.VISIBLE);
				}
	        	// ErrorUtil states 0 and 1 are reported as network errors and 2 as a data error;
	        	// other states show no message.
	        	switch (ErrorUtil.VolleyErrorState(error)) {
	    		case 0:
	    		case 1:
	    			ToastUtil.showToast(R.string.net_error);
	    			mEmptyView.setText(R.string.net_error);
	    			break;
	    		case 2:
	    			ToastUtil.showToast(R.string.data_error);
	    			mEmptyView.setText(R.string.data_error);
	    			break;
	    		default:
	    			break;
	    		}
				mRecyclerView.setRefresh(false);
	        }
        });
		// 5000 ms timeout with one retry, using Volley's default backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(5000,
				1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mQueue.add(request);
	}
	@Override
	public void onLoadMore() {
		if(!mIsLoadingMore){
			mIsLoadingMore=true;	
			// Marks the request as a next page so the response appends and sends the stored
			// cursor.
			mRequestIndex=REQUEST_NEXT_RECOMEND_LIST;
			mRecyclerView.toggleLoadFooter(true);
			mRecyclerView.toggleEmptyFooter(false);
			getMerchantsList();
		}
		
	}
	@Override
	public void onRefresh() {
		// The list request is not sent here; it starts in onLocated after the location callback.
		if (!mRecyclerView.isRefreshing()) {
			mRecyclerView.setRefreshing(true);
		}
		// Resetting the cursor and request index makes the next response replace the list from the
		// top.
		mId="0";
		mStoreId="";
		mRequestIndex = REQUEST_RECOMEND_LIST;
		mlHelper = LocationHelper.getInstance(mContext,true);
		mlHelper.getLocationData(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_view:
			mEmptyView.setVisibility(View.GONE);
			showProgress();
			// Shows progress, then refreshes after 500 ms and hides the progress.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onRefresh();
					dismissProgress();
				}
			}, 500);
			break;
		case R.id.select_bank_layout:
			// The bank popup is created on first use with the tab bar's measured height and
			// dataRefreshHandler, then opened with the current mBankId.
			if (mSelectBankCardKindPopupWindow == null) {
				BaseSlidingTabLayout mSlidingTabLayout = (BaseSlidingTabLayout) getActivity().findViewById(R.id.home_tabs);
				mSlidingTabLayout.measure(0, 0);
				mSelectBankCardKindPopupWindow = new SelectBankCardKindPopupWindow(mContext, mSlidingTabLayout.getHeight(), dataRefreshHandler);
			}
			mSelectBankCardKindPopupWindow.showAsDropDown(mView.findViewById(R.id.select_layout), mBankId);
			break;
		case R.id.select_kind_layout:
			if (mSelectKindPopupWindow == null) {
				mSelectKindPopupWindow = new SelectKindPopupWindow(mContext);
			}
			mSelectKindPopupWindow.showAsDropDown(mView.findViewById(R.id.select_layout));
			break;
		default:
			break;
		}
		
	}
	public String getFlag() {
		return mFlag;
	}
	/**
	 * Only updates state and visibility; no refresh is started. Any value other than "1" also
	 * clears the bank filters but keeps the category.
	 */
	public void setFlag(String flag) {
		this.mFlag = flag;
		if("1".equals(flag)){
			mSelectLayout.setVisibility(View.GONE);
		}else{
			mSelectLayout.setVisibility(View.VISIBLE);
			mBankId="";
			mBankCardId="";
		}
	}
	@Override
	public void onLocated(AMapLocation info) {
		// Coordinates and the district label are taken only from a fix with error code 0 whose
		// city is the Beijing name; other fixes show a toast and keep the old coordinates.
		if(info!=null&&info.getAMapException().getErrorCode()==0){
			if("北京市".equals(info.getCity())){
				mLongitude=String.valueOf(info.getLongitude());
				mLatitude=String.valueOf(info.getLatitude());
				mBaseToolbar.getTopLeftText().setText(info.getDistrict()	);
			}else{
				ToastUtil.makeTextAndShow("目前只支持北京地区使用.");
			}
		}
		else{
			ToastUtil.makeTextAndShow("定位失败，稍后重试");
		}
		// The list request runs whether or not the fix succeeded, so it uses the last stored
		// coordinates or shows the location error if there are none.
		mlHelper.stopLocation();
		getMerchantsList();
	}
}
