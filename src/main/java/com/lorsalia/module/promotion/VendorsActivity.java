/*
 * Shows a paged list of vendors for one promotion activity, with pull-to-refresh and load-more on
 * a SwipeListView. The activity id, city and district come from the launching intent. onCreate,
 * onRefresh and onLoadMore all call setData, which sends a GET with the activity id, the offerId
 * cursor and a page size of 20. Responses flow into fillData, which replaces or extends
 * mVendorList according to mModeIsLoadMore. It then stores the last row's offerId as the next
 * cursor and pushes the list and location strings into VendorAdapter.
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
import com.lorsalia.view.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VendorsActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, SwipeListView.OnLoadMoreListener
{

    private SwipeListView mLvVendor;

    private Toolbar mToolbar;

    private String mActivityId;

    private TextView mToolbarTitle;

    private VendorAdapter mVendorAdapter;

    private List<VendorInfo> mVendorList = new ArrayList<>();
    //是否是加载更多
    private boolean mModeIsLoadMore = false;
    //最后显示的商户的offerId（用作滑动的时候继续加载使用），默认为空
    private String mOfferId = "";

    //所在城市
    private String mCity;

    //所在区域
    private String mDistrict;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_vendors);
        Intent intent = getIntent();
        mActivityId = intent.getStringExtra("activityId");
        mCity = intent.getStringExtra("city");
        mDistrict = intent.getStringExtra("district");
        initView();
        // The first load uses the cursor's initial value and the mode flag's initial false, so
        // fillData treats it like a refresh.
        setData(mOfferId);
    }

    private void initView()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.str_seller);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mLvVendor = (SwipeListView) findViewById(R.id.lv_vendor);

        // The adapter starts on the same list object as mVendorList; fillData later hands it
        // whatever list that field then holds.
        mVendorAdapter = new VendorAdapter(this, mVendorList);

        mLvVendor.setAdapter(mVendorAdapter);
        // 设置下拉刷新监听
        mLvVendor.setOnRefreshListener(this);
        // 设置上拉加载更多监听
        mLvVendor.setOnLoadMoreListener(this);
    }


    private void setData(String offerId)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("activityId", mActivityId);
        params.put("offerId", offerId);
        params.put("pageSize", "20");
        // The mode is copied at send time so the response handler can tell whether another request
        // changed it in the meantime. Besides the case noted below, a refresh response that
        // arrives after a load-more started is dropped too, since the flag then reads true.
        final boolean modeIsLoadMore = mModeIsLoadMore;
        GsonRequest<VendorsInfo> request = new GsonRequest<>(Request.Method.GET,
                "http://api.vendor-service.example/credit/activity/pageBrands.htm", params, VendorsInfo.class,
                new Response.Listener<VendorsInfo>()
                {
                    @Override
                    public void onResponse(VendorsInfo response)
                    {
                        // A load-more page that comes back after a refresh started is dropped.
                        if (modeIsLoadMore != mModeIsLoadMore) return;

                        // The refresh indicator stops on any response taken; the error listener
                        // below stops it on failure too.
                        mLvVendor.setRefreshing(false);
                        // Only code "200" counts as success. A non-empty page marks the list as
                        // having more and goes to fillData, while an empty or missing page leaves
                        // the list as it was.
                        if (response != null && "200".equals(response.getCode()))
                        {

                            if (response.getContent() != null)
                            {
                                List<VendorInfo> list = response.getContent()
                                        .getBrands();
                                if (list != null && list.size() > 0)
                                {
                                    mLvVendor.setHasMore(true);
                                    fillData(list);
                                }
                            }
                        } else if (response != null
                                && !"200".equals(response.getCode()))
                        {
                            // Any other code shows the server's message in a short snackbar; a
                            // null response does nothing beyond stopping the indicator.
                            Snackbar.make(mLvVendor,
                                    response.getMessage(), Snackbar.LENGTH_SHORT).show();
                        }


                    }
                }, new VolleyErrorListener(true, new VolleyErrorListener.OnErrRespListener()
        {
            @Override
            public void onErrorResponsed(String errorMsg)
            {
                mLvVendor.setRefreshing(false);
            }
        }));
        // The request is only queued here; both listeners run later, when Volley delivers the
        // result.
        VolleyUtil.addToRequestQueue(request);
    }

    /**
     * 填充数据
     */
    public void fillData(List<VendorInfo> list)
    {
        //如果不是加载更多的模式则直接将数据表挂载到mVendorList上，否则将list添加到原来的list上
        if (!mModeIsLoadMore)
        {
            // On refresh the received list itself becomes mVendorList, so later load-more pages
            // are appended to that object.
            mVendorList = list;
        }
        else
        {
            mVendorList.addAll(list);
        }

        //查询完成后保存最后一个显示的商户的offerId
        if (mVendorList != null && mVendorList.size() > 0)
        {
            // The last row's offerId is the cursor for the next load-more; with 40 rows loaded, it
            // is the offerId of row 39.
            mOfferId = mVendorList.get(mVendorList.size() - 1).getOfferId();
            mVendorAdapter.setActivityId(mActivityId);
            mVendorAdapter.setCity(mCity);
            mVendorAdapter.setDistrict(mDistrict);
            // The adapter is given the list again because a refresh replaces the mVendorList
            // reference it held.
            mVendorAdapter.setList(mVendorList);
            mVendorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true with no items added shows an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The toolbar's up arrow, enabled in initView, closes this screen.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //加载更多
    @Override
    public void onLoadMore()
    {
        // The mode is set before setData so that the response appends and the captured flag
        // matches the current one.
        this.mModeIsLoadMore = true;
        setData(mOfferId);
    }

    //下拉刷新
    @Override
    public void onRefresh()
    {
        // Clearing the cursor and the mode before requesting makes the response replace the whole
        // list; a load-more still in flight is then dropped by the mode check in setData.
        this.mOfferId = "";
        this.mModeIsLoadMore = false;
        setData(mOfferId);
    }

}
