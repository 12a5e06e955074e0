/*
 * Wraps a ListView in a pull-to-refresh layout and adds a footer that shows either a loading bar
 * or a "no more" text for paging. The list reports its scrolls to this class. At the bottom, this
 * class either asks the OnLoadMoreListener for a page or shows the no-more text, then forwards the
 * call to any outside scroll listener. Paging state is mHasMore, which the caller sets again after
 * each page, plus the loading bar's visibility, which serves as the in-progress flag.
 */
package com.lorsalia.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsalia.R;

/**
 * 将SwipeRefreshLayout和ListView初步封装，实现上拉加载更多<br>
 *
 */
public class SwipeListView extends SwipeRefreshLayout implements android.widget.AbsListView.OnScrollListener {
    // 列表
    private ListView mListView;
    // 监听列表滑动
    private AbsListView.OnScrollListener mOnScrollListener;
    // “没有更多”条目
    private TextView mTvEmpty;
    // 是否允许加载更多
    private boolean mHasMore = false;
    // 正在加载栏
    private LinearLayout mLayoutMore;

    // 加载更多的监听器
    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * 设置滑动监听事件
     *
     * @param onScrollListener
     */
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SwipeListView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Sets up the list, attaches the footer and makes this class the list's scroll listener. Each
     * constructor runs it before any other method can touch the list or footer fields.
     */
    private void initView(Context context) {
        // 设置下拉刷新转圈的颜色
        this.setColorSchemeResources(R.color.col_theme, android.R.color.holo_green_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light);

        mListView = new ListView(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mListView.setLayoutParams(params);
        mListView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
        mListView.setDivider(getResources().getDrawable(R.drawable.transparent));
        mListView.setSelector(android.R.color.transparent);
        // 关闭回弹效果
        mListView.setOverScrollMode(OVER_SCROLL_NEVER);
        // 底部footer：加载中 / 没有更多
        View footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
        mLayoutMore = (LinearLayout) footerView.findViewById(R.id.layout_more);
        mTvEmpty = (TextView) footerView.findViewById(R.id.tv_empty);
        // Adding the footer during construction places it before any setAdapter call, which older
        // Android versions require for a footer to appear.
        mListView.addFooterView(footerView);
        mListView.setOnScrollListener(this);

        // 添加列表,主要是为了在主界面布局，可以使其更容易调用
        addView(mListView);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Only the footer's loading bar and no-more text take the resource; super is not called,
        // so this layout's own background stays unchanged.
        mLayoutMore.setBackgroundResource(resid);
        mTvEmpty.setBackgroundResource(resid);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mListView != null) {
            mListView.setAdapter(adapter);
        }
    }

    /**
     * Set this back to true after each page that may be followed by another, because onScroll
     * clears it as soon as it starts a load.
     */
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    /**
     * 重写该方法，目的是：<br>
     * 1.控制加载更多的显示和隐藏； <br>
     *
     * @param refreshing
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Super runs first, so isRefreshing() already equals the argument, and toggleLoadFooter
        // hides the loading bar for both true and false; this is how a finished page load clears
        // the bar.
        toggleLoadFooter(refreshing);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastItem = view.getLastVisiblePosition();
        // The footer counts as an item, so this is true once the footer is the last visible row.
        // With 10 rows plus the footer, totalItemCount is 11 and lastItem must be 10. lastItem > 0
        // skips a list holding only the footer.
        if (lastItem == totalItemCount - 1 && lastItem > 0) {// listview滑动到底端
            // onScroll repeats many times during a fling; the visible loading bar is what stops a
            // second request while one is pending.
            if (mHasMore && !isRefreshing() && !isLoadingMore()) {// 需要加载更多
                if (mOnLoadMoreListener != null) {
                    toggleLoadFooter(true);// 显示加载条
                    mOnLoadMoreListener.onLoadMore();
                }
                // Cleared even when no listener is set. The caller must call setHasMore(true)
                // after each page, or the next bottom scroll after it shows the no-more text
                // instead (while the page loads, the loading bar stays).
                mHasMore = false;// 每次加载后需重新设置，防止重复加载
            } else if (!mHasMore && !isLoadingMore()) {// 不需要显示加载条
                // Reached when paging is off and nothing is loading, whether or not a
                // pull-to-refresh is running.
                toggleEmptyFooter(true);
            }
        }

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * 控制加载更多的显示和隐藏
     *
     * @param isShow
     */
    private void toggleLoadFooter(boolean isShow) {
        // The bar is shown only when no pull-to-refresh is running, and showing it hides the
        // no-more text so at most one footer part is visible.
        if (isShow && !isRefreshing()) {
            toggleEmptyFooter(false);// 在加载时，需要关闭“没有更多”条目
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
    private void toggleEmptyFooter(boolean isShow) {
        if (isShow) {
            mLayoutMore.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
        }
    }

    public ListView getListView() {
        return mListView;
    }

    private boolean isLoadingMore() {
        return mLayoutMore.getVisibility() == View.VISIBLE;
    }

    public interface OnLoadMoreListener {
        /**
         * 加载更多时回调该方法
         */
        void onLoadMore();
    }

}
