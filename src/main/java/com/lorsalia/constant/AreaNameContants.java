package com.lorsalia.constant;

import java.util.HashMap;
import java.util.Map;

public class AreaNameContants {

	/**
	 * Index 0 is the whole city; the others are Beijing's districts, named as the location
	 * service names them and as the keys of assets/world_mobile.json.
	 */
	public static String[] Area_Names = { "全城", "东城区", "西城区", "朝阳区", "丰台区", "石景山区", "海淀区",
			"门头沟区", "房山区", "通州区", "顺义区", "昌平区", "大兴区", "怀柔区", "平谷区", "密云区", "延庆区" };

	/**
	 * Push app key -> package of the app its messages belong to; messages of other keys are
	 * dropped.
	 */
	public static Map<String, String> RESMAPs = new HashMap<String, String>();

	static {
		RESMAPs.put("YOUR_PUSH_APP_KEY", "com.lorsalia");
	}
}
