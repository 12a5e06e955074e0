/*
 * Full-screen popup with a grid of area names that reports the chosen area through a DataCallback
 * when it closes. Clicking a cell saves the selection through LocationAdapter, sets the name and
 * the parent flag, then dismisses. The callback fires in the overridden dismiss, so every close,
 * including a tap on the empty area, reports the current name and flag.
 */
package com.lorsalia.module.location;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsalia.R;
import com.lorsalia.constant.AreaNameContants;
import com.lorsalia.util.SharedPreferencesUtil;

public class MorePopWindow extends PopupWindow implements View.OnClickListener {
	private DataCallback dataCallback;
	private LocationAdapter mAdapter;
	private String mName;
	private String mCityName;
	private View conentView;
	private Context mContext;
	private Boolean isParent = false;

	private TextView mCityView;
	private View empty_view;

	public MorePopWindow(Context context, DataCallback Callback) {
		mContext = context;
		this.setCallBack(Callback);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.pop_location, null);
		// Defaults used when no area or city has been saved yet.
		mName = SharedPreferencesUtil.readString("area_name", "北京市");
		mCityName = SharedPreferencesUtil.readString("location_city", "北京市");

		mCityView = (TextView) conentView.findViewById(R.id.city);
		mCityView.setText(mCityName);

		GridView gridView = (GridView) conentView.findViewById(R.id.gridView1);
		mAdapter = new LocationAdapter(mContext);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mName = AreaNameContants.Area_Names[position];
				mAdapter.updateItemData(position, mName);
				mAdapter.notifyDataSetChanged();

				// Index 0 is treated as the parent-level choice, and the reported name becomes the
				// saved city, although updateItemData has already saved Area_Names[0].
				if (position == 0) {
					isParent = true;
					mName = mCityName;
				} else {
					isParent = false;
				}
				dismiss();
			}
		});

		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		this.setFocusable(true);
		// Focusable and outside-touchable, so a touch outside the window also closes it.
		this.setOutsideTouchable(true);
		this.update();

		ColorDrawable dw = new ColorDrawable(0x60000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		empty_view = conentView.findViewById(R.id.empty_view);
		empty_view.setOnClickListener(this);
	}

	private void setCallBack(DataCallback callback) {
		this.dataCallback = callback;
	}

	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// Works as a toggle: a second call while the popup is showing closes it and so also
			// fires the callback.
			this.showAsDropDown(parent,
					parent.getLayoutParams().width / 2, 0);
		} else {
			this.dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();

		if (dataCallback != null) {
			// A stored name equal to "全城" is reported as the city name instead.
			if (mName.equals("全城")) {
				mName = mCityName;
			}
			dataCallback.onChoice(mName, isParent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_view:
			dismiss();
			break;
		}
	}
}
