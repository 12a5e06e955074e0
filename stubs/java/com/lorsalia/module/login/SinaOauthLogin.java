package com.lorsalia.module.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.framework.BaseActivity;

/**
 * Stands in for the Weibo sign-in/share service (its SDK is not rebuilt). shareToWeibo opens a
 * plain screen for result with request code 765 on the given activity; the screen shows the text
 * and the image and returns RESULT_OK when the share is confirmed.
 */
public class SinaOauthLogin {
    private static Bitmap sImage;
    private Activity m_activity;

    public SinaOauthLogin(Activity activity) {
        m_activity = activity;
    }

    public void shareToWeibo(String text, Bitmap image) {
        // The image is handed over in memory: a picture can be larger than an Intent may carry.
        sImage = image;
        Intent intent = new Intent(m_activity, ShareActivity.class);
        intent.putExtra("text", text);
        m_activity.startActivityForResult(intent, 765);
    }

    public static class ShareActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_weibo_share);
            ((TextView) findViewById(R.id.tv_share_text)).setText(getIntent().getStringExtra("text"));
            ((ImageView) findViewById(R.id.iv_share_image)).setImageBitmap(sImage);
            findViewById(R.id.bt_share_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }
}
