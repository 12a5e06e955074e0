package com.lorsalia.model.imagefilter;

import java.util.ArrayList;
import java.util.List;

public class FiltersLoader {
	
	/**
	 * Shared static list, appended after the caller's entries in ImageFilterGridView.init.
	 */
	public static List<FilterEntity> sFiters = new ArrayList<FilterEntity>();
}
