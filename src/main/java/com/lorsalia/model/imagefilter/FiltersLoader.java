/*
 * Holds the shared, mutable list of filter entries that ImageFilterGridView.init appends after the
 * caller's own entries. The activity instantiates each class-name string by name, so each one must
 * match a class in this package that has a public no-argument constructor. Every entry uses the
 * same icon and a parameter of 0.
 */
package com.lorsalia.model.imagefilter;

import com.lorsalia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FiltersLoader {
	
	public static List<FilterEntity> sFiters = new ArrayList<FilterEntity>(Arrays.asList(
			new FilterEntity(R.drawable.filter_icon, "黑白", 0, "GrayscaleFilter"),
			new FilterEntity(R.drawable.filter_icon, "反色", 0, "ColorInvertFilter"),
			new FilterEntity(R.drawable.filter_icon, "浮雕", 0, "ReliefFilter"),
			new FilterEntity(R.drawable.filter_icon, "怀旧", 0, "ReminiscenceFilter"),
			new FilterEntity(R.drawable.filter_icon, "素描", 0, "SketchFilter"),
			new FilterEntity(R.drawable.filter_icon, "描边", 0, "SobelEdgeDetection"),
			new FilterEntity(R.drawable.filter_icon, "调色", 0, "LookupFilter"),
			new FilterEntity(R.drawable.filter_icon, "黑板", 0, "DarkenBlendFilter"),
			new FilterEntity(R.drawable.filter_icon, "网点", 0, "HalfToneFilter"),
			new FilterEntity(R.drawable.filter_icon, "单色", 0, "YellowMonoFilter")));
}
