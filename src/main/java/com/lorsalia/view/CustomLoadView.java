package com.lorsalia.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog for the whole app. getInstance binds it to the given context for the next
 * showProgress; dismissProgress closes the dialog that is up, whatever context it was shown on.
 * A null context only allows dismissing.
 */
public class CustomLoadView {

    private static CustomLoadView sInstance;

    private Context mContext;
    private ProgressDialog mDialog;
    private Context mDialogContext;

    private CustomLoadView() {
    }

    public static synchronized CustomLoadView getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CustomLoadView();
        }
        sInstance.mContext = context;
        return sInstance;
    }

    public void showProgress(String message) {
        if (mContext == null || (mContext instanceof Activity && ((Activity) mContext).isFinishing())) {
            return;
        }
        if (mDialog != null && mDialogContext != mContext) {
            dismissProgress();
        }
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
            mDialogContext = mContext;
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.setMessage(message);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismissProgress() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
            mDialogContext = null;
        }
    }
}
