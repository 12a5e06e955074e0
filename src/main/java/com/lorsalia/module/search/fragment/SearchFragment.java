/*
 * A search screen that runs keyword searches against a web API and keeps a local history of what
 * was searched. A query submitted in the host activity's SearchView is saved to history and sent
 * as a POST, and the results fill a swipe list. Later pages are fetched with a cursor taken from
 * the last item received, its doc and score. mRequestIndex tells the shared response handlers
 * whether a reply is a first page or a next page. Typing shows the stored history, loaded on a
 * background task, and tapping an entry copies it into the search box.
 */
package com.lorsalia.module.search.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorsalia.R;
import com.lorsalia.connect.JsonObjectRequest;
import com.lorsalia.db.SearchInfoHelper;
import com.lorsalia.fragment.BaseFragment;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.framework.adapter.BaseRecyclerAdapter;
import com.lorsalia.module.search.adapter.SearchContentAdapter;
import com.lorsalia.module.search.adapter.SearchListAdapter;
import com.lorsalia.module.search.model.SearchContentInfo;
import com.lorsalia.module.search.model.SearchInfo;
import com.lorsalia.module.search.model.SearchMessage;
import com.lorsalia.util.ErrorUtil;
import com.lorsalia.util.NetStateConect;
import com.lorsalia.util.ToastUtil;
import com.lorsalia.view.SwipeRecyclerView;
import com.lorsalia.view.WrapRecyclerView;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchFragment extends BaseFragment implements View.OnClickListener, SwipeRecyclerView.OnLoadMoreListener,
		SwipeRefreshLayout.OnRefreshListener {

	private Context mContext;
	private View mView;
	private RequestQueue mQueue;
	private SwipeRecyclerView mRecyclerView;
	private SearchListAdapter mListAdapter;
	private SearchContentAdapter mContentListAdapter;
	// 搜索历史列表控件
	private WrapRecyclerView mSearchContentView;
	private List<SearchContentInfo> mInfos = new ArrayList<SearchContentInfo>();
	// 搜索历史列表
	private List<SearchInfo> mSearchInfos = new ArrayList<SearchInfo>();
	
	private String mKeyWords;
	private SearchView mSearchView;
	private TextView mEmptyView;
	private boolean mIsSearch;
	private InputMethodManager mInputMethodManager;
	
	public static SearchFragment init(String param1) {
		SearchFragment fragment = new SearchFragment();

		Bundle args = new Bundle();
		args.putSerializable("string", param1);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once per fragment instance and reused afterwards. It is
		// detached from its old parent first, because a view can have only one parent, so
		// initView, initListener and initData run just once.
		if (mView != null) {
			if (mView.getParent() != null) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_search_layout, null);
			initView();
			initListener();
			initData();
		}
		return mView;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The queue made here is shared by every search request and is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(mContext);
		mRecyclerView = (SwipeRecyclerView) mView.findViewById(R.id.id_recyclerview);
		mListAdapter = new SearchListAdapter(getActivity());
		mRecyclerView.setAdapter(mListAdapter);
		
		// The search box belongs to the host activity's title bar, so this cast fails unless the
		// host is a FrameworkActivity.
		mSearchView = (SearchView) ((FrameworkActivity)getActivity()).getSearchTitleView().findViewById(R.id.search_view);
		mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
		
		
		mSearchContentView = (WrapRecyclerView) mView.findViewById(R.id.id_searchview);
		mLayoutManager = new LinearLayoutManager(mContext);
		mSearchContentView.setLayoutManager(mLayoutManager);
		// The adapter starts with mSearchInfos. The history task later replaces the field and the
		// adapter's list together.
		mContentListAdapter = new SearchContentAdapter(mContext, mSearchInfos);
		mSearchContentView.setAdapter(mContentListAdapter);
		
	}
	private RecyclerView.LayoutManager mLayoutManager;
	
	/**
	 * 设置点击监听等事件
	 */
	private void initListener() {
		mRecyclerView.setOnRefreshListener(this);
		mRecyclerView.setOnLoadMoreListener(this);
		mEmptyView.setOnClickListener(this);
		// Returning true consumes the close event, so SearchView's default close handling does not
		// run.
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public boolean onClose() {
				return true;
			}
		});
		
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String searchContent) {
				mSearchContentView.setVisibility(View.GONE);
				// When offline, only a toast is shown. The keyword is not changed, nothing is
				// saved to history, and the keyboard is still hidden.
				if (!NetStateConect.hasNetWorkConection(mContext)) {
					ToastUtil.showToast(R.string.net_error);
				}else {
					// mKeyWords must be set before onRefresh, because getSearchList reads it to
					// build the request.
					mKeyWords = searchContent;
					onRefresh();
					// An empty submit still refreshes the list but is not stored in history.
					if (!TextUtils.isEmpty(searchContent)) {
						SearchInfo searchInfo= new SearchInfo();
						searchInfo.setSearchContent(searchContent);
						SearchInfoHelper searchInfoHelper = new SearchInfoHelper(mContext);
						searchInfoHelper.open();
						searchInfoHelper.insertSearchInfo(searchInfo);
						searchInfoHelper.close();
					}
				}
				hideSoftInput();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Non-empty text reloads the history from the database on every change and shows
				// it. Cleared text hides the history list.
				if (newText != null && newText.length() > 0 && !mIsSearch) {
					new getSearchContentListTask().execute();
					mIsSearch = false;
				}else {
					mSearchContentView.setVisibility(View.GONE);
				}
				return true;
			}
		});
		
		mContentListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position, long id) {
				// Passing false fills the box without submitting. The text change then triggers
				// onQueryTextChange, which reloads the history.
				mSearchView.setQuery(mSearchInfos.get(position).getSearchContent(), false);
			}
		});
	}
	
	
	/**
	 * 加载数据
	 */
	private void initData() {
	}
	
	@Override
	public void initFragment() {
		super.initFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The change is posted to the main thread's queue, so it runs after the current resume
		// pass has finished.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mSearchView.setFocusable(false);
			}
		});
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

		// Sets the support Fragment's private mChildFragmentManager field to null by reflection.
		// If the field is missing or not accessible, the error is rethrown unchecked and detach
		// fails.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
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
		// A tap on the empty view works as a retry. The progress dialog is dismissed right after
		// the request is queued, not when the reply arrives.
		case R.id.empty_view: {
			mEmptyView.setVisibility(View.GONE);
			showProgress();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onRefresh();
					dismissProgress();
				}
			}, 500);
			
		}
			break;
		default:
			break;
		}
	}
	/**
	 * These values select, through mRequestIndex, whether a reply replaces the list or is appended
	 * to it.
	 */
	private static final int REQUEST_SEARCH_LIST = 0;
	private static final int REQUEST_NEXT_SEARCH_LIST = 1;
	private int mRequestIndex;
	/**
	 * mDocId and mSocre hold the doc and score of the last item received. When they are empty, the
	 * next request asks for the first page.
	 */
	private String mDocId;
	private String mSocre;
	/**
	 * A page shorter than this size is taken to be the last one.
	 */
	private int mPageSize = 10;
	
	private void getSearchList() {
		String url = "http://api.service.example/credit/activity/search.htm";
		Map<String, String> param = new HashMap<String, String>();
		// Empty values are left out, so a first page sends only the keyword and pageSize, for
		// example keyword plus pageSize "10".
		if (!TextUtils.isEmpty(mKeyWords)) {
			param.put("keyword", mKeyWords);
		}
		if (!TextUtils.isEmpty(mDocId)) {
			param.put("doc", mDocId);
		}
		if (!TextUtils.isEmpty(mSocre)) {
			param.put("score", mSocre);
		}
		param.put("pageSize", String.valueOf(mPageSize));
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, param, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The flag is cleared before parsing, so further loads are allowed again whatever
				// the reply contains.
				mIsLoadingMore = false;
				mRecyclerView.setRefresh(false);
				mEmptyView.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.VISIBLE);
				SearchMessage message = new SearchMessage();
				// If parsing fails, the method returns with the list already visible and
				// refreshing stopped, and no message is shown.
				try {
					message = new Gson().fromJson(response.toString(), SearchMessage.class);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if ("200".equals(message.getCode())) {
					List<SearchContentInfo> list = message.getContent().getItemList();
					// An empty page shows the end footer. If it is the first page, the list is
					// also replaced by the empty view with the data error text.
					if (null == list || list.size() <= 0) {
						ToastUtil.showToast(R.string.no_more);
						mRecyclerView.toggleEmptyFooter(true);
						if (mRequestIndex == REQUEST_SEARCH_LIST) {
							mEmptyView.setVisibility(View.VISIBLE);
							mRecyclerView.setVisibility(View.GONE);
							mEmptyView.setText(R.string.data_error);
						}
						return;
					}
					int size = list.size();
					// A first page replaces mInfos with the returned list object after emptying
					// the old one. A next page is appended to the existing list.
					if (mRequestIndex == REQUEST_SEARCH_LIST) {
						mInfos.clear();
						mInfos = list;
					}else {
						mInfos.addAll(list);
					}
					mListAdapter.setList(mInfos);
					// The cursor moves to the last item. For example, if that item has doc "d9"
					// and score "0.5", the next page request sends doc=d9 and score=0.5.
					mDocId = list.get(size - 1).getDoc();
					mSocre = list.get(size - 1).getScore();
					// Footers are set here only for first pages. With 10 items the load footer
					// turns on and the empty footer off; with 7 items it is the reverse. Next
					// pages keep the footers that onLoadMore set.
					if (mRequestIndex == REQUEST_SEARCH_LIST) {
						mRecyclerView.toggleLoadFooter(size >= mPageSize);
						mRecyclerView.toggleEmptyFooter(size >= mPageSize ? false : true);
						mRecyclerView.scrollToPosition(0);
					}
					mListAdapter.notifyDataSetChanged();
				}else {
					// A non-200 code hides the list on a first page. On a next page it only shows
					// the end footer.
					if (mRequestIndex == REQUEST_SEARCH_LIST) {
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
				mIsLoadingMore = false;
				// A failed first page shows the empty view, while a failed next page keeps the
				// list already loaded.
				if (mRequestIndex == REQUEST_SEARCH_LIST) {
					mEmptyView.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.GONE);
				}else {
					mEmptyView.setVisibility(View.GONE);
					mRecyclerView.setVisibility(View.VISIBLE);
				}
				// Result values 0 and 1 show the network error text, and 2 shows the data error
				// text. Any other value only changes visibility.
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
		// onRefresh cancels the list requests by this tag
		jsonObjectRequest.setTag(this);
		mQueue.add(jsonObjectRequest);
	}
	/**
	 * This flag is set in onLoadMore and cleared by any reply or by onRefresh.
	 */
	private boolean mIsLoadingMore;
	
	@Override
	public void onLoadMore() {
		// This ignores scroll triggers while a next-page request is still outstanding (onRefresh
		// cancels it) or a refresh runs, whose cursor is empty.
		if (!mIsLoadingMore && !mRecyclerView.isRefreshing()) {
			mIsLoadingMore = true;
			mRequestIndex = REQUEST_NEXT_SEARCH_LIST;
			mRecyclerView.toggleLoadFooter(true);
			mRecyclerView.toggleEmptyFooter(false);
			getSearchList();
		}
	}

	@Override
	public void onRefresh() {
		// The check stops the refresh indicator from being set again when the call comes from a
		// swipe, which has already started it.
		if (!mRecyclerView.isRefreshing()) {
			mRecyclerView.setRefreshing(true);
		}
		// A pending next page is dropped: it would be taken as the first page.
		mQueue.cancelAll(this);
		mIsLoadingMore = false;
		// Clearing the cursor makes getSearchList leave doc and score out of the request.
		mDocId = "";
		mSocre = "";
		mRequestIndex = REQUEST_SEARCH_LIST;
		getSearchList();
	}

	/**
     * 隐藏虚拟键盘
     */
    private void hideSoftInput() {
        if (mInputMethodManager != null) {
            // The keyboard is hidden only when some view has focus; otherwise nothing happens.
            View v = getActivity().getCurrentFocus();
            if (v != null) {
            	mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            	mSearchView.clearFocus();
            }
        }
    }
	
	/**
	 * Reads the stored search history in doInBackground, off the main thread, and hands it to the
	 * views in onPostExecute, on the main thread.
	 */
	class getSearchContentListTask extends AsyncTask<String, Integer, String> {
		private List<SearchInfo> mLoadedInfos;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			SearchInfoHelper searchInfoHelper = new SearchInfoHelper(mContext);
			searchInfoHelper.open();
			// The loaded history replaces mSearchInfos in onPostExecute, together with the
			// adapter's list. Item clicks index mSearchInfos, so both must stay the same list.
			mLoadedInfos = searchInfoHelper.getSearchInfoList();
			searchInfoHelper.close();
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// If the history is empty, the previous list is kept and only a toast is shown.
			if (mLoadedInfos.size() > 0) {
				mSearchInfos = mLoadedInfos;
				mContentListAdapter.setDatalist(mSearchInfos);
				mContentListAdapter.notifyDataSetChanged();
				mSearchContentView.setVisibility(View.VISIBLE);
			}else {
				showToast(R.string.no_more);
			}
		}
	}
}
