/*
 * Full-screen popup that hosts a SelectBankCardMenu above a tappable empty strip. showAsDropDown
 * clears the manager's shared card list, asks the menu to reload banks with an optional
 * preselected bank id, and then shows the window. The menu reports the user's bank and card choice
 * through the Handler passed in. Every dismissal, whether from tapping the empty strip or from
 * elsewhere, first clears the menu's bank selection flags, so the next opening starts with nothing
 * selected.
 */
package com.lorsalia.module.homepage.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorsalia.R;
import com.lorsalia.module.mybankcard.BankCardSyncManager;

/**
 * 类说明: 用于展示银行列表选择
 */
public class SelectBankCardKindPopupWindow extends PopupWindow implements View.OnClickListener {

    private View empty_view;
    private SelectBankCardMenu mMenuView;
    private Context mContext;

    public SelectBankCardKindPopupWindow(Context context, int emptyHeight, Handler dataRefreshHandler) {
        super(context);
        this.mContext =context;
        mMenuView = new SelectBankCardMenu(mContext,dataRefreshHandler);
        setContentView(mMenuView);
        setWidth(WindowManager.LayoutParams.FILL_PARENT);
        setHeight(WindowManager.LayoutParams.FILL_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.OperateAnim);
        // 0xffffff has a zero alpha byte, so this background is fully transparent.
        ColorDrawable dw = new ColorDrawable(0xffffff);
        setBackgroundDrawable(dw);

        empty_view = mMenuView.findViewById(R.id.empty_view);
        // The cast assumes empty_view sits in a RelativeLayout in the menu layout; emptyHeight, in
        // pixels, sets how tall the tap-to-close strip is.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) empty_view.getLayoutParams();
        linearParams.height = emptyHeight;
        empty_view.setLayoutParams(linearParams);

        empty_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.empty_view:
                dismiss();

                break;
            default:
                break;
        }

    }

    public void showAsDropDown(View anchor,String mBankId) {
        BankCardSyncManager.getInstance().getAllCardList().clear();
        mMenuView.getBankList(mBankId);
        super.showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        mMenuView.clearSelection();
        super.dismiss();
    }
}
