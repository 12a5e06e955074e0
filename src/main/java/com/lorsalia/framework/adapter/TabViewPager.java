/*
 * A ViewPager that also carries two lists of tab-bar icon resource ids stored as strings, one for
 * the unselected state and one for the selected state. The class does not read these lists itself.
 * Callers set and read them, and their shape matches what HomePagerFragmentAdapter's drawableTop
 * and getSelectedTopDrawable return.
 */
package com.lorsalia.framework.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>继承自{@link ViewPager}， 配合{@link HomePagerFragmentAdapter}使用
 * <br>主要封装了tabbar的状态，图标等
 */
public class TabViewPager extends ViewPager {
    //底部tab栏未选中状态下的图标
    private List<String> mDrawableTop = new ArrayList<>();
    //底部tab栏选中状态下的图标
    private List<String> mSeclectedDrawableTop = new ArrayList<>();
    /**
     * Only the two-argument constructor used by layout inflation is provided.
     */
    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<String> getDrawableTop() {
        return mDrawableTop;
    }

    /**
     * Stores the reference as given; passing null makes getDrawableTop return null.
     */
    public void setDrawableTop(List<String> drawableTop) {
        mDrawableTop = drawableTop;
    }

    public List<String> getSeclectedDrawableTop() {
        return mSeclectedDrawableTop;
    }

    public void setSeclectedDrawableTop(List<String> seclectedDrawableTop) {
        mSeclectedDrawableTop = seclectedDrawableTop;
    }
}
