/*
 * Tab row that paints its own decorations over its child tab views. The owner reports pager
 * position and offset through onViewPagerPageChanged, and each report triggers a redraw. In that
 * redraw the indicator rectangle is interpolated between the edges of the current tab and the next
 * one. Colors are looked up per position at draw time, so changing the colorizer or the arrays
 * shows on the next frame.
 */
package com.lorsalia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside BaseSlidingTabLayout. Draws a bar under the selected tab, sliding with the
 * pager, and a divider right of each tab but the last. Colors come from the custom TabColorizer if
 * one is set, else from the color arrays (used in turn by position); no colors, nothing drawn.
 */
class BaseSlidingTabStrip extends LinearLayout {

    private static final int INDICATOR_THICKNESS_DIPS = 3;
    private static final int DIVIDER_THICKNESS_DIPS = 1;
    private static final float DIVIDER_HEIGHT = 0.5f;

    private final int mIndicatorThickness;
    private final Paint mIndicatorPaint = new Paint();
    private final Paint mDividerPaint = new Paint();

    private int[] mIndicatorColors = new int[0];
    private int[] mDividerColors = new int[0];
    private BaseSlidingTabLayout.TabColorizer mCustomTabColorizer;

    private int mSelectedPosition;
    private float mSelectionOffset;

    BaseSlidingTabStrip(Context context) {
        super(context);
        // LinearLayout skips onDraw by default; this turns drawing on so the indicator and the
        // dividers appear.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // Thicknesses are fixed at construction from dips: at density 2 the bar is 6 px and each
        // divider 2 px.
        mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
        mDividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));
    }

    void setCustomTabColorizer(BaseSlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Setting either array drops any custom colorizer, so the arrays take effect.
        mCustomTabColorizer = null;
        mIndicatorColors = colors;
        invalidate();
    }

    void setDividerColors(int... colors) {
        mCustomTabColorizer = null;
        mDividerColors = colors;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    private Integer indicatorColor(int position) {
        if (mCustomTabColorizer != null) {
            return mCustomTabColorizer.getIndicatorColor(position);
        }
        // Colors repeat by position: with 2 colors, tab 3 uses colors[1]. Null means nothing is
        // drawn.
        return mIndicatorColors.length == 0 ? null : mIndicatorColors[position % mIndicatorColors.length];
    }

    private Integer dividerColor(int position) {
        if (mCustomTabColorizer != null) {
            return mCustomTabColorizer.getDividerColor(position);
        }
        return mDividerColors.length == 0 ? null : mDividerColors[position % mDividerColors.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();

        // A selected position beyond the child count, for example after tabs were removed, skips
        // the indicator.
        if (childCount > 0 && mSelectedPosition < childCount) {
            View selectedTab = getChildAt(mSelectedPosition);
            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            Integer color = indicatorColor(mSelectedPosition);
            // While swiping, both edges blend toward the next tab: offset 0.25, left 0 and next
            // left 100 give a left edge of 25. On the last tab no blending happens.
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View nextTab = getChildAt(mSelectedPosition + 1);
                left = (int) (mSelectionOffset * nextTab.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTab.getRight() + (1f - mSelectionOffset) * right);
            }
            // The color comes from the selected tab even mid-swipe, so the indicator color itself
            // does not blend.
            if (color != null) {
                mIndicatorPaint.setColor(color);
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
            }
        }

        // Dividers span the middle half of the strip: height 48 gives a divider 24 px tall
        // starting at top 12.
        int dividerHeight = (int) (DIVIDER_HEIGHT * height);
        int top = (height - dividerHeight) / 2;
        for (int i = 0; i < childCount - 1; i++) {
            Integer color = dividerColor(i);
            if (color != null) {
                View child = getChildAt(i);
                mDividerPaint.setColor(color);
                canvas.drawLine(child.getRight(), top, child.getRight(), top + dividerHeight, mDividerPaint);
            }
        }
    }
}
