/*
 * Shows the signed-in user's messages in a swipe list, paged by message id. Pull-to-refresh and
 * load-more each set mRequestIndex and call getMessageList, which sends the stored tk, the msgID
 * cursor and the page size. The response callback reads mRequestIndex to decide whether to replace
 * or append DataList and whether to show the empty view. msgID and DataList carry over between
 * requests, so each response moves the cursor on for the next load. Without a tk, the login screen
 * opens instead of a request.
 */
package com.lorsalia.module.mymessage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorsalia.R;
import com.lorsalia.connect.JsonObjectRequest;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.module.login.LoginActivity;
import com.lorsalia.util.NetStateConect;
import com.lorsalia.util.SharedPreferencesUtil;
import com.lorsalia.util.ToastUtil;
import com.lorsalia.view.CustomLoadView;
import com.lorsalia.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRecyclerView.OnLoadMoreListener, View.OnClickListener {

    /**
     * Values of mRequestIndex: 0 means a fresh first page, 1 means the next page appended to the
     * current list.
     */
    private static final int REQUEST_RECOMEND_LIST = 0;
    private static final int REQUEST_NEXT_RECOMEND_LIST = 1;
    private MyMessageAdapter mAdapter;
    private SwipeRecyclerView mListView;
    private TextView mEmptyView;
    private int mRequestIndex;
    private RequestQueue mQueue;
    /**
     * Also the threshold for the load footer: a page with fewer items is taken as the last one.
     */
    private int mPageSize = 10;
    /**
     * Paging cursor sent as messageId: "0" asks for the first page, and after each page it becomes
     * the id of the last item received.
     */
    private String msgID = "0";
    private List<MessageRootContent> DataList = new ArrayList<MessageRootContent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_layout);
        initToolbar();
        mQueue = Volley.newRequestQueue(this);
        mListView = (SwipeRecyclerView) findViewById(R.id.msg_recyclerview);
        mAdapter = new MyMessageAdapter(this);// 绑定Adapter
        mListView.setAdapter(mAdapter);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("我的消息");
        initListener();
        // With no network, the empty view is shown and no request is sent; tapping it retries
        // through onClick.
        if (!NetStateConect.hasNetWorkConection(this)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else
            onRefresh();
    }

    private void initListener() {
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadMoreListener(this);
        mEmptyView.setOnClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_header);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
    	// Resetting the cursor before the request makes a refresh start again from the first page.
    	msgID= "0";
        mRequestIndex = REQUEST_RECOMEND_LIST;
        getMessageList();
    }

    @Override
    public void onLoadMore() {
        mRequestIndex = REQUEST_NEXT_RECOMEND_LIST;
        // The footer shows while the next page loads; the response hides or keeps it depending on
        // the page size.
        mListView.toggleLoadFooter(true);
        getMessageList();
    }

    private void getMessageList() {
        String tk = SharedPreferencesUtil.readString("tk", "");
        // Both the refresh and footer indicators are stopped before going to login, since no
        // response will arrive to clear them.
        if (TextUtils.isEmpty(tk)) {
            mListView.setRefresh(false);
            mListView.toggleLoadFooter(false);
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            String url = "https://api.cardapp.example/credit/user/getMessage.xhtm";
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("messageId", msgID);
            param.put("tk", tk);
            param.put("pageSize", String.valueOf(mPageSize));
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mListView.setRefresh(false);
                    try {
                        // Only code "200" counts as success; any other code, or a null body, shows
                        // a data error toast.
                        if (response != null && response.getString("code").equals("200")) {
                            JSONArray message = response.getJSONObject("content").getJSONArray("itemList");
                            List<MessageRootContent> mList = new ArrayList<MessageRootContent>();
                            for (int i = 0; i < message.length(); i++) {
                                // Items that fail to parse are still added, with their missing
                                // fields null.
                                mList.add(new MessageRootContent(message.getJSONObject(i)));
                            }

                            mEmptyView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);

                            if (mList != null && mList.size() > 0) {
                                // mRequestIndex is read when the response arrives, so it holds
                                // whichever of refresh or load-more ran last.
                                if (mRequestIndex == REQUEST_RECOMEND_LIST) {
                                    DataList.clear();
                                    // A refresh replaces the list with the new page and a
                                    // load-more appends to it; setList then hands this same list
                                    // object to the adapter.
                                    DataList = mList;
                                } else {
                                    DataList.addAll(mList);
                                }
                                mAdapter.setList(DataList);
                                // Example: a page whose last item has id 57 makes the next
                                // load-more send messageId 57.
                                msgID = mList.get(mList.size() - 1).id;
                                mAdapter.notifyDataSetChanged();
                                // A full page shows the load footer, so scrolling to it loads the next one.
                                mListView.toggleLoadFooter(mList.size() >= mPageSize);
                            } else {
                                // An empty page marks the end of the list. On a refresh it also
                                // means there are no messages, so the empty view replaces the
                                // list.
                                mListView.toggleEmptyFooter(true);
                                if (mRequestIndex == REQUEST_RECOMEND_LIST) {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            ToastUtil.showToast(R.string.data_error);
                            // On a failed load-more, the list already shown stays visible; only a
                            // failed refresh falls back to the empty view.
                            if (mRequestIndex == REQUEST_RECOMEND_LIST) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors only stop the pull indicator and show a toast; the load
                    // footer and the views are left as they are.
                    mListView.setRefresh(false);
                    ToastUtil.showToast(R.string.net_error);
                }
            });

            mQueue.add(jsonObjectRequest);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_view:
                mEmptyView.setVisibility(View.GONE);
                showProgress("");
                // The refresh runs 500 ms later on the main thread. The progress dialog is
                // dismissed as soon as the request is queued, not when its response arrives.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onRefresh();
                        dismissProgress();
                    }
                }, 500);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        mQueue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key and the toolbar navigation both return RESULT_OK to the caller.
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showProgress(String message) {
        CustomLoadView.getInstance(MyMessageActivity.this).showProgress(message);
    }

    public void dismissProgress() {
        CustomLoadView.getInstance(MyMessageActivity.this).dismissProgress();
    }
}
