package com.lorsalia.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Sorts Volley errors for the screens. VolleyErrorState: 0 no network, 1 timeout, 2 reply not
 * readable, 3 anything else (server or auth error).
 */
public class ErrorUtil {

	private static final int STATE_NO_NETWORK = 0;
	private static final int STATE_TIMEOUT = 1;
	private static final int STATE_PARSE = 2;
	private static final int STATE_OTHER = 3;

	public static int VolleyErrorState(VolleyError error) {
		if (error instanceof TimeoutError) {
			return STATE_TIMEOUT;
		}
		if (error instanceof NetworkError) {
			return STATE_NO_NETWORK;
		}
		if (error instanceof ParseError) {
			return STATE_PARSE;
		}
		return STATE_OTHER;
	}

	/**
	 * A message for the user; it only describes the error.
	 */
	public static String VolleyErrorToMessage(VolleyError error) {
		switch (VolleyErrorState(error)) {
		case STATE_NO_NETWORK:
			return "网络连接失败，请检查网络";
		case STATE_TIMEOUT:
			return "网络连接超时，请稍后重试";
		case STATE_PARSE:
			return "数据解析错误";
		default:
			String status = error.networkResponse != null ? " (" + error.networkResponse.statusCode + ")" : "";
			if (error instanceof AuthFailureError) {
				return "身份验证失败" + status;
			}
			if (error instanceof ServerError) {
				return "服务器错误" + status;
			}
			return "请求失败" + status;
		}
	}
}
