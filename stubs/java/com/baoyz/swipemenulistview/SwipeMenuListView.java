// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview, early 1.0.x API):
// a ListView whose rows slide left under a horizontal swipe to show the row's menu (made by the
// SwipeMenuCreator). A row opens when swiped past half its menu width; a tap on a menu item calls
// OnMenuItemClickListener.onMenuItemClick(position, menu, index) and closes the row. Touching the
// list elsewhere while a row is open only closes that row.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Touch handling runs in three steps: dispatchTouchEvent resets the gesture state on each down and
 * swallows a whole gesture that began by closing an open row; startSwipe, reached from
 * onInterceptTouchEvent or onTouchEvent, claims a horizontal drag; onTouchEvent then drives the
 * touched MenuRow. While dragging, a row's offset follows the finger, held between 0 and its menu
 * width, and on release a 200 ms Scroller animation, stepped by computeScroll, finishes the
 * opening or closing. MenuAdapter recycles MenuRows: a reused row is closed at once and hands its
 * old content view back to the wrapped adapter, and the creator fills a menu only when a new row
 * is built.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int ANIMATION_DURATION = 200;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;

    private float mDownX;
    private float mDownY;
    private int mStartOffset;
    private MenuRow mTouchRow;
    private MenuRow mOpenRow;
    private boolean mSwiping;
    private boolean mNoSwipe;
    private boolean mIgnoreGesture;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private MenuRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof MenuRow ? (MenuRow) child : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mSwiping = false;
            mNoSwipe = false;
            mIgnoreGesture = false;
            mDownX = ev.getX();
            mDownY = ev.getY();
            mTouchRow = rowAt(mDownX, mDownY);
            if (mOpenRow != null && mOpenRow.isOpen()
                    && (mTouchRow != mOpenRow || !mOpenRow.isOnMenu(mDownX - mOpenRow.getLeft()))) {
                mOpenRow.close(true);
                mOpenRow = null;
                mIgnoreGesture = true;
            }
            mStartOffset = mTouchRow != null ? mTouchRow.getScrollX() : 0;
        }
        if (mIgnoreGesture) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Decides, on a move, whether this gesture swipes the touched row: a horizontal move past the
     * touch slop before any vertical one.
     */
    private boolean startSwipe(MotionEvent ev) {
        if (mSwiping || mNoSwipe || mTouchRow == null || !mTouchRow.hasMenu()) {
            return mSwiping;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        if (dy > mTouchSlop && dy >= dx) {
            mNoSwipe = true;
        } else if (dx > mTouchSlop && dx > dy) {
            mSwiping = true;
            mDownX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mSwiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !mSwiping && startSwipe(ev)) {
            // The list had this gesture so far: end its press or scroll.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mSwiping) {
            if (action == MotionEvent.ACTION_MOVE) {
                mTouchRow.setOffset(mStartOffset + (int) (mDownX - ev.getX()));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mSwiping = false;
                if (mTouchRow.getScrollX() > mTouchRow.getMenuWidth() / 2) {
                    mTouchRow.open();
                    mOpenRow = mTouchRow;
                } else {
                    mTouchRow.close(true);
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Puts each row of the given adapter in a MenuRow; everything else is the given adapter's.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(getContext(), mAdapter.getView(position, null, parent), menu);
            } else {
                row.close(false);
                row.setContentView(mAdapter.getView(position, row.getContentView(), parent));
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * One row: the adapter's view, with the menu laid out right of it; scrolling the row left by up
     * to the menu's width brings the menu in.
     */
    private class MenuRow extends ViewGroup {
        private View mContentView;
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        private final Scroller mScroller;
        private int mMenuWidth;
        int mPosition;

        MenuRow(Context context, View contentView, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mScroller = new Scroller(context);
            mContentView = contentView;
            addView(contentView);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                mMenuView.addView(createItemView(context, items.get(i), i));
                mMenuWidth += items.get(i).getWidth();
            }
            addView(mMenuView);
        }

        private View createItemView(Context context, SwipeMenuItem item, final int index) {
            TextView view = new TextView(context);
            view.setBackground(item.getBackground());
            view.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            view.setTextColor(item.getTitleColor());
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
                    LinearLayout.LayoutParams.MATCH_PARENT));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                    }
                    close(true);
                }
            });
            return view;
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            if (contentView != mContentView) {
                removeView(mContentView);
                mContentView = contentView;
                addView(contentView, 0);
            }
        }

        boolean hasMenu() {
            return mMenuWidth > 0;
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        boolean isOpen() {
            return getScrollX() > 0 || (!mScroller.isFinished() && mScroller.getFinalX() > 0);
        }

        /** Whether x (in this row's unscrolled coordinates) falls on the shown part of the menu. */
        boolean isOnMenu(float x) {
            return x >= getWidth() - getScrollX();
        }

        void setOffset(int offset) {
            mScroller.forceFinished(true);
            scrollTo(Math.max(0, Math.min(offset, mMenuWidth)), 0);
        }

        void open() {
            mScroller.startScroll(getScrollX(), 0, mMenuWidth - getScrollX(), 0, ANIMATION_DURATION);
            invalidate();
        }

        void close(boolean animate) {
            if (animate) {
                mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, ANIMATION_DURATION);
                invalidate();
            } else {
                mScroller.forceFinished(true);
                scrollTo(0, 0);
            }
        }

        @Override
        public void computeScroll() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                invalidate();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            mContentView.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0,
                    mContentView.getLayoutParams().height));
            int width = mContentView.getMeasuredWidth();
            int height = mContentView.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            mContentView.layout(0, 0, width, height);
            mMenuView.layout(width, 0, width + mMenuWidth, height);
        }
    }
}
