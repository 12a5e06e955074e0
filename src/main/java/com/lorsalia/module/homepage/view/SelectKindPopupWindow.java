/*
 * Full-screen popup that shows a grid of kinds from KindAdapter over a semi-transparent backdrop.
 * Tapping a grid item records its position as a string and dismisses the popup. Tapping the empty
 * area dismisses without changing that record. Callers read getSelectIndex after dismissal, and
 * getDataList exposes the title array the adapter draws from.
 */
package com.lorsalia.module.homepage.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lorsalia.R;
import com.lorsalia.module.homepage.adapter.KindAdapter;

public class SelectKindPopupWindow extends PopupWindow implements View.OnClickListener,AdapterView.OnItemClickListener {

    private GridView mGridView;
    private View mMenuView;
    private Context mContext;
    private KindAdapter mAdapter;
    private View empty_view;

    /**
     * Grid position of the last tapped item as a string; for example, the third item gives "2". It
     * is null until a tap or a call to setSelectIndex.
     */
    private String mSelectIndex;



    public SelectKindPopupWindow(Context context) {
        super(context);
        this.mContext =context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_kind, null);

        mGridView = (GridView) mMenuView.findViewById(R.id.gridView);
        mAdapter = new KindAdapter(mContext);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        //设置SelectKindPopupWindow的View
        setContentView(mMenuView);
        //设置SelectKindPopupWindow弹出窗体的宽
        setWidth(WindowManager.LayoutParams.FILL_PARENT);
        //设置SelectKindPopupWindow弹出窗体的高
        setHeight(WindowManager.LayoutParams.FILL_PARENT);
        //设置SelectKindPopupWindow弹出窗体可点击
        setFocusable(true);
        //设置SelectKindPopupWindow弹出窗体动画效果
        setAnimationStyle(R.style.OperateAnim);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x60000000);
        //设置SelectKindPopupWindow弹出窗体的背景
        setBackgroundDrawable(dw);

        empty_view = mMenuView.findViewById(R.id.empty_view);
        empty_view.setOnClickListener(this);
    }

    public GridView getGridView() {
        return mGridView;
    }

    /**
     * Only swaps the reference returned by getGridView; the adapter and listener set in the
     * constructor stay on the inflated grid.
     */
    public void setGridView(GridView mGridView) {
        this.mGridView = mGridView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.empty_view:
                // Closes without touching mSelectIndex, so a caller still sees the earlier choice.
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectIndex =String.valueOf(position);
        dismiss();
    }

    public String getSelectIndex() {
        return mSelectIndex;
    }

    public void setSelectIndex(String mSelectIndex) {
        this.mSelectIndex = mSelectIndex;
    }

    /**
     * Reads the array straight from KindAdapter's static method, without using mAdapter.
     */
    public int[] getDataList(){
        return KindAdapter.getTitleArray();
    }
}
