/*
 * Formats a Date as local date and time to the millisecond, making a new SimpleDateFormat for each
 * call.
 */
package com.lorsanex.xhmobile.xhpush.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
	}
}
