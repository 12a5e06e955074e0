/*
 * Wraps a vertical RecyclerView, created in code, in a SwipeRefreshLayout and adds load-more
 * scrolling to pull-to-refresh. The adapter must be a StoreAdapter, since setRefreshing and the
 * scroll listener cast to it to drive the footer. When the last store row comes into view, the
 * listener calls onLoadMore once and clears mHasMore until the owner calls setHasMore(true) after
 * a non-empty page. While mHasMore is false, it shows the footer's empty text instead.
 */
package com.lorsalia.module.promotion;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalia.R;

public class SwipeStoresRecyclerView extends SwipeRefreshLayout {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private RecyclerView mRecyclerView;
	private OnLoadMoreListener mOnLoadMoreListener;
	private LinearLayoutManager mLinearLayoutManager;
	/**
	 * Starts false, so nothing loads more until the owner enables it after a first page.
	 */
	private boolean mHasMore = false;

	public SwipeStoresRecyclerView(Context context) {
		super(context);
		initView(context);
	}

	public SwipeStoresRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.setColorSchemeResources(R.color.col_theme, android.R.color.holo_green_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light);
		mRecyclerView = new RecyclerView(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mRecyclerView.setLayoutParams(layoutParams);
		mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mLinearLayoutManager = new LinearLayoutManager(context);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 解决touch的时候刷新时间冲突
				if (isRefreshing()) {
					// While a refresh runs, the swipe is disabled and the touch consumed, so a
					// second pull cannot begin.
					setEnabled(false);
					return true;
				} else {
					setEnabled(true);
					return false;
				}
			}
		});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();
				int totalItemCount = mLinearLayoutManager.getItemCount();
				// The item count includes the footer, so count - 2 is the last store: with 20
				// stores plus the footer, the check fires when position 19 is the last one
				// visible.
				if (lastVisiblePosition == totalItemCount - 2) {
					// Skips a list with only one store, and also the -1 returned when no row is
					// visible.
					if (lastVisiblePosition > 0) {
						if (mHasMore && !isRefreshing() && !isLoadingMore()) {
							if (mOnLoadMoreListener != null) {
								StoreAdapter adapter = (StoreAdapter) mRecyclerView.getAdapter();
								adapter.toggleLoadFooter(true);
								mOnLoadMoreListener.onLoadMore();
							}
							// Cleared even when no listener is set, so each page is requested at
							// most once however often the end is scrolled into view.
							mHasMore = false;
						} else if (!mHasMore && !isLoadingMore()) {
							// When no more pages are expected and none is loading, the footer shows
							// the empty text.
							StoreAdapter adapter = (StoreAdapter) mRecyclerView.getAdapter();
							adapter.toggleEmptyFooter(true);
						}
					}
				}
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		addView(mRecyclerView);
	}

	public void setHasMore(boolean hasMore) {
		this.mHasMore = hasMore;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.mOnLoadMoreListener = loadMoreListener;
	}

	public void setAdapter(RecyclerView.Adapter adapter) {
		if (mRecyclerView != null) {
			mRecyclerView.setAdapter(adapter);
		}
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		super.setRefreshing(refreshing);
		// Every change of refresh state hides the load footer, so the adapter must be set before
		// this is called.
		StoreAdapter adapter = (StoreAdapter) mRecyclerView.getAdapter();
		adapter.toggleLoadFooter(false);
	}

	public RecyclerView getRecyclerView() {
		return mRecyclerView;
	}

	private boolean isLoadingMore() {
		StoreAdapter adapter = (StoreAdapter) mRecyclerView.getAdapter();
		return adapter.isLoadingMore();
	}
}
