package com.lorsalia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.framework.adapter.TabViewPager;
import com.lorsalia.module.login.LoginManager;

/**
 * Tab bar for a TabViewPager, with one child view per page. Each tab shows a top icon from
 * getDrawableTop. The selected tab swaps to its getSeclectedDrawableTop icon, and that icon id
 * decides which title bars are visible. setTitleLayout, setSearchTitleLayout, setSearchView and
 * setBaseToolbar must be called before a tab matching one of those icons is selected.
 */
public class BaseSlidingTabLayout extends HorizontalScrollView {
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private final BaseSlidingTabStrip mTabStrip;
    private TabViewPager mViewPager;
    private static final int TITLE_OFFSET_DIPS = 24;
    private final static int DEFAULT_TEXT_COLOR = Color.BLACK;
    private final static int DEFAULT_SELECTED_TEXT_COLOR = 0xFF00B5EE;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    private int mTitleOffset;

    private int mTabTitleWidth = 0;
    private static final int TAB_VIEW_PADDING_DIPS = 6;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mCurrentTabIndex = -1;

    private RelativeLayout mTitleLayout;
    private RelativeLayout mSearchTitleLayout;
    private SearchView mSearchView;
    private BaseToolbar mBaseToolbar;

    private int mDefaultTextColor = DEFAULT_TEXT_COLOR;
    private int mSelectedTextColor = DEFAULT_SELECTED_TEXT_COLOR;

    // 构造函数
    public BaseSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //禁止滚动条
        setHorizontalScrollBarEnabled(false);

        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // Converts 24dp to pixels. At density 3.0 this is 72 px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new BaseSlidingTabStrip(context);
        // The strip is the single child a HorizontalScrollView allows, and every tab is added to
        // it.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public BaseSlidingTabLayout(Context context) {
        this(context, null);
    }

    public BaseSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * @param tabColorizer
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     *
     * @param colors
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    public void setDefaultTextColor(int color) {
        mDefaultTextColor = color;
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
    }

    public void setTabTitleWidth(int tabTitleWidth) {
        mTabTitleWidth = tabTitleWidth;
    }

    /**
     * Sets the colors to be used for tab dividers. These colors are treated as a circular array.
     * Providing one color will mean that all tabs are indicated with the same color.
     *
     * @param colors
     */
    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link TabViewPager} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so that the
     * layout can update it's scroll position correctly.
     *
     * @param listener
     * @see TabViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Set the custom layout to be inflated for the tab views.
     *
     * @param layoutResId       Layout id to be inflated
     * @param textViewId        id of the {@link TextView} in the inflated view
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(TabViewPager viewPager) {
        // Clearing first lets a repeat call rebuild the tabs instead of appending duplicates. The
        // rebuilt tabs are uncolored, so no tab counts as selected until changeTab colors one.
        mTabStrip.removeAllViews();
        mCurrentTabIndex = -1;

        mViewPager = viewPager;
        if (viewPager != null) {
            // This replaces any listener already on the pager. Outside listeners must go through
            // setOnPageChangeListener, which gets every event forwarded.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab view is not set via
     * {@link #setCustomTabView(int, int)}.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(mDefaultTextColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
            textView.setAllCaps(true);
        }

        // Converts 6dp to pixels. At density 3.0 this is 18 px.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    private void populateTabStrip() {

        final PagerAdapter adapter = mViewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        // The pager must already have its adapter, or getCount throws NullPointerException.
        // populateTabStrip later overrides this view's color, text size and padding.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (mTabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip,
                        false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // A custom layout must either contain mTabViewTextViewId or have a TextView root.
            // Otherwise tabTitleView stays null and the calls below throw.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            if (mTabTitleWidth != 0) {
                tabTitleView.setWidth(mTabTitleWidth);
            }

            tabTitleView.setTextColor(mDefaultTextColor);

            tabTitleView.setText(adapter.getPageTitle(i));
            tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);

            // getDrawableTop must hold one decimal resource id string per page. Other text throws
            // NumberFormatException, and a shorter list throws IndexOutOfBoundsException.
            Drawable drawable = getResources().getDrawable(
                    Integer.parseInt(mViewPager.getDrawableTop().get(i)));

            // setCompoundDrawables draws using the bounds already set, so they must be set before
            // that call.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tabTitleView.setCompoundDrawables(null, drawable, null, null);

            tabView.setOnClickListener(tabClickListener);
            int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
            tabTitleView.setPadding(padding, padding, padding, padding);

            mTabStrip.addView(tabView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Selection can happen before the view is attached. Re-applying the pager's current item
        // restores both the scroll position and the highlight.
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
            changeTab(mViewPager.getCurrentItem());
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset)
    {
        final int tabStripChildCount = mTabStrip.getChildCount();

        // An out-of-range index is ignored rather than scrolled to.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Example: a tab with left 300 px, offset 50 px and title offset 72 px scrolls to 278.
            // The first tab at rest stays flush at its own left edge.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }

    }

    public void changeTab(int index) {
        // Reselecting the same index does nothing. Because the index starts at -1, the first call
        // always recolors.
        if (index != mCurrentTabIndex) {
            changeTabColor(mCurrentTabIndex, index);
            mCurrentTabIndex = index;
        }

    }

    public void changeTabColor(int before, int now) {
        // getChildAt returns null for -1 or an out-of-range index, so that side is skipped. Every
        // tab view must be a TextView for these casts to work.
        final TextView lastTab = (TextView) mTabStrip.getChildAt(before);
        final TextView currentTab = (TextView) mTabStrip.getChildAt(now);

        if (lastTab != null) {
            lastTab.setTextColor(mDefaultTextColor);
            Drawable lastDrawable = getResources().getDrawable(
                    Integer.parseInt(mViewPager.getDrawableTop().get(before)));
            //设置图片位置的属性
            lastDrawable.setBounds(0, 0, lastDrawable.getMinimumWidth(),
                    lastDrawable.getMinimumHeight());

            lastTab.setCompoundDrawables(null, lastDrawable, null, null);
        }

        if (currentTab != null) {

            currentTab.setTextColor(mSelectedTextColor);
            // The parsed id serves two purposes: it loads the icon, and it selects the title-bar
            // state below. Icons not listed in the switch leave the bars unchanged.
            int currentDrawableId = Integer.parseInt(mViewPager
                    .getSeclectedDrawableTop().get(now));
            Drawable currentDrawable = getResources().getDrawable(currentDrawableId);
            //设置图片位置的属性
            currentDrawable.setBounds(0, 0, currentDrawable.getMinimumWidth(),
                    currentDrawable.getMinimumHeight());
            currentTab.setCompoundDrawables(null, currentDrawable, null, null);

            switch (currentDrawableId) {
                case R.drawable.homepage_button_down:
                    mTitleLayout.setVisibility(View.VISIBLE);
                    mSearchTitleLayout.setVisibility(View.GONE);
                    mBaseToolbar.getTopLeftText().setVisibility(View.GONE);
                    mBaseToolbar.mTopLeftButton.setVisibility(View.VISIBLE);

                    // When logged in, the scope selector replaces the head title, and its
                    // background follows isIsAll (all or owner).
                    if (LoginManager.getInstance().hasLogin()) {
                        mBaseToolbar.getChooseExtent().setVisibility(View.VISIBLE);
                        mBaseToolbar.getHeadTitle().setVisibility(View.GONE);
                        //ALL
                        if (mBaseToolbar.isIsAll()) {
                            mBaseToolbar.getChooseExtent().setBackgroundResource(R.drawable.all);
                            //OWNER
                        } else {
                            mBaseToolbar.getChooseExtent().setBackgroundResource(R.drawable.owner);
                        }
                    } else {
                        mBaseToolbar.getChooseExtent().setVisibility(View.GONE);
                        mBaseToolbar.getHeadTitle().setVisibility(View.VISIBLE);
                    }
                    break;
                case R.drawable.near_button_down:
                    mTitleLayout.setVisibility(View.VISIBLE);
                    mSearchTitleLayout.setVisibility(View.GONE);
                    mBaseToolbar.mTopLeftButton.setVisibility(View.GONE);
                    mBaseToolbar.getTopLeftText().setVisibility(View.VISIBLE);

                    if (LoginManager.getInstance().hasLogin()) {
                        mBaseToolbar.getChooseExtent().setVisibility(View.VISIBLE);
                        mBaseToolbar.getHeadTitle().setVisibility(View.GONE);
                        //ALL
                        if (mBaseToolbar.isIsAll()) {
                            mBaseToolbar.getChooseExtent().setBackgroundResource(R.drawable.all);
                            //OWNER
                        } else {
                            mBaseToolbar.getChooseExtent().setBackgroundResource(R.drawable.owner);
                        }
                    } else {
                        mBaseToolbar.getChooseExtent().setVisibility(View.GONE);
                        mBaseToolbar.getHeadTitle().setVisibility(View.VISIBLE);
                    }
                    break;
                case R.drawable.recommend_button_down:
                    mTitleLayout.setVisibility(View.VISIBLE);
                    mSearchTitleLayout.setVisibility(View.GONE);
                    mBaseToolbar.mTopLeftButton.setVisibility(View.VISIBLE);
                    mBaseToolbar.getTopLeftText().setVisibility(View.GONE);
                    mBaseToolbar.getChooseExtent().setVisibility(View.GONE);
                    mBaseToolbar.getHeadTitle().setVisibility(View.VISIBLE);
                    break;
                case R.drawable.profile_button_down:
                    // The profile tab hides both the normal and the search title bars.
                    mSearchTitleLayout.setVisibility(View.GONE);
                    mTitleLayout.setVisibility(View.GONE);
                    mSearchView.setVisibility(View.GONE);
                    break;
                case R.drawable.search_button_down:
                    mSearchTitleLayout.setVisibility(View.VISIBLE);
                    mTitleLayout.setVisibility(View.GONE);
                    mSearchView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

    }

    public RelativeLayout getTitleLayout() {
        return mTitleLayout;
    }

    public void setTitleLayout(RelativeLayout mTitleLayout) {
        this.mTitleLayout = mTitleLayout;
    }

    public RelativeLayout getSearchTitleLayout() {
        return mSearchTitleLayout;
    }

    public void setSearchTitleLayout(RelativeLayout mSearchTitleLayout) {
        this.mSearchTitleLayout = mSearchTitleLayout;
    }

    public SearchView getSearchView() {
        return mSearchView;
    }

    public void setSearchView(SearchView mSearchView) {
        this.mSearchView = mSearchView;
    }

    public BaseToolbar getBaseToolbar() {
        return mBaseToolbar;
    }

    public void setBaseToolbar(BaseToolbar mBaseToolbar) {
        this.mBaseToolbar = mBaseToolbar;
    }

    /**
     * Finds the clicked tab by identity. setCurrentItem then leads to onPageSelected, which does
     * the recoloring.
     */
    private class TabClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    public int getCurrentTabIndex() {
        return mCurrentTabIndex;
    }

    /**
     * This does not recolor anything. The next changeTab treats this index as the previous tab and
     * resets its color.
     */
    public void setCurrentTabIndex(int mCurrentTabIndex) {
        this.mCurrentTabIndex = mCurrentTabIndex;
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener
    {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            //调用scrollToTab() 方法以确保选中的标签在正确的位置。
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already keeps the strip in place. When idle,
            // as with a jump that has no scrolling, this positions it instead.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }

            // Runs for every selection, whatever the scroll state, so the colors always follow the
            // pager.
            changeTab(position);
        }

    }

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @param position
         * @return return the color of the indicator used when {@code position} is selected.
         */
        public int getIndicatorColor(int position);

        /**
         * @param position
         * @return return the color of the divider drawn to the right of {@code position}.
         */
        public int getDividerColor(int position);

    }

}
