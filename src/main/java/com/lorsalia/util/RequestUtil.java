package com.lorsalia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestUtil {

	/**
	 * url with the params appended as a URL-encoded query string (after "&" when url already has a
	 * query). Entries with a null value are left out; a null or empty map leaves url as it is.
	 */
	public static String addBodyAsPostfix(String url, Map<String, String> params) {
		if (params == null) {
			return url;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : formParams(params).entrySet()) {
				sb.append(sb.length() == 0 ? "" : "&");
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		if (sb.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + sb;
	}

	/** The params without the entries whose key or value is null (a POST form); null for null. */
	public static Map<String, String> formParams(Map<String, String> params) {
		if (params == null) {
			return null;
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				form.put(entry.getKey(), entry.getValue());
			}
		}
		return form;
	}
}
