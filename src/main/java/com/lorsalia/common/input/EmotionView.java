/*
 * Shows the face table as a four-column grid in which each cell is one TextView with the face
 * picture above its name. `init` takes the grid's own item-click callback and turns each tap into
 * a call to this view's `OnItemClickListener`, which receives the id, the name and the drawable of
 * the tapped position. The adapter and the tap handler read all three arrays by the same position,
 * so the arrays must keep the same length and order.
 */
package com.lorsalia.common.input;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lorsalia.R;

/**
 * A grid of faces (picture and name). A tap reports the face's id, name and picture; the name is
 * the text that StringUtil.getComplexPicStr shows as the picture again.
 */
public class EmotionView extends GridView {

	/** The face table: FACE_IDS[i], FACE_NAMES[i] and FACE_RES[i] describe one face. */
	public static final int[] FACE_IDS = { 1, 2, 3, 4, 5, 6, 7, 8 };
	public static final String[] FACE_NAMES = { "[微笑]", "[大笑]", "[害羞]", "[流泪]", "[生气]", "[惊讶]",
			"[点赞]", "[爱心]" };
	public static final int[] FACE_RES = { R.drawable.face_1, R.drawable.face_2, R.drawable.face_3,
			R.drawable.face_4, R.drawable.face_5, R.drawable.face_6, R.drawable.face_7, R.drawable.face_8 };

	public interface OnItemClickListener {
		void onItemClick(int faceId, String faceName, int rsId);
	}

	private OnItemClickListener mListener;

	public EmotionView(Context context) {
		super(context);
		init();
	}

	public EmotionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setNumColumns(4);
		setAdapter(new FaceAdapter());
		// `super` reaches the grid's own setter, because the public `setOnItemClickListener` below
		// takes a different listener type. This grid listener is set only once and reads
		// `mListener` at tap time, so the listener can be set or replaced later without
		// registering anything again.
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					// For example, tapping position 2 reports id 3, the third name and
					// `R.drawable.face_3`. `getCount` uses `FACE_IDS.length`, so the other arrays
					// must have at least that many entries.
					mListener.onItemClick(FACE_IDS[position], FACE_NAMES[position], FACE_RES[position]);
				}
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	private class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return FACE_IDS.length;
		}

		@Override
		public Object getItem(int position) {
			return FACE_NAMES[position];
		}

		@Override
		public long getItemId(int position) {
			return FACE_IDS[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A non-null `convertView` is a cell this adapter made before, so the cast holds. Only
			// new cells get gravity, size and padding, while every call resets the picture and the
			// text, because a recycled cell still shows its old face.
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(getContext());
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				// This turns 6dp into pixels for the screen density, for example 12 px at density
				// 2.0.
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
				cell.setPadding(pad, pad, pad, pad);
			}
			cell.setCompoundDrawablesWithIntrinsicBounds(0, FACE_RES[position], 0, 0);
			cell.setText(FACE_NAMES[position]);
			return cell;
		}
	}
}
