/*
 * Wraps a support Toolbar that, once given a BaseActivity, installs itself as that activity's
 * action bar and replaces the title with an inflated custom header. Callers must call setActivity
 * before init. init then looks up the header's left button, left text, title, right button and
 * choose-extent image, and keeps them in fields that other classes read through getters or the two
 * public fields. The isAll flag is a boolean that other code reads and sets, and init resets it to
 * true.
 */
package com.lorsalia.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.framework.BaseActivity;

public class BaseToolbar extends Toolbar {

    //上下文对象
    private Context mContext;
    //ACTIVITY
    private BaseActivity mActivity;
    //右上角按钮
    public ImageView mTopRightButton;
    //标题内容
    private TextView mHeadTitle;
    //左上角按钮
    public TextView mTopLeftButton;

    private TextView mTopLeftText;

    private ImageView mChooseExtent;

    private boolean isAll;

    public BaseToolbar(Context context) {
        super(context);
        this.mContext = context;

    }

    public BaseToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public BaseToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    public void init(){
        // Without an activity, init does nothing, so every view field stays null and isAll stays
        // false.
        if(mActivity!=null){
            //设置actionbar
            mActivity.setSupportActionBar(this);
            // getSupportActionBar is read only after setSupportActionBar(this), which makes it
            // return an action bar backed by this toolbar.
            mActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
            View view = mActivity.getLayoutInflater().inflate(R.layout.head_title_layout,null);

            // The header is inflated with no parent, so its XML layout params are dropped; these
            // params make it fill the bar and center it.
            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params1.gravity = Gravity.CENTER;
            //自定义标题栏
            mActivity.getSupportActionBar().setCustomView(view, params1);
            mActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
            mActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The lookups run on the toolbar after the custom view has been set, because only then
            // are the header's views its descendants.
            mTopLeftButton = (TextView)findViewById(R.id.top_left_button);
            mTopLeftText = (TextView)findViewById(R.id.top_left_text);
            setHeadTitle((TextView)findViewById(R.id.head_title));
            mTopRightButton = (ImageView)findViewById(R.id.top_right_button);
            mChooseExtent = (ImageView)findViewById(R.id.choose_extent);
            isAll = true;
        }
    }

    public TextView getTopLeftButton() {
        return mTopLeftButton;
    }

    public void setTopLeftButton(TextView mTopLeftButton) {
        this.mTopLeftButton = mTopLeftButton;
    }

    public TextView getHeadTitle() {
        return mHeadTitle;
    }

    public void setHeadTitle(TextView mTitle) {
        this.mHeadTitle = mTitle;
    }

    public ImageView getTopRightButton() {
        return mTopRightButton;
    }

    public void setTopRightButton(ImageView mTopRightButton) {
        this.mTopRightButton = mTopRightButton;
    }

    public BaseActivity getActivity() {
        return mActivity;
    }

    public void setActivity(BaseActivity mActivity) {
        this.mActivity = mActivity;
    }

    public ImageView getChooseExtent() {
        return mChooseExtent;
    }

    public void setChooseExtent(ImageView mChooseExtent) {
        this.mChooseExtent = mChooseExtent;
    }

    public boolean isIsAll() {
        return isAll;
    }

    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
    }

    public TextView getTopLeftText() {
        return mTopLeftText;
    }

    public void setTopLeftText(TextView mTopLeftText) {
        this.mTopLeftText = mTopLeftText;
    }
}
