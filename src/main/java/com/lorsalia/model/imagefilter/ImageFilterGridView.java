/*
 * Lays out filter entries as a single row. init puts the caller's entries ahead of the shared
 * FiltersLoader list, and setData then sizes the view and its columns to fit all of them and
 * attaches a new FilterAdapter. onItemClick moves the adapter's highlight and returns the tapped
 * entry, so init must run first.
 */
package com.lorsalia.model.imagefilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class ImageFilterGridView extends GridView{

	private FilterAdapter mFilterAdapter;
	private List<FilterEntity> mImageFilters = new ArrayList<FilterEntity>();
	private Context mContext;

	public ImageFilterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The transparent selector hides the default press highlight; the adapter's edge view
		// marks the chosen item instead.
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		
	}

	@SuppressWarnings("deprecation")
	private void setData() {
		mFilterAdapter = new FilterAdapter(mContext, mImageFilters);
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
		int itemWidth = (int) (70 * density);
		int horizontalSpaceing = (int) (5 * density);
		ViewGroup.LayoutParams params = getLayoutParams();
		// The width fits every column plus the gaps between them. For example, 11 entries at
		// density 2 give 11 * (140 + 10) - 10 = 1640 px.
		params.width = mImageFilters.size()
				* (itemWidth + horizontalSpaceing) - horizontalSpaceing;
		setLayoutParams(params);
		setColumnWidth(itemWidth);
		setHorizontalSpacing(horizontalSpaceing);
		setStretchMode(GridView.NO_STRETCH);
		// One column per entry keeps all the items on a single row.
		setNumColumns(mImageFilters.size());

		setAdapter(mFilterAdapter);
	}

	public void init(List<FilterEntity> entitys){
		mImageFilters.clear();
		mImageFilters.addAll(entitys);
		// Clearing first means a repeated init replaces the old entries instead of appending to
		// them.
		mImageFilters.addAll(FiltersLoader.sFiters);
		setData();
	}
	public FilterEntity onItemClick(int position) {
		mFilterAdapter.changeViewStatus(position);
		
		return mImageFilters.get(position);
	}
}
