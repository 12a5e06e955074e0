/*
 * Draws a vertical picker from a WheelViewAdapter. On every measure and draw, buildItems refills
 * an off-screen LinearLayout with the rows around mCurrentItem, and onDraw shifts it by
 * mScrollingOffset so the current row sits in the middle. Drags, flings run by the Scroller, and
 * the settling scroll from justify all feed pixel deltas into doScroll. doScroll turns each full
 * row of offset into a change of current item and tells the listeners. computeScroll steps the
 * Scroller once per frame and starts justify when a fling ends. mJustifying tells the two kinds of
 * Scroller run apart.
 */
package com.lorsalia.view.selectWheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. Shows getVisibleItems rows of the adapter around the current item, which
 * sits in the middle row under the foreground drawable. Dragging or flinging turns the wheel; when
 * it stops it settles on the nearest item. Each change of the current item is reported to the
 * changing listeners. A cyclic wheel wraps around; otherwise rows past the ends are empty.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * This height is used only until a row has been measured.
     */
    private static final int DEFAULT_ITEM_HEIGHT_DIPS = 36;
    /**
     * Length of the settling scroll in milliseconds.
     */
    private static final int JUSTIFY_DURATION = 300;

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean mCyclic = false;

    /** Pixels the rows are moved down from their rest place; kept within one row. */
    private int mScrollingOffset;

    /** Holds the visible rows; measured and drawn by this view, never attached. */
    private LinearLayout mItemsLayout;
    /**
     * Views taken out of mItemsLayout, handed back to the adapter as convert views on the next
     * build.
     */
    private List<View> mRecycledViews = new ArrayList<>();

    private GradientDrawable mTopShadow;
    private GradientDrawable mBottomShadow;
    private Drawable mCenterDrawable;

    private List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * True while the Scroller is running a settle rather than a fling. computeScroll uses it to
     * decide whether a finished run needs a settle after it.
     */
    private boolean mJustifying;
    /**
     * The last Scroller y seen by computeScroll. Each frame passes on only the change since then,
     * so it is reset to 0 whenever a new run starts at y 0.
     */
    private int mLastScrollerY;
    /**
     * Touch y that has already been turned into scrolling.
     */
    private float mLastTouchY;
    /**
     * A release slower than this, in px per second, settles instead of flinging.
     */
    private final int mMinFlingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mScroller = new Scroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        recycleItems();
        // Recycled views came from the old adapter and may not fit the new one, so they are
        // dropped after being collected.
        mRecycledViews.clear();
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        mCyclic = isCyclic;
        invalidate();
    }

    /**
     * Colors of the shadows drawn from the top and bottom edges towards the middle row.
     */
    public void setShadowColor(int start, int middle, int end) {
        int[] colors = new int[]{start, middle, end};
        mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    /**
     * Drawable laid over the middle row.
     */
    public void setWheelForeground(int resource) {
        mCenterDrawable = getContext().getResources().getDrawable(resource);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Ignored without items, or out of range on a wheel that is not cyclic.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (mCyclic) {
            // Wraps any int into range. With 5 items, -1 becomes 4 and 7 becomes 2.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        // Stops any fling or settle and drops the partial offset, so the wheel jumps straight to
        // the new row.
        mScroller.forceFinished(true);
        mScrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        // Listeners hear only real changes, so doScroll can call this on every move without
        // repeated reports.
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        // Every row is taken to be as tall as the first measured row. Before the first build, 36
        // dp is used, which is 72 px at density 2.0.
        if (mItemsLayout.getChildCount() > 0 && mItemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
            return mItemsLayout.getChildAt(0).getMeasuredHeight();
        }
        return (int) (DEFAULT_ITEM_HEIGHT_DIPS * getResources().getDisplayMetrics().density);
    }

    private void recycleItems() {
        // Children are collected last to first, and buildItems takes from the front, so the last
        // child is reused first.
        for (int i = mItemsLayout.getChildCount() - 1; i >= 0; i--) {
            mRecycledViews.add(mItemsLayout.getChildAt(i));
        }
        mItemsLayout.removeAllViews();
    }

    /**
     * Fills the rows from half a wheel above the current item to half a wheel below it, plus one
     * row each side for the part shown while turning, and measures them to the given width spec.
     */
    private void buildItems(int widthSpec) {
        recycleItems();
        if (mViewAdapter == null) {
            return;
        }
        int count = getItemsCount();
        // With 5 visible items, half is 3, so seven rows are built, from current minus 3 to
        // current plus 3. The outermost rows are seen only while the wheel turns.
        int half = mVisibleItems / 2 + 1;
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            int index = i;
            // A cyclic wheel maps positions past either end back into range. On other wheels those
            // positions stay out of range and become empty rows, so the row count stays the same.
            if (mCyclic && count > 0) {
                index = ((i % count) + count) % count;
            }
            // Each slot takes a recycled view whether or not the adapter ends up using it.
            View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(0);
            View view = null;
            if (index >= 0 && index < count) {
                view = mViewAdapter.getItem(index, convertView, mItemsLayout);
            }
            if (view == null) {
                view = mViewAdapter.getEmptyItem(convertView, mItemsLayout);
            }
            if (view != null) {
                mItemsLayout.addView(view);
            }
        }
        // An unspecified height lets the rows take their natural height. Layout is called here
        // because mItemsLayout is never attached, and nothing else would position its rows.
        mItemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mItemsLayout.layout(0, 0, mItemsLayout.getMeasuredWidth(), mItemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact width the rows are measured unconstrained, and the widest row sets the
        // wheel's width through resolveSize.
        buildItems(widthMode == MeasureSpec.EXACTLY ? widthMeasureSpec
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(mItemsLayout.getMeasuredWidth(), widthMeasureSpec);
        // The wheel asks for visible items times row height, for example 5 rows of 72 px asks for
        // 360 px. resolveSize then limits that to the parent's spec.
        int height = resolveSize(getItemHeight() * mVisibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int center = getHeight() / 2;
        // Rows are rebuilt on every frame so they match mCurrentItem, which doScroll may have just
        // changed.
        buildItems(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        int itemHeight = getItemHeight();

        if (mItemsLayout.getChildCount() > 0) {
            int half = mVisibleItems / 2 + 1;
            // The first built row is half rows above the current one. Moving up that many row
            // heights from the middle row's top puts the current row in the center. Height 360,
            // row 72, half 3: top = 180 - 36 - 216 + offset = -72 + offset.
            int top = center - itemHeight / 2 - half * itemHeight + mScrollingOffset;
            canvas.save();
            canvas.translate(0, top);
            mItemsLayout.draw(canvas);
            canvas.restore();
        }

        if (mCenterDrawable != null) {
            mCenterDrawable.setBounds(0, center - itemHeight / 2, width, center + itemHeight / 2);
            mCenterDrawable.draw(canvas);
        }
        if (mTopShadow != null) {
            // Each shadow runs from its edge to the middle row's edge, leaving the middle row
            // clear. setShadowColor always sets both shadows together, so checking one is enough.
            int shadowHeight = center - itemHeight / 2;
            mTopShadow.setBounds(0, 0, width, shadowHeight);
            mTopShadow.draw(canvas);
            mBottomShadow.setBounds(0, getHeight() - shadowHeight, width, getHeight());
            mBottomShadow.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are still consumed when the wheel is disabled or empty, so they do not reach the
        // views beneath it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The int cast drops the fraction, and mLastTouchY advances only by the amount
                // used. Moves under a pixel therefore add up instead of being lost.
                int delta = (int) (event.getY() - mLastTouchY);
                if (delta != 0) {
                    doScroll(delta);
                    mLastTouchY += delta;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A unit of 1000 gives px per second, the same unit as mMinFlingVelocity.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // A cancel never flings. It only settles.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(velocity) > mMinFlingVelocity) {
                    mJustifying = false;
                    mLastScrollerY = 0;
                    // The fling starts at y 0 with nearly unbounded limits. doScroll is what stops
                    // it at the ends of a wheel that is not cyclic.
                    mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    /**
     * Moves the rows by delta pixels; every full row passed changes the current item. A wheel that
     * is not cyclic stops at its ends, with a third of a row to spare.
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        mScrollingOffset += delta;
        // Integer division truncates toward zero. With 72 px rows, an offset of 80 gives 1 step
        // and leaves 8, and -80 gives -1 and leaves -8. A positive offset moves to earlier items.
        int steps = mScrollingOffset / itemHeight;
        int pos = mCurrentItem - steps;
        boolean stopped = false;
        if (mCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos <= 0) {
            // At the top end, only as many steps are taken as there are items above. The rest of
            // the offset stays as overscroll, which is clamped below.
            steps = mCurrentItem;
            pos = 0;
        } else if (pos >= count - 1) {
            // The same at the bottom end, where steps is negative. Current item 2 of 5 gives -2,
            // which moves to item 4.
            steps = mCurrentItem - count + 1;
            pos = count - 1;
        }
        mScrollingOffset -= steps * itemHeight;
        if (!mCyclic) {
            // With 72 px rows the wheel can be pulled 24 px past its first or last item.
            int spare = itemHeight / 3;
            if (pos == 0 && mScrollingOffset > spare) {
                mScrollingOffset = spare;
                stopped = true;
            } else if (pos == count - 1 && mScrollingOffset < -spare) {
                mScrollingOffset = -spare;
                stopped = true;
            }
        }
        changeCurrentItem(pos);
        // During a drag the Scroller is already finished, so reaching an end only clamps. A fling
        // that reaches an end is cut short and settles at once. A settle is left to finish.
        if (stopped && !mJustifying && !mScroller.isFinished()) {
            mScroller.forceFinished(true);
            justify();
        }
        invalidate();
    }

    /**
     * Turns the wheel to the nearest whole row.
     */
    private void justify() {
        int itemHeight = getItemHeight();
        int delta = -mScrollingOffset;
        // Past half a row, the wheel rolls on to the next row instead of back, if there is a row
        // on that side. With 72 px rows, an offset of 40 rolls 32 px further, and an offset of 30
        // rolls back 30.
        if (mScrollingOffset > itemHeight / 2 && (mCyclic || mCurrentItem > 0)) {
            delta = itemHeight - mScrollingOffset;
        } else if (mScrollingOffset < -itemHeight / 2 && (mCyclic || mCurrentItem < getItemsCount() - 1)) {
            delta = -itemHeight - mScrollingOffset;
        }
        if (delta == 0) {
            return;
        }
        mJustifying = true;
        mLastScrollerY = 0;
        // computeScroll feeds each step of this scroll to doScroll, which changes the current item
        // if the roll crosses a full row.
        mScroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw while the Scroller is active. The invalidate below keeps the frames
        // coming until it stops.
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollerY;
            mLastScrollerY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (mScroller.isFinished()) {
                // A finished fling is followed by a settle. A finished settle only clears the
                // flag.
                if (!mJustifying) {
                    justify();
                } else {
                    mJustifying = false;
                }
            }
            invalidate();
        }
    }
}
