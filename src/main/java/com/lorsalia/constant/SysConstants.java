package com.lorsalia.constant;

import com.lorsalia.R;
import com.lorsalia.module.location.LocationInfo;

public class SysConstants {

	/** Areas read from assets/world_mobile.json; null until parsed. */
	public static LocationInfo LOCATION_INFO;

	/** Bundle key of the pushed message list. */
	public static final String MSGLIST = "msglist";

	/** Folder of the saved pictures. */
	public static final String PACKAGE_NAME = "com.lorsalia";

	/** Pictures shown where an item has none of its own. */
	public static final int[] DEFAULT_PICS = { R.drawable.default_pic_1, R.drawable.default_pic_2,
			R.drawable.default_pic_3, R.drawable.default_pic_4, R.drawable.default_pic_5,
			R.drawable.default_pic_6, R.drawable.default_pic_7, R.drawable.default_pic_8 };
}
