/*
 * Shows a paged list of recommended merchants, fetched with Volley and filtered by bank card,
 * category, city and district. The root view is built only once, by initData, then initView, then
 * initListener, and is reused after that. onRefresh and onLoadMore set the request mode and the
 * paging cursor, and both then call getMerchantsList, whose listeners update the shared mInfos
 * list, the adapter, the footers and the empty view. A filter change comes from the kind popup's
 * dismiss listener or from the bank card popup through dataRefreshHandler, and each one ends in
 * onRefresh.
 */
package com.lorsalia.module.recommend.fragment;

import android.content.Context;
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
import com.lorsalia.module.homepage.view.SelectBankCardKindPopupWindow;
import com.lorsalia.module.homepage.view.SelectKindPopupWindow;
import com.lorsalia.module.mybankcard.BankCardInfo;
import com.lorsalia.module.recommend.adapter.MerchantListAdapter;
import com.lorsalia.module.recommend.model.MerchantInfo;
import com.lorsalia.module.recommend.model.MerchantMessage;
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
 * 推荐页面
 */
public class RecomendFragment extends BaseFragment implements View.OnClickListener,
        SwipeRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Root view kept across onCreateView calls, so the list, the filters and the loaded pages are
     * not rebuilt when the fragment's view is recreated.
     */
    private View mView;
    /**
     * Request queue owned by this fragment. It is created in initView and stopped in onDestroy.
     */
    private RequestQueue mQueue;

    private SwipeRecyclerView mRecyclerView;
    private MerchantListAdapter mListAdapter;
    /**
     * Rows shown by the adapter. A refresh replaces this list with the new page and a load-more
     * appends to it.
     */
    private List<MerchantInfo> mInfos = new ArrayList<MerchantInfo>();
    /**
     * The two values mRequestIndex takes: a first page from onRefresh, or a following page from
     * onLoadMore.
     */
    private static final int REQUEST_RECOMEND_LIST = 0;
    private static final int REQUEST_NEXT_RECOMEND_LIST = 1;
    /**
     * Mode of the request in flight. The response and error listeners read it to choose between
     * replacing and appending, and between the full-page empty view and the footer.
     */
    private int mRequestIndex;
    /**
     * Set by onLoadMore and cleared by both listeners and by onRefresh, so that only one load-more
     * runs at a time.
     */
    private boolean mIsLoadingMore;
    private TextView mEmptyView;

    /**
     * 顶部标题栏
     */
    private BaseToolbar mBaseToolbar;

    /**
     * City value looked up in LOCATION_INFO's child map from the stored city name. It is sent as
     * the city parameter and is null when LOCATION_INFO is absent.
     */
    private String mCity;
    private String mDistrict;

    private Context mContext;

    /**
     * 选择银行卡布局
     */
    private RelativeLayout mSelectBankLayout;

    /**
     * 选择种类布局
     */
    private RelativeLayout mSelectKindLayout;

    /**
     * 选择排序布局
     */
    private RelativeLayout mSelectSort;

    /**
     * 选择的银行卡文字
     */
    private TextView mSeclectBankText;

    /**
     * 选择的种类文字
     */
    private TextView mSeclectKindText;

    /**
     * 当前选择的银行ID
     */
    private String mBankId;

    /**
     * 当前选择的银行卡ID
     */
    private String mBankCardId;

    /**
     * 当前选择的种类
     */
    private String mCategory;

    /**
     * 选择种类的弹出框
     */
    private SelectKindPopupWindow mSelectKindPopupWindow;

    /**
     * 选择银行卡的弹出框
     */
    private SelectBankCardKindPopupWindow mSelectBankCardKindPopupWindow;

    /**
     * Paging cursor sent as brandId. It is reset to "0" on refresh and then set to the brand id of
     * the last row received, so the next load-more continues after that row.
     */
    private String mId = "0";
    /**
     * Number of rows asked for per page. A first page shorter than this means there is nothing
     * more to load.
     */
    private int mPageSize = 10;
    /**
     * City name read from preferences in initData. refreshUI compares the area name against it.
     */
    private String cityName;

    /**
     * Creates the fragment and stores val as a serializable argument under the key "string".
     */
    public static RecomendFragment init(String val) {
        RecomendFragment fragment = new RecomendFragment();
        Bundle args = new Bundle();
        args.putSerializable("string", val);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the context for the request queue, the popups and the network
        // check.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // On a later call the cached view may still be attached to its old container. It is
        // removed from it first, because a view can have only one parent.
        if (mView != null) {
            if (mView.getParent() != null) {
                ViewGroup parent = (ViewGroup) mView.getParent();
                parent.removeView(mView);
            }
        } else {
            // First call only: data before views, since initView's refreshUI and first request
            // read cityName and mCity. Views before listeners, since initListener uses the views
            // and the kind popup that initView creates.
            mView = inflater.inflate(R.layout.fragment_recommend_layout, null);
            initData();
            initView();
            initListener();
        }
        return mView;
    }

    private void initView() {
        // The queue and the adapter must exist before the onRefresh call below, which sends a
        // request and passes the filters to the adapter.
        mQueue = Volley.newRequestQueue(mContext);

        mRecyclerView = (SwipeRecyclerView) mView.findViewById(R.id.id_recyclerview);
        mListAdapter = new MerchantListAdapter(getActivity());
        mRecyclerView.setAdapter(mListAdapter);
        mEmptyView = (TextView) mView.findViewById(R.id.empty_view);

        // The toolbar must be fetched before refreshUI, which writes the area name into its left
        // button. This cast assumes the host activity is a FrameworkActivity.
        mBaseToolbar = ((FrameworkActivity) getActivity()).getBaseToolbar();

        // 刷新顶部栏显示的地区
        refreshUI();

        mSelectBankLayout = (RelativeLayout) mView.findViewById(R.id.select_bank_layout);
        mSelectKindLayout = (RelativeLayout) mView.findViewById(R.id.select_kind_layout);
        mSelectSort = (RelativeLayout) mView.findViewById(R.id.end_sort_layout);
        mSeclectBankText = (TextView) mView.findViewById(R.id.select_bank_button);
        mSeclectKindText = (TextView) mView.findViewById(R.id.select_kind_button);

        // Without a connection no request is sent. The empty view is shown in place of the list,
        // and tapping it retries through onClick.
        if (!NetStateConect.hasNetWorkConection(mContext)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            onRefresh();
        }

        // Created here rather than lazily, because initListener attaches the dismiss listener to
        // it right after.
        mSelectKindPopupWindow = new SelectKindPopupWindow(mContext);

    }

    private void initListener() {
        mRecyclerView.setOnRefreshListener(this);
        mRecyclerView.setOnLoadMoreListener(this);
        mSelectBankLayout.setOnClickListener(this);
        mSelectKindLayout.setOnClickListener(this);
        mSelectSort.setOnClickListener(this);
        mEmptyView.setOnClickListener(this);

        mSelectKindPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // The popup's selection is an index held as a string. For example, "3" shows the
                // fourth entry of getDataList() as the kind label.
                if (!TextUtils.isEmpty(mSelectKindPopupWindow.getSelectIndex())) {
                    mSeclectKindText.setText(mSelectKindPopupWindow.getDataList()[Integer
                            .parseInt(mSelectKindPopupWindow.getSelectIndex())]);
                }

                // Index "0" means that no category filter applies, so mCategory becomes empty and
                // getMerchantsList leaves out the category parameter. Any dismiss, even one with
                // no change, refreshes the list.
                if (!"0".equals(mSelectKindPopupWindow.getSelectIndex())) {// 如果全部种类被点击，表示没选择
                    mCategory = mSelectKindPopupWindow.getSelectIndex();
                } else {
                    mCategory = "";
                }
                onRefresh();
            }
        });
    }

    private void initData() {
        // Reads the stored city, with a default city name. The stored area name defaults to that
        // city.
        cityName = SharedPreferencesUtil.readString("location_city", "北京市");
        String areaName = SharedPreferencesUtil.readString("area_name",
                cityName);

        // The names are turned into the values sent to the server through LOCATION_INFO's maps. A
        // name missing from a map gives null, which getMerchantsList treats as no filter.
        if (SysConstants.LOCATION_INFO != null) {
            mCity = SysConstants.LOCATION_INFO.getChild().get(cityName);
            setDistrict(SysConstants.LOCATION_INFO.getGrandson().get(areaName));
        } else {
            mCity = null;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the page becomes visible after its view exists, the toolbar area is reread and
        // the list reloaded, so that a change made elsewhere is applied (the first load is
        // initView's).
        if (isVisibleToUser && mView != null) {
            refreshUI();
            onRefresh();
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

    /**
     * Fragment销毁的时候
     *
     * @see Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        // Sets the support Fragment's private mChildFragmentManager field to null by reflection
        // after detaching. A missing or inaccessible field is rethrown as a RuntimeException.
        super.onDetach();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_bank_layout:
                // The bank card popup is built on first use. It is given the height of the
                // activity's home tabs and dataRefreshHandler, which receives the chosen card.
                if (mSelectBankCardKindPopupWindow == null) {
                    BaseSlidingTabLayout mSlidingTabLayout = (BaseSlidingTabLayout) getActivity()
                            .findViewById(R.id.home_tabs);
                    mSlidingTabLayout.measure(0, 0);
                    mSelectBankCardKindPopupWindow = new SelectBankCardKindPopupWindow(mContext,
                            mSlidingTabLayout.getHeight(), dataRefreshHandler);
                }
                // The current mBankId is passed in each time the popup is shown.
                mSelectBankCardKindPopupWindow
                        .showAsDropDown(mView.findViewById(R.id.select_layout), mBankId);
                break;
            case R.id.select_kind_layout:
                if (mSelectKindPopupWindow == null) {
                    mSelectKindPopupWindow = new SelectKindPopupWindow(mContext);
                }
                mSelectKindPopupWindow.showAsDropDown(mView.findViewById(R.id.select_layout));
                break;
            case R.id.empty_view:
                // Retry from the empty view. The progress indicator is shown, then 500 ms later
                // the list is refreshed and the indicator dismissed. The Handler is created on the
                // main thread, so the Runnable runs there.
                mEmptyView.setVisibility(View.GONE);
                showProgress();
                new Handler().postDelayed(new Runnable() {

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

    private void getMerchantsList() {
        String url = "http://api.service.example/credit/brand/recommendBrand.htm";
        HashMap<String, String> param = new HashMap<String, String>();
        // Each filter is sent only when it is non-empty. City and district are also passed to the
        // adapter at the same time, and an empty one leaves the adapter's earlier value in place.
        if (!TextUtils.isEmpty(mBankId)) {
            param.put("bankId", mBankId);
        }

        if (!TextUtils.isEmpty(mCity)) {
            param.put("city", mCity);
            mListAdapter.setCity(mCity);
        }

        if (!TextUtils.isEmpty(mDistrict)) {
            param.put("district", mDistrict);
            mListAdapter.setDistrict(mDistrict);
        }

        if (!TextUtils.isEmpty(mCategory)) {
            param.put("category", mCategory);
        }

        if (!TextUtils.isEmpty(mBankCardId)) {
            param.put("bankCardId", mBankCardId);
        }

        if (!TextUtils.isEmpty(mId)) {
            param.put("brandId", mId);
        }

        param.put("pageSize", String.valueOf(mPageSize));

        // For a refresh the query holds brandId=0 and pageSize=10, plus whichever filters are set.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both outcomes stop the refresh spinner and release the load-more flag,
                        // so a new refresh or load-more can start.
                        mIsLoadingMore = false;
                        mRecyclerView.setRefresh(false);
                        mEmptyView.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        MerchantMessage message = new Gson().fromJson(response.toString(),
                                MerchantMessage.class);

                        // Only code "200" counts as success. Any other code is shown as a data
                        // error, either on the full page for a first page or through the end
                        // footer for a load-more.
                        if ("200".equals(message.getCode())) {
                            List<MerchantInfo> list = message.getContent().getItemList();
                            if (list != null && list.size() > 0) {
                                int size = list.size();
                                if (mRequestIndex == REQUEST_RECOMEND_LIST) {
                                    // A refresh replaces the list with the new page, and a
                                    // load-more appends to it. A refresh cancels a pending
                                    // load-more, so mRequestIndex is the mode of this response.
                                    mInfos.clear();
                                    mInfos = list;
                                } else {
                                    mInfos.addAll(list);
                                }
                                mListAdapter.setList(mInfos);
                                // The last row's brand id becomes the cursor. For example, a page
                                // ending with brand id "57" makes the next load-more send
                                // brandId=57.
                                mId = list.get(size - 1).getBrandId();

                                // On a first page with 7 rows, fewer than 10, the load footer is
                                // hidden and the end footer shown. With 10 rows, loading more
                                // stays possible. A load-more page leaves the footers as
                                // onLoadMore set them.
                                if (mRequestIndex == REQUEST_RECOMEND_LIST) {
                                    // 每次刷新如果少于pageSize则没有更多数据了
                                    mRecyclerView.toggleLoadFooter(size >= mPageSize);
                                    mRecyclerView.toggleEmptyFooter(size >= mPageSize ? false
                                            : true);
                                    mRecyclerView.scrollToPosition(0);
                                }
                                mListAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page marks the end of the list. For a first page it
                                // also replaces the list with the empty view and the data error
                                // text.
                                ToastUtil.showToast(R.string.no_more);
                                mRecyclerView.toggleEmptyFooter(true);
                                if (mRequestIndex == REQUEST_RECOMEND_LIST) {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                    mEmptyView.setText(R.string.data_error);
                                }
                            }
                        } else {
                            if (mRequestIndex == REQUEST_RECOMEND_LIST) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                                mEmptyView.setText(R.string.data_error);
                                ToastUtil.showToast(R.string.data_error);
                            } else {
                                mRecyclerView.toggleEmptyFooter(true);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIsLoadingMore = false;
                        // A failed first page replaces the list with the empty view. A failed
                        // load-more keeps the rows already shown.
                        if (mRequestIndex == REQUEST_RECOMEND_LIST) {
                            mEmptyView.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                        } else {
                            mEmptyView.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                        // ErrorUtil states 0 and 1 are reported as network errors and state 2 as a
                        // data error. Any other state only changes visibility and the spinner.
                        switch (ErrorUtil.VolleyErrorState(error)) {

                            case 0:
                            case 1: {
                                ToastUtil.showToast(R.string.net_error);
                                mEmptyView.setText(R.string.net_error);
                                break;
                            }
                            case 2: {
                                ToastUtil.showToast(R.string.data_error);
                                mEmptyView.setText(R.string.data_error);
                                break;
                            }

                        }
                        mRecyclerView.setRefresh(false);
                    }
                });

        // onRefresh cancels the list requests by this tag
        jsonObjectRequest.setTag(this);
        mQueue.add(jsonObjectRequest);
    }

    @Override
    public void onLoadMore() {
        // Ignores further load-more calls while one is in flight. The flag is cleared in both the
        // success and the error listener, and by onRefresh. None starts during a refresh, whose
        // cursor is "0".
        if (!mIsLoadingMore && !mRecyclerView.isRefreshing()) {
            // In load-more mode the listeners append rows and report failures on the footer. The
            // cursor left by the previous page is sent.
            mIsLoadingMore = true;
            mRequestIndex = REQUEST_NEXT_RECOMEND_LIST;
            mRecyclerView.toggleLoadFooter(true);// 设置正在加载更多
            mRecyclerView.toggleEmptyFooter(false);
            getMerchantsList();
        }
    }

    @Override
    public void onRefresh() {
        if (!mRecyclerView.isRefreshing()) {
            // The spinner is started here when the refresh is not started by a swipe, for example
            // after a filter change or a retry.
            mRecyclerView.setRefreshing(true);
        }
        // A pending load-more is dropped: its page would be taken as the first one.
        mQueue.cancelAll(this);
        mIsLoadingMore = false;
        // The cursor is reset so the first page is requested again under the current filters.
        mId = "0";
        mRequestIndex = REQUEST_RECOMEND_LIST;
        getMerchantsList();

    }

    /**
     * Receives the bank card chosen in the bank card popup as msg.obj, which must be a
     * BankCardInfo.
     */
    Handler dataRefreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mSelectBankCardKindPopupWindow.dismiss();
            BankCardInfo info = (BankCardInfo) msg.obj;
            // Both ids are sent as filters on the next request. An empty bank id means all card
            // kinds, and the label is set to match.
            mBankId = info.bankInfo.id;
            mBankCardId = info.cardInfo.id;

            if ("".equals(mBankId)) {
                mSeclectBankText.setText("所有卡种");
            } else {
                mSeclectBankText.setText(info.bankInfo.bankName);
            }
            onRefresh();
        }
    };

    private void refreshUI() {

        // Reads the stored area name, which falls back to a default city name. The value "全城"
        // stands for the whole city and is replaced by cityName.
        String areaName = SharedPreferencesUtil.readString("area_name",
                "北京市");

        if (areaName.equals("全城")) {
            areaName = cityName;
        }

        // The district is changed only when LOCATION_INFO is loaded. Otherwise the previous
        // mDistrict stays in force.
        if (SysConstants.LOCATION_INFO != null) {
            // When the chosen area is the city itself, the district is cleared so that no district
            // parameter is sent. "全城" is shown and looked up as the located city.
            if (areaName.equals(cityName)) {
                setDistrict("");
            } else {
                setDistrict(SysConstants.LOCATION_INFO.getGrandson().get(areaName));
            }
        }

        mBaseToolbar.mTopLeftButton.setText(areaName);
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String mCity) {
        this.mCity = mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    /**
     * An empty or null district means no district parameter is sent and the adapter's district is
     * not updated.
     */
    public void setDistrict(String mDistrict) {
        this.mDistrict = mDistrict;
    }
}
