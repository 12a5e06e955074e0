/*
 * Shows one promotion, fetched by the id passed in the launching intent, as a scrolling page with
 * its picture, title, praise button, card types, period, text sections, pictures and vendors.
 * onCreate builds the views and starts a load with the spinner on. setData sends a GET whose
 * successful reply goes through fillData, and the swipe-to-refresh gesture repeats the same
 * request. mPromotionContent keeps the last reply's content and decides whether sharing is
 * offered, while mPraiseStat records whether a praise may still be sent and becomes "N" once
 * praisePromotion succeeds. Clicks, the fold toggle, refresh and card-row taps all come back
 * through this activity's own listener methods.
 */
package com.lorsalia.module.promotion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.lorsalia.R;
import com.lorsalia.connect.GsonRequest;
import com.lorsalia.connect.VolleyErrorListener;
import com.lorsalia.connect.VolleyUtil;
import com.lorsalia.constant.SysConstants;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.model.UsualRespInfo;
import com.lorsalia.module.comments.CommentUtil;
import com.lorsalia.module.login.LoginActivity;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.view.NoScrollGridView;
import com.lorsalia.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * NewApi lint warnings are suppressed for the whole class, which covers calls such as
 * setBackgroundTintList in setPraisedEnable.
 */
@SuppressLint("NewApi")
public class PromotionDetailActivity extends BaseActivity implements View.OnClickListener, 
        CompoundButton.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {
    protected static final String TAG = PromotionDetailActivity.class.getSimpleName();
    
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private ImageButton mBtClose;
    private MenuItem mActionShare;
    
    private ViewGroup mLayoutPromotion;
    private SwipeRefreshLayout mSwipeLayout;
    private ScrollView mSvPromotion;
    private ImageView mIvPicture;
    private TextView mTvProTitle;
    
    private FloatingActionButton mFabPraised;
    private ViewGroup mLayoutTb;
    private ToggleButton mTbUnfold;
    private LinearLayout mLayoutPeriod;
    private TextView mTvProPeriod;
    private LinearLayout mLayoutIntro;
    private TextView mTvProIntro;
    private LinearLayout mLayoutContent;
    private TextView mTvProContent;
    private LinearLayout mLayoutJoinWay;
    private TextView mTvJoinWay;
    
    private LinearLayout mLayoutCardType;
    private LinearLayout mLayoutCardList;
    /**
     * This is the card list container's own LayoutParams object. Its height is changed in place
     * and then set again on the container, so the new height takes effect.
     */
    private ViewGroup.LayoutParams mCardListParams;
    private NoScrollListView mLvCardType;
    private List<BankCardInfo> mCardTypeList;
    private CardTypeAdapter mCardTypeAdapter;
    
    private LinearLayout mLayoutPic;
    private NoScrollGridView mGvPic;
    private List<PictureInfo> mPics;
    private PicAdapter mPicAdapter;
    
    private NoScrollListView mLvVendor;
    private View mFooterView;
    private List<VendorInfo> mVendorList;
    private VendorAdapter mVendorAdapter;
    private ViewGroup mLayoutComment;
    
    /**
     * These three intent extras are read once in onCreate. The id goes into both requests and the
     * comment call, and all three are forwarded to the vendor adapter and to VendorsActivity.
     */
    private String mActivityId;
    private String mCity;
    private String mDistrict;
    
    /**
     * Holds "Y" while a praise may be sent. It is copied from each reply and set to "N" after a
     * successful praise.
     */
    private String mPraiseStat;
    /**
     * Stays null until a successful reply, and is set to null again if a reply carries no content.
     * The share action is shown and handled only while it is non-null.
     */
    private PromotionDetailInfo.Content mPromotionContent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_promotion_detail);

        Intent intent = getIntent();
        mActivityId = intent.getStringExtra("activityId");
        mCity = intent.getStringExtra("city");
        mDistrict = intent.getStringExtra("district");
        
        initView();
        // The spinner is turned on before the first request so the initial load is visible.
        // setRefreshing posts the change, so it appears once the layout is attached.
        setRefreshing(true);
        setData();
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
        mBtClose = (ImageButton) findViewById(R.id.bt_close);
        mBtClose.setVisibility(View.VISIBLE);
        mBtClose.setOnClickListener(this);
        
        mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.str_promotion_title);
        setSupportActionBar(mToolbar);
        // The home-as-up arrow is handled in onOptionsItemSelected, where it finishes this page.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        mLayoutPromotion = (ViewGroup) findViewById(R.id.layout_promotion);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.layout_swipe);
        mSwipeLayout.setColorSchemeResources(R.color.col_theme, 
                android.R.color.holo_green_light, 
                android.R.color.holo_red_light, 
                android.R.color.holo_orange_light);
        mSwipeLayout.setOnRefreshListener(this);
        
        mSvPromotion = (ScrollView) findViewById(R.id.sv_promotion);
        mIvPicture = (ImageView) findViewById(R.id.iv_pic);
        mTvProTitle = (TextView) findViewById(R.id.tv_title);
        
        mLayoutComment = (ViewGroup) findViewById(R.id.layout_bottom);
        mLayoutComment.setOnClickListener(this);
        mFabPraised = (FloatingActionButton) findViewById(R.id.fab_praise);
        // Kept invisible until fillData calls setPraisedEnable, which makes it visible in both
        // states.
        mFabPraised.setVisibility(View.INVISIBLE);
        mFabPraised.setOnClickListener(this);
        
        mLayoutCardType = (LinearLayout) findViewById(R.id.layout_card_type);
        mLayoutCardList = (LinearLayout) findViewById(R.id.layout_card_list);
        mCardListParams = mLayoutCardList.getLayoutParams();
        
        mLvCardType = (NoScrollListView) findViewById(R.id.lv_card_type);
        // mCardTypeList is still null here. fillData hands the adapter its real list later through
        // setList.
        mCardTypeAdapter = new CardTypeAdapter(this, mCardTypeList);
        mLvCardType.setAdapter(mCardTypeAdapter);
        mLvCardType.setOnItemClickListener(this);
        
        mLayoutTb = (ViewGroup) findViewById(R.id.layout_tb);
        mTbUnfold = (ToggleButton) findViewById(R.id.tb_unfold);
        mLayoutTb.setOnClickListener(this);
        mTbUnfold.setOnCheckedChangeListener(this);
        // The fold row stays hidden until a reply has more than one card.
        mLayoutTb.setVisibility(View.GONE);
        
        mLayoutPeriod = (LinearLayout) findViewById(R.id.layout_pro_period);
        mTvProPeriod = (TextView) findViewById(R.id.tv_pro_period);
        
        mLayoutIntro = (LinearLayout) findViewById(R.id.layout_pro_intro);
        mTvProIntro = (TextView) findViewById(R.id.tv_pro_intro);
        
        mLayoutContent = (LinearLayout) findViewById(R.id.layout_pro_content);
        mTvProContent = (TextView) findViewById(R.id.tv_pro_content);
        
        mLayoutJoinWay = (LinearLayout) findViewById(R.id.layout_join_way);
        mTvJoinWay = (TextView) findViewById(R.id.tv_join_way);
        
        mLayoutPic = (LinearLayout) findViewById(R.id.layout_pic);
        mGvPic = (NoScrollGridView) findViewById(R.id.gv_pic);
        mPicAdapter = new PicAdapter(this, mPics, 9);
        mGvPic.setAdapter(mPicAdapter);
        
        mLvVendor = (NoScrollListView) findViewById(R.id.lv_vendor);
        mFooterView = findViewById(R.id.layout_footer);
        // The "more vendors" footer stays hidden until a reply lists ten or more vendors.
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(this);
        mVendorAdapter = new VendorAdapter(this, mVendorList);
        mLvVendor.setAdapter(mVendorAdapter);
    }

    private void setData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("activityId", mActivityId);
        
        GsonRequest<PromotionDetailInfo> request = new GsonRequest<PromotionDetailInfo>(
                Request.Method.GET, "http://api.promo-service.example/credit/activity/getActivity.htm",
                map, PromotionDetailInfo.class, 
                new Response.Listener<PromotionDetailInfo>() {

                    @Override
                    public void onResponse(PromotionDetailInfo response) {
                        // Only a non-null reply whose code is exactly "200" changes the page. Any
                        // other code leaves the previous content on screen.
                        if (response != null 
                                && "200".equals(response.getCode())) {
                            fillData(response.getContent());
                        }
                        // The spinner is stopped whether or not the reply was usable.
                        setRefreshing(false);
                    }
                }, new VolleyErrorListener(true, new VolleyErrorListener.OnErrRespListener() {

                    // The error path also stops the spinner, so a failed refresh does not leave it
                    // spinning.
                    @Override
                    public void onErrorResponsed(String errorMsg) {
                        setRefreshing(false);
                    }
                }));
        
        VolleyUtil.addToRequestQueue(request);
    }

    private void fillData(PromotionDetailInfo.Content content) {
        // Every reply scrolls the page back to the top, so refreshed content is read from its
        // start.
        mSvPromotion.smoothScrollTo(0, 0);
        // Stored before the null check, so a reply without content also hides sharing the next
        // time the menu is built.
        mPromotionContent = content;
        
        if (content != null) {
            // An empty id is treated as "no data". A snackbar is shown and every view keeps its
            // previous state.
            if (TextUtils.isEmpty(content.getActivityId())) {
                Snackbar.make(mLayoutPromotion, getString(R.string.str_promotion) 
                        + getString(R.string.str_no_data), Snackbar.LENGTH_SHORT).show();
            } else {
                // The menu may not be built yet when the reply arrives. In that case
                // onCreateOptionsMenu shows the item itself from mPromotionContent.
                if (mActionShare != null) mActionShare.setVisible(true);
                
                // picture
                if (!TextUtils.isEmpty(content.getPicture())) {
                    // If the load fails, Glide falls back to a randomly chosen default picture.
                    // Loading with the application context ties the request to the app rather than
                    // to this activity.
                    Glide.with(getApplicationContext()).load(content.getPicture())
                    .error(getPicRes()).centerCrop().into(mIvPicture);
                } else {
                    mIvPicture.setImageResource(getPicRes());
                }
                
                // title
                mTvProTitle.setText(content.getActTitle());
                
                // praised
                mPraiseStat = content.getPraised();
                
                // praiseEnable reads mPraiseStat, so it must be assigned just above. A value of
                // "Y" gives the active icon; "N", null or empty gives the inactive one.
                if (!TextUtils.isEmpty(content.getPraised()) && praiseEnable()) {
                    setPraisedEnable(true);
                } else {
                    setPraisedEnable(false);
                }
                
                // card type
                // no cards gives an empty list, so an earlier list is not left on screen
                mCardTypeList = content.getBankCards() != null ? content.getBankCards() : new ArrayList<BankCardInfo>();
                if (mCardTypeList != null) {
                    mCardTypeAdapter.setList(mCardTypeList);
                    mCardTypeAdapter.notifyDataSetChanged();
                    // With more than one card, for example three, the list is clipped to
                    // card_list_height and the fold toggle is shown. With zero or one card it
                    // wraps its content and the toggle is hidden.
                    if (mCardTypeList.size() > 1) {
                        mCardListParams.height = getResources()
                                .getDimensionPixelSize(R.dimen.card_list_height);
                        mLayoutTb.setVisibility(View.VISIBLE);
                    } else {
                        mCardListParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mLayoutTb.setVisibility(View.GONE);
                    }
                    // The parameters are set again so the container is laid out with the new
                    // height.
                    mLayoutCardList.setLayoutParams(mCardListParams);
                } 
                
                // promotion period
                if (!TextUtils.isEmpty(content.getActTime())) {
                    mTvProPeriod.setText(content.getActTime());
                    mLayoutPeriod.setVisibility(View.VISIBLE);
                } else {
                    mLayoutPeriod.setVisibility(View.GONE);
                }
                
                // promotion intro
                if (!TextUtils.isEmpty(content.getActIntroduce())) {
                    mTvProIntro.setText(content.getActIntroduce());
                    mLayoutIntro.setVisibility(View.VISIBLE);
                } else {
                    mLayoutIntro.setVisibility(View.GONE);
                }
                
                // promotion content
                if (!TextUtils.isEmpty(content.getActContent())) {
                    // LinkMovementMethod is needed for the rewritten link spans to receive taps at
                    // all.
                    mTvProContent.setText(dressUpContent(content.getActContent()));
                    mTvProContent.setMovementMethod(LinkMovementMethod.getInstance());
                    mLayoutContent.setVisibility(View.VISIBLE);
                } else {
                    mLayoutContent.setVisibility(View.GONE);
                }
                
                // join type('join content')
                if (!TextUtils.isEmpty(content.getJoinType())) {
                    mTvJoinWay.setText(content.getJoinType());
                    mLayoutJoinWay.setVisibility(View.VISIBLE);
                } else {
                    mLayoutJoinWay.setVisibility(View.GONE);
                }
                
                // promotion pictures
                mPics = content.getPics();
                // A null or empty picture list hides the whole picture section.
                if (mPics != null && mPics.size() > 0) {
                    mLayoutPic.setVisibility(View.VISIBLE);
                    mPicAdapter.setTitle(content.getActTitle());
                    mPicAdapter.setList(mPics);
                    mPicAdapter.notifyDataSetChanged();
                } else {
                    mLayoutPic.setVisibility(View.GONE);
                }
                
                // participated vendors
                mVendorList = content.getBrands();
                // The vendor adapter gets the list together with this activity's id, city and
                // district before it is redrawn.
                mVendorAdapter.setList(mVendorList);
                mVendorAdapter.setActivityId(content.getActivityId());
                mVendorAdapter.setCity(mCity);
                mVendorAdapter.setDistrict(mDistrict);
                mVendorAdapter.notifyDataSetChanged();
                
                
                // view more vendors
                if (mVendorList == null || mVendorList.size() < 10) {
                    mFooterView.setVisibility(View.GONE);
                } else {
                    mFooterView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    // Replaces the HTML links with spans that open the in-app link page
    private Spanned dressUpContent(String detailStr){
        Spannable oriStrSpan = (Spannable) Html.fromHtml(detailStr);
        // The copy receives the new spans, while start and end positions are still read from the
        // original. The original keeps its URLSpans, so the positions stay valid through the loop.
        SpannableStringBuilder newStrSpan = new SpannableStringBuilder(oriStrSpan);  
        
        URLSpan[] urlSpans = oriStrSpan.getSpans(0, oriStrSpan.length(), URLSpan.class);  
        for (URLSpan urlSpan : urlSpans) {  
            // only the links are replaced; bold, italics and colours stay
            newStrSpan.removeSpan(urlSpan);
            MyUrlSpan myUrlSpan = new MyUrlSpan(urlSpan.getURL());  
            newStrSpan.setSpan(myUrlSpan,  
                    oriStrSpan.getSpanStart(urlSpan),  
                    oriStrSpan.getSpanEnd(urlSpan),  
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        } 
        return newStrSpan;
    }
    
    /**
     * A link span whose click opens LinkTextActivity with the link and an empty title, instead of
     * URLSpan's default click handling. It is an inner class so that it can call jumpActivity.
     */
    class MyUrlSpan extends URLSpan{  

        private String mUrl;
        
        public MyUrlSpan(String url) {  
            super(url);  
            mUrl = url;
        }  
        @Override  
        public void onClick(View widget) {  
            Bundle bundle = new Bundle();
            bundle.putString("url", mUrl);
            bundle.putString("title", "");
            jumpActivity(LinkTextActivity.class, bundle);
        }
    }
    
    /**
     * Only the exact string "Y" allows a praise. Null or any other value, including "y", does not.
     */
    private boolean praiseEnable() {
        return "Y".equals(mPraiseStat);
    }
    
    /**
     * Always makes the button visible. The flag chooses only the icon and tint, because onClick
     * checks praiseEnable itself before sending anything.
     */
    private void setPraisedEnable(boolean enable) {
        mFabPraised.setVisibility(View.VISIBLE);
        if (enable) {
            mFabPraised.setImageResource(R.drawable.ic_praise);
            ColorStateList csl = getResources().getColorStateList(R.color.color_bg_praise);
            mFabPraised.setBackgroundTintList(csl);
        } else {
            mFabPraised.setImageResource(R.drawable.ic_praise_down);
            ColorStateList csl = getResources().getColorStateList(R.color.color_bg_praise_down);
            mFabPraised.setBackgroundTintList(csl);
        }
    }
    
    /**
     * Picks an index from 0 to 7 on each call, so DEFAULT_PICS must hold at least eight entries.
     * Two calls may return different pictures.
     */
    private int getPicRes() {
        Random rand = new Random();
        int i = rand.nextInt(8);
        
        return SysConstants.DEFAULT_PICS[i];
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_promotion, menu);
        mActionShare = menu.findItem(R.id.action_share);
        // Covers the case where the reply arrived before the menu was built. fillData covers the
        // opposite order.
        mActionShare.setVisible(mPromotionContent != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_share:
                // Sharing does nothing until content has loaded.
                if (mPromotionContent != null) {
                    SharePopupWindow sharePop = new SharePopupWindow(this);
                    sharePop.show(mPromotionContent.getActTitle(), mPromotionContent.getShareUrl());
                }
                break;
        }
        // The superclass result is returned after the item has been handled here.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bottom:
                CommentUtil.showComment(this, "", mActivityId);
                break;
            case R.id.layout_tb:
                handleFold();
                break;
            case R.id.fab_praise:
                // A logged-out user gets a long snackbar with a login action. A logged-in user who
                // has already praised gets a short notice, and no request is sent.
                if (LoginManager.getInstance().hasLogin()) {
                    if (praiseEnable()) {
                        praisePromotion();
                    } else {
                        Snackbar.make(mLayoutPromotion, 
                                R.string.str_has_praise, Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(mLayoutPromotion, R.string.str_praise_no_login, 
                            Snackbar.LENGTH_LONG).setAction(getString(R.string.str_login), 
                                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpActivity(LoginActivity.class, null);
                        }
                    }).setActionTextColor(Color.parseColor("#00b5ee")).show();
                }
                break;
            case R.id.layout_footer:
                // The vendors page receives the same three extras this page was opened with.
                Intent intent = new Intent(this, VendorsActivity.class);
                intent.putExtra("activityId", mActivityId);
                intent.putExtra("city", mCity);
                intent.putExtra("district", mDistrict);
                startActivity(intent);
                break;
            case R.id.bt_close:
                jumpActivity(FrameworkActivity.class, null);
                break;
        }
    }

    /**
     * Flips the toggle. setChecked triggers onCheckedChanged, and that callback does the actual
     * resizing.
     */
    private void handleFold() {
        if (mTbUnfold.isChecked()) {
            mTbUnfold.setChecked(false);
        } else {
            mTbUnfold.setChecked(true);
        }
    }

    /**
     * Posts the praise with this activity's id and the type "activity". On failure only the error
     * listener reacts, and mPraiseStat stays as it was, so the button can be tried again.
     */
    private void praisePromotion() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", mActivityId);
        map.put("type", "activity");
        
        GsonRequest<UsualRespInfo> request = new GsonRequest<UsualRespInfo>(
                Request.Method.POST, "http://api.promo-service.example/credit/comment/praise.xhtm",
                map, UsualRespInfo.class, 
                new Response.Listener<UsualRespInfo>() {

                    @Override
                    public void onResponse(UsualRespInfo response) {
                        if (response != null 
                                && "200".equals(response.getCode())) {
                            setPraisedEnable(false);
                            // Set to "N" here because the button's look alone does not block
                            // further praises; onClick reads this field.
                            mPraiseStat = "N";
                            Snackbar.make(mLayoutPromotion, R.string.str_praise_success, 
                                    Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }, new VolleyErrorListener(true));
        
        VolleyUtil.addToRequestQueue(request);
    }
    
    /**
     * A null bundle starts the activity without extras.
     */
    private void jumpActivity(Class<?> cls, Bundle bundle) {
        Intent i = new Intent(this, cls);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        startActivity(i);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.tb_unfold:
                // Resizing happens only when there is more than one card. Checked means unfolded,
                // with the list wrapping its content. Unchecked returns to the fixed height and
                // scrolls the page to the top.
                if (mCardTypeList.size() > 1) {
                    if (isChecked) {
                        mCardListParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        mCardListParams.height = getResources()
                                .getDimensionPixelSize(R.dimen.card_list_height);
                        mSvPromotion.smoothScrollTo(0, 0);
                    }
                    mLayoutCardList.setLayoutParams(mCardListParams);
                }
                
                break;
        }
    }
    
    @Override
    public void onRefresh() {
        // Reloads the same id. SwipeRefreshLayout shows its spinner itself for the gesture, and
        // setData's callbacks turn it off.
        setData();
    }
    
    private void setRefreshing(final boolean enable) {
        // The change is queued through the view, so a call made from onCreate takes effect once
        // the view is attached.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(enable);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping any card row folds or unfolds the list, the same as tapping the toggle row.
        handleFold();
    }
}
