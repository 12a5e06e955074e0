/*
 * Shows a user avatar inside an inflated layout. displayImage loads a URL through Glide with a
 * circular transform, using a default icon as placeholder and error image, while setImageResource
 * and setImageBitmap set the inner image directly. The view also keeps a clickable flag and an
 * optional Bundle; onClick creates an empty Bundle when the flag is on and none was supplied.
 */
package com.lorsalia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorsalia.R;
import com.lorsalia.util.CircleTransform;

public class AvatarImageView extends RelativeLayout implements View.OnClickListener {

    private Activity mActivity;

    private ImageView mImgUser;

    private View mView;

    private Bundle mBundle;

    private Boolean mClickable = true;

    public AvatarImageView(Context context) {
        super(context);

        // The context is cast to Activity because the Glide requests and the destroyed check use
        // it, so a non-Activity context throws ClassCastException here.
        mActivity = (Activity) context;

        initView(context);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mActivity = (Activity) context;

        initView(context);
    }

    /**
     * Takes a boxed Boolean, so this overloads rather than overrides View.setClickable(boolean)
     * and changes only the flag read by onClick.
     */
    public void setClickable(Boolean clickable) {
        mClickable = clickable;
    }

    public void clickable(Boolean clickable) {
        mClickable = clickable;
    }

    public void setData(Bundle bundle) {
        mBundle = bundle;
    }

    private void initView(Context context) {
        initView(context, false);
    }

    private void initView(Context context, Boolean flag) {
        // Inflated with no parent and then added, so layout params from the XML root are not
        // applied; mImgUser is usable only after this runs.
        mView = LayoutInflater.from(context).inflate(R.layout.xuan_user_img, null);
        addView(mView);

        mImgUser = (ImageView) mView.findViewById(R.id.img_user);

        if (flag) {
            mView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mClickable && null == mBundle) {
            mBundle = new Bundle();
        }
    }

    public void displayImage(String imgUrl) {
        // A null or empty URL leaves whatever image is already shown.
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                Glide.with(mActivity)
                        .load(imgUrl)
                        .placeholder(R.drawable.user_icon_default)
                        .error(R.drawable.user_icon_default)
                        .transform(new BitmapTransformation[]{new CircleTransform(mActivity)})
                        .into(mImgUser);
            }catch (Exception e){
                // If the first request throws, the default icon is loaded instead, but only while
                // the Activity has not been destroyed.
                if(!mActivity.isDestroyed()) {
                    Glide.with(mActivity)
                            .load(R.drawable.user_icon_default)
                            .placeholder(R.drawable.user_icon_default)
                            .error(R.drawable.user_icon_default)
                            .transform(new BitmapTransformation[]{new CircleTransform(mActivity)})
                            .into(mImgUser);
                }
            }
        }
    }

    public void setImageResource(int resId) {
        mImgUser.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bm) {
        mImgUser.setImageBitmap(bm);
    }

    public ImageView getImageView() {
        return mImgUser;
    }

}
