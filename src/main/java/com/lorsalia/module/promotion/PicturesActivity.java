/*
 * Full-screen pager showing each picture of the list received in the "pics" extra, with a title, a
 * current/total counter and a download button. Each page is a PictureItemFragment built by the
 * inner pager adapter from the shared list. mPos tracks the selected page: onPageSelected updates
 * it and the counter, and the download button saves the picture at mPos. The pager opens at the
 * first picture, matching the initial mPos of 0.
 */
package com.lorsalia.module.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.framework.BaseActivity;

import java.util.List;

public class PicturesActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private ViewPager mVpPictures;
    private ImageButton mBtDownload;

    private TextView mTvTitle;
    private TextView mTvCurrent;
    private TextView mTvTotal;

    private PagerAdapter mPicsAdapter;
    private List<PictureInfo> mPics;
    private String mTitle;
    /**
     * Zero-based index of the visible page, shown to the user as mPos + 1.
     */
    private int mPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pictures);
        Intent intent = getIntent();
        // The unchecked cast relies on the sender putting a list of PictureInfo under "pics", as
        // PicAdapter does.
        mPics = (List<PictureInfo>)intent.getSerializableExtra("pics");
        mTitle = intent.getStringExtra("title");
        initView();
        setData();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar_header);
        mToolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.str_pic);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mVpPictures = (ViewPager)this.findViewById(R.id.vp_pictures);
        // FragmentStatePagerAdapter keeps only the saved state of off-screen pages rather than
        // their fragments.
        mPicsAdapter = new PicsPagerAdapter(getSupportFragmentManager());
        mVpPictures.setAdapter(mPicsAdapter);
        mVpPictures.setOnPageChangeListener(this);

        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mTvCurrent = (TextView)findViewById(R.id.tv_current);
        mTvTotal = (TextView)findViewById(R.id.tv_total);
        mBtDownload = (ImageButton)findViewById(R.id.bt_download);
        mBtDownload.setOnClickListener(this);
    }

    private void setData() {
        mTvTitle.setText(mTitle);
        mTvCurrent.setText(String.valueOf(mPos + 1));
        // mPics must be non-null here; five pictures show "1" as current and "5" as total on
        // opening.
        mTvTotal.setText(String.valueOf(mPics.size()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_download:
            String pic = mPics.get(mPos).getPic();
            // The URL is trimmed when present; null is passed on and downloadPic ignores it.
            PicDownloadUtil.downloadPic(pic != null ? pic.trim() : null);
            break;

        default:
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps mPos in step with the pager so the download button acts on the picture on screen.
        mPos = position;
        mTvCurrent.setText(String.valueOf(mPos + 1));
    }

    class PicsPagerAdapter extends FragmentStatePagerAdapter {

        public PicsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the full list and its own index, and the fragment picks its picture
            // from them.
            return PictureItemFragment.newInstance(mPics, position);
        }

        @Override
        public int getCount() {
            return mPics != null ? mPics.size() : 0;
        }

    }

}
