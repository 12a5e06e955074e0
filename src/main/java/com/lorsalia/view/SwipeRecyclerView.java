/*
 * Wraps a WrapRecyclerView with a vertical linear layout manager in a pull-to-refresh layout, with
 * a footer holding a loading bar and a "no more" text. A scroll listener records the last visible
 * position and allows pull-to-refresh only while the first item is fully visible. When scrolling
 * stops at the last adapter position, it calls the OnLoadMoreListener, then forwards every event
 * to an outside listener. The footer parts change only when the caller calls toggleLoadFooter or
 * toggleEmptyFooter.
 */
package com.lorsalia.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.framework.adapter.RecyclerWrapAdapter;

/**
 * 将SwipeRefreshLayout与RecyclerView结合，实现其下拉刷新和上滑加载更多<br>
 *
 */
public class SwipeRecyclerView extends SwipeRefreshLayout {
    private LinearLayoutManager mLayoutManager;
    private WrapRecyclerView mListView;

    private RecyclerView.OnScrollListener mOnScrollListener;

    private LinearLayout mLayoutMore;
    private OnLoadMoreListener mOnLoadMoreListener;
    private RecyclerWrapAdapter mRecyclerAdapter;

    /**
     * Written by onScrolled and read when scrolling goes idle; it stays 0 until the first scroll
     * event arrives.
     */
    private int mLastVisibleItem;
    private TextView mTvEmpty;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * 设置滑动监听事件
     *
     * @param onScrollListener
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SwipeRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.setColorSchemeResources(R.color.col_theme, android.R.color.holo_green_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light);
        mListView = new WrapRecyclerView(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mListView.setLayoutParams(params);
        mLayoutManager = new LinearLayoutManager(context);
        mListView.setLayoutManager(mLayoutManager);

        // 关闭回弹效果
        mListView.setOverScrollMode(OVER_SCROLL_NEVER);
        // 底部footer：加载中 / 没有更多，点击不做处理
        View footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
        // Setting a listener makes the footer clickable, so taps on it land here and do nothing.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mLayoutMore = (LinearLayout) footerView.findViewById(R.id.layout_more);
        mTvEmpty = (TextView) footerView.findViewById(R.id.tv_empty);
        mListView.addFootView(footerView);
        mListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch of the list. While refreshing, it disables this layout and
                // returns true, consuming the event so the list does not scroll. Otherwise it
                // re-enables pull-to-refresh, which holds until the next onScrolled recomputes it
                // from the first visible item.
                boolean enable = false;
                if (isRefreshing()) {
                    // 正在刷新时禁止触发下拉刷新，并拦截列表的触摸事件
                    SwipeRecyclerView.this.setEnabled(false);
                    enable = true;
                } else {
                    // 非刷新时启用下拉刷新
                    SwipeRecyclerView.this.setEnabled(true);
                }
                return enable;
            }
        });
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling comes to rest with the last adapter position visible;
                // for an adapter reporting 20 items, mLastVisibleItem must be 19. No loading state
                // is checked here, so each such stop calls onLoadMore again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && mRecyclerAdapter != null
                        && mLastVisibleItem + 1 == mRecyclerAdapter.getItemCount()) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                }
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // 滑动列表的位置到最上面，则可以下拉刷新，否则禁止
                int firstVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                // findFirstCompletelyVisibleItemPosition gives NO_POSITION (-1) when no item is
                // fully shown, so pull-to-refresh is off then as well as whenever the list is
                // scrolled away from the top.
                setEnabled(firstVisiblePosition == 0);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });

        // 添加列表,主要是为了在主界面布局，可以使其更容易调用
        addView(mListView);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Only the footer parts take the resource; super is not called, so this layout keeps its
        // own background.
        mLayoutMore.setBackgroundResource(resid);
        mTvEmpty.setBackgroundResource(resid);
    }

    public void addHeaderView(View headView) {
        if (mListView != null) {
            mListView.addHeaderView(headView);
        }
    }

    public void setAdapter(RecyclerWrapAdapter recyclerAdapter) {
        if (mListView != null) {
            // The adapter is kept so the idle-scroll check can read its item count; until this is
            // called that check never passes.
            mRecyclerAdapter = recyclerAdapter;
            mListView.setWrapAdapter(mRecyclerAdapter);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Only passes through; the loading bar is not touched here, so callers end a page load
        // with toggleLoadFooter(false).
        super.setRefreshing(refreshing);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setOnItemClickListener(RecyclerItemClickListener itemClickListener) {
        // Each call adds another item touch listener rather than replacing the previous one.
        mListView.addOnItemTouchListener(itemClickListener);
    }

    /**
     * 控制加载更多的显示和隐藏
     *
     * @param isShow
     */
    public void toggleLoadFooter(boolean isShow) {
        // The bar is shown only when no pull-to-refresh is running; unlike toggleEmptyFooter, this
        // leaves the no-more text as it is.
        if (isShow && !isRefreshing()) {
            mLayoutMore.setVisibility(View.VISIBLE);
        } else {
            mLayoutMore.setVisibility(View.GONE);
        }
    }

    /**
     * 控制“没有更多”显示和隐藏
     *
     * @param isShow
     */
    public void toggleEmptyFooter(boolean isShow) {
        if (isShow) {
            mLayoutMore.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
        }
    }

    public WrapRecyclerView getListView() {
        return mListView;
    }

    public boolean isLoadingMore() {
        return mLayoutMore.getVisibility() == View.VISIBLE;
    }

    public void setRefresh(boolean refresh) {
        setRefreshing(refresh);
    }

    /**
     * 滚动列表到指定位置
     *
     * @param position
     */
    public void scrollToPosition(int position) {
        mLayoutManager.scrollToPosition(position);
    }
}
