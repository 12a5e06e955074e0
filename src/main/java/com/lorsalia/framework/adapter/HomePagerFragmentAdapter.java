/*
 * Supplies the five bottom-tab pages of the home screen to a ViewPager and passes refresh requests
 * carried in an Intent to the page that is already attached. init fills four parallel lists in the
 * same order: fragments, titles, and unselected and selected icon resource ids stored as strings.
 * Index i in each list therefore describes tab i. instantiateItem records, for each position, the
 * tag under which the FragmentManager holds that page. update then uses the tag to find the live
 * fragment and casts it by position. The two icon lists are read through drawableTop and
 * getSelectedTopDrawable.
 */
package com.lorsalia.framework.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lorsalia.R;
import com.lorsalia.fragment.BaseFragment;
import com.lorsalia.module.homepage.fragment.HomePageFragment;
import com.lorsalia.module.nearby.NearbyFragment;
import com.lorsalia.module.recommend.fragment.RecomendFragment;
import com.lorsalia.module.search.fragment.SearchFragment;
import com.lorsalia.module.usercenter.fragment.UserCenterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * <br>此fragment适配器，用在首页底部tabbar，与{@link TabViewPager}配套使用
 */
public class HomePagerFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Tab order is fixed by init: 0 HomePageFragment, 1 NearbyFragment, 2 RecomendFragment, 3
     * SearchFragment, 4 UserCenterFragment. The casts in update's switch depend on this order.
     */
    private final ArrayList<BaseFragment> mFragments= new ArrayList<BaseFragment>();

    private Context mContext;

    private List<String> mTitles = new ArrayList<String>();

    /**
     * Drawable ids converted to strings, e.g. String.valueOf(R.drawable.homepage_button), parallel
     * to mFragments.
     */
    private List<String> mTopDrawable = new ArrayList<String>();

    private List<String> mSelectedTopDrawable = new ArrayList<String>();

    /**
     * Kept so update can find attached fragments by tag; the same manager is also given to super.
     */
    private FragmentManager mFm;

    /**
     * Indexed by tab position and filled only by instantiateItem. Until the pager instantiates a
     * page the list is empty, and update then does nothing.
     */
    private List<String> mTagList = new ArrayList<String>();

    public HomePagerFragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext=context;
        mFm=fm;
        // init has to run after mContext is assigned, because it reads string resources through
        // it.
        init();
    }

    /**
     * Each block adds one entry to every one of the four lists so they stay the same length.
     * Adding a tab means adding to each list, and inserting one before position 2 shifts the
     * positions that update's casts expect.
     */
    private void init(){
        HomePageFragment homePageFragment=HomePageFragment.init("");
        mFragments.add(homePageFragment);
        mTitles.add(mContext.getString(R.string.homepage_tab));
        mTopDrawable.add(String.valueOf(R.drawable.homepage_button));
        mSelectedTopDrawable.add(String.valueOf(R.drawable.homepage_button_down));

        NearbyFragment nearbyFragment=NearbyFragment.init("");
        mFragments.add(nearbyFragment);
        mTitles.add(mContext.getString(R.string.near_tab));
        mTopDrawable.add(String.valueOf(R.drawable.near_button));
        mSelectedTopDrawable.add(String.valueOf(R.drawable.near_button_down));

        RecomendFragment recomendFragment=RecomendFragment.init("");
        mFragments.add(recomendFragment);
        mTitles.add(mContext.getString(R.string.recommend_tab));
        mTopDrawable.add(String.valueOf(R.drawable.recommend_button));
        mSelectedTopDrawable.add(String.valueOf(R.drawable.recommend_button_down));

        SearchFragment searchFragment=SearchFragment.init("");
        mFragments.add(searchFragment);
        mTitles.add(mContext.getString(R.string.search_tab));
        mTopDrawable.add(String.valueOf(R.drawable.search_button));
        mSelectedTopDrawable.add(String.valueOf(R.drawable.search_button_down));

        UserCenterFragment userCenterFragment=UserCenterFragment.getInstance("");
        mFragments.add(userCenterFragment);
        mTitles.add(mContext.getString(R.string.profile_tab));
        mTopDrawable.add(String.valueOf(R.drawable.profile_button));
        mSelectedTopDrawable.add(String.valueOf(R.drawable.profile_button_down));


    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance built in init; FragmentPagerAdapter calls this only when no
        // fragment with the position's tag is attached yet.
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public int getCount() {
        // Five after construction, one per block in init.
        return mFragments.size();
    }

    @Override
    public Object instantiateItem (ViewGroup container, int position) {
        // The tag is recorded before delegating, at the tab's position (update reads it by
        // position). It is built in the "android:switcher:<viewId>:<itemId>" form, so
        // findFragmentByTag can locate the attached fragment.
        while (mTagList.size() <= position) mTagList.add(null);
        mTagList.set(position, makeFragmentName(container.getId(), (int)getItemId(position)));
        return super.instantiateItem(container, position);
    }

    public void update(Intent intent){
        // pos defaults to 0, the first tab, when the extra is missing. Only the literal "-1" skips
        // setDistrict, so a missing district is passed on as null. An empty or missing flag skips
        // setFlag.
        int pos=intent.getIntExtra("pos", 0);
        String district=intent.getStringExtra("district");
        String flag=intent.getStringExtra("flag");

        int size=mTagList.size();
        // Any exception, such as pos past the recorded tags or a cast mismatch, is logged and the
        // update is dropped.
        try {
        if(size>0){
            Fragment fragment =mFm
                    .findFragmentByTag(mTagList.get(pos));
            // Null when that page has not been attached, in which case nothing is refreshed.
            if (fragment!=null){
                switch (pos){
                    // Flag and district are applied before onRefresh so the refresh sees the new
                    // values; onRefresh runs even when neither was changed.
                    case 0:
                        if(!TextUtils.isEmpty(flag)){
                            ((HomePageFragment)fragment).setFlag(flag);
                        }
                        if(!"-1".equals(district)){
                            ((HomePageFragment)fragment).setDistrict(district);
                            }
                        ((HomePageFragment)fragment).onRefresh();

                        break;
                    // Refreshes only when a flag is given; district is not used for this tab.
                    case 1:
                        if(!TextUtils.isEmpty(flag)){
                            ((NearbyFragment)fragment).setFlag(flag);
                            ((NearbyFragment)fragment).onRefresh();
                        }

                        break;
                    // Ignores flag and always refreshes after the optional district change.
                    case 2:
                        if(!"-1".equals(district)){
                            ((RecomendFragment)fragment).setDistrict(district);
                        }
                        ((RecomendFragment)fragment).onRefresh();

                        break;
                    // Positions 3 and 4, and any other pos, receive no update.
                    default:
                        break;
                }
            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same tag format FragmentPagerAdapter uses for the pages it attaches; for example, viewId 7
     * and index 2 give "android:switcher:7:2".
     */
    public static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show up here.
     */
    public List<String> drawableTop(){
        return mTopDrawable;
    }

    public List<String> getSelectedTopDrawable() {
        return mSelectedTopDrawable;
    }

    /**
     * Replaces the list reference; later calls to getSelectedTopDrawable return the new list.
     */
    public void setSelectedTopDrawable(List<String> mSelectedTopDrawable) {
        this.mSelectedTopDrawable = mSelectedTopDrawable;
    }
}
