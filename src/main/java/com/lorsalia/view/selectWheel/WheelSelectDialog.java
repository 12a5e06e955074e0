/*
 * Shows a dialog with two linked wheels: a parent wheel of codes and a child wheel whose codes
 * depend on the chosen parent. SelectedWheelAdapter looks up each item's text in a code-to-name
 * map. Callers call showView, which sets both wheel adapters to null and shows the dialog, and
 * then setSelectedView, which fills the wheels and picks starting items; calling showView
 * afterwards discards that setup. A parent change reloads the child wheel through updateChild, and
 * OK reports the two current positions, not codes.
 */
package com.lorsalia.view.selectWheel;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorsalia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WheelSelectDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private WheelView mWvParent;
    private WheelView mWvChild;
    private SelectedWheelAdapter mChildAdapter;
    private SelectedWheelAdapter mParentAdapter;
    private TextView mTvSelectTitle;
    private Button mBtSelectOk;
    private Button mBtSelectCancel;
    private OnWheelSelectedListerner mWheelSelectedListerner;

    public WheelSelectDialog(Context context) {
        super(context, R.style.dialog_no_title_holo);
        mContext = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.select_userinfo_view);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attr);
        // Touching outside closes the dialog without calling the selection listener, just as the
        // cancel button does.
        setCanceledOnTouchOutside(true);

        mWvParent = (WheelView) findViewById(R.id.wv_select_parent);
        mWvChild = (WheelView) findViewById(R.id.wv_select_child);
        mTvSelectTitle = (TextView) findViewById(R.id.tv_select_title);
        mBtSelectOk = (Button) findViewById(R.id.bt_select_ok);
        mBtSelectCancel = (Button) findViewById(R.id.bt_select_cancel);
        mBtSelectOk.setOnClickListener(this);
        mBtSelectCancel.setOnClickListener(this);

        // 设置两个轮盘的背景样式
        mWvParent.setShadowColor(0x70222222, 0xaaaaaa, 0xaaaaaa);
        mWvParent.setWheelForeground(R.drawable.user_wheel_val);
        mWvChild.setShadowColor(0x70222222, 0xaaaaaa, 0xaaaaaa);
        mWvChild.setWheelForeground(R.drawable.user_wheel_val);

        // Only the parent wheel is set to wrap around; the child wheel is left at its default.
        mWvParent.setCyclic(true);
        mWvParent.setVisibleItems(7);
        mWvChild.setVisibleItems(7);
    }

    public void showView(String title) {
        // 重置轮盘适配器
        mWvParent.setViewAdapter(null);
        mWvChild.setViewAdapter(null);

        mTvSelectTitle.setText(title);
        show();
    }

    public void setSelectedView(final List<String> parentCodes, Map<String, String> parentMap,
                                final Map<String, List<String>> childCodes, final Map<String, String> childMap,
                                String parentCode, final String childCode) {
        if (parentCodes!=null) {
            // Adapters are created on first use and reused; later calls only swap in new lists and
            // maps.
            if (mParentAdapter == null) {
                mParentAdapter = new SelectedWheelAdapter(mContext, R.layout.select_text_view, R.id.tv_select_item);
            }
            mParentAdapter.setList(parentCodes);
            mParentAdapter.setMap(parentMap);
            mWvParent.setViewAdapter(mParentAdapter);

            // A parentCode found in the list is preselected and its children loaded; otherwise the
            // first parent is chosen. childCode is passed either way, so it is still preselected
            // if the chosen parent's children contain it.
            if (!TextUtils.isEmpty(parentCode) && parentCodes.indexOf(parentCode) != -1) {
                mWvParent.setCurrentItem(parentCodes.indexOf(parentCode));
                updateChild(parentCodes, childCodes, childMap, parentCodes.indexOf(parentCode), childCode);
            }else {
                // 默认选中第一个，并初始化子轮盘
                mWvParent.setCurrentItem(0);
                updateChild(parentCodes, childCodes, childMap, 0, childCode);
            }
            // Registered after the starting item is set, which is why updateChild is called
            // directly above for the first fill. Each call registers one, capturing this call's
            // lists and childCode, so later parent changes reload the child wheel from them.
            mWvParent.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateChild(parentCodes, childCodes, childMap, newValue, childCode);
                }
            });
        }

    }

    private void updateChild(final List<String> parentCodes, final Map<String, List<String>> childCodes,
                             final Map<String, String> childMap, final int newValue, final String childCode) {
        // Positions at or past the end of the parent list leave the child wheel unchanged.
        if (parentCodes!=null && newValue<parentCodes.size()) {
            String parentCode = parentCodes.get(newValue);
            // With a null childCodes the child wheel keeps whatever adapter it had, which after
            // showView is none.
            if (childCodes != null) {
                List<String> childCodeList = childCodes.get(parentCode);
                // A parent code with no entry in childCodes has no children.
                if (childCodeList == null) {
                    childCodeList = new ArrayList<String>();
                }
                if (mChildAdapter == null) {
                    mChildAdapter = new SelectedWheelAdapter(mContext, R.layout.select_text_view, R.id.tv_select_item);
                }
                mChildAdapter.setList(childCodeList);
                mChildAdapter.setMap(childMap);
                mWvChild.setViewAdapter(mChildAdapter);

                if (!TextUtils.isEmpty(childCode) && childCodeList.indexOf(childCode) != -1) {
                    mWvChild.setCurrentItem(childCodeList.indexOf(childCode));
                } else if (childCodeList.size()>=3){
                    mWvChild.setCurrentItem(1);
                } else {
                    mWvChild.setCurrentItem(0);
                }
            }
        }
    }


    public void setWheelSelectedListerner(OnWheelSelectedListerner wheelSelectedListerner) {
        mWheelSelectedListerner = wheelSelectedListerner;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_select_ok:
                // 确定选择
                int parentPosition = 0;
                int childPosition = 0;
                if (mWvParent != null){
                    parentPosition = mWvParent.getCurrentItem();
                }
                if (mWvChild != null) {
                    childPosition = mWvChild.getCurrentItem();
                }
                if (mWheelSelectedListerner != null) {
                    mWheelSelectedListerner.onWheelSelected(parentPosition, childPosition);
                }
                dismiss();
                break;
            // Cancel closes the dialog without calling the listener.
            case R.id.bt_select_cancel:
                dismiss();
                break;
        }
    }

    public interface OnWheelSelectedListerner {
        void onWheelSelected(int curParentItem, int curChildItem);
    }


}
