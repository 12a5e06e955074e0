/*
 * Volley request that sends form parameters and parses the JSON reply into a string-keyed map,
 * then hands the map with a caller-chosen tag to an IMarkedListener. The charset and the response
 * shape must be set before the request runs: the default shape expects a JSON object, while the
 * two array shapes wrap a JSON array either as numbered entries or under one key. Errors are shown
 * as a toast and never reach the error listener passed to the constructor.
 */
package com.lorsalia.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorsalia.util.ErrorUtil;
import com.lorsalia.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MarkedRequest extends Request<Map<String, Object>> {
	/**
	 * Response shapes chosen through setType and checked in parseNetworkResponse.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_ARRAY_TO_OBJECT = 1;
	public static final int TYPE_ARRAY_TO_CONTENT = 2;

	// attribute
	protected Object m_dynamicTag = null;
	/**
	 * Gson instances are thread-safe, so one static instance serves all requests of this class.
	 */
	protected static final Gson m_gson = new Gson();
	protected Map<String, String> m_map;
	protected IMarkedListener<JSONObject> m_listener;

	// remark
	protected int m_type = TYPE_DEFAULT;
	/**
	 * The value "dynamic" means the charset is read from the response headers; any other value is
	 * passed to new String as a charset name.
	 */
	protected String m_charset = "dynamic";

	/*************************************************************************
	 * 方法名称:MarkedRequest方法概述:构造函数
	 *
	 * 参数:@param method 参数:@param url 参数:@param param 参数:@param listener
	 * 参数:@param errorListener 返回值:void
	 *************************************************************************/
	public MarkedRequest(int method, String url, Map<String, String> param,
			IMarkedListener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.m_map = param;
		this.m_listener = listener;
	}

	// setters & getters
	public void setRequestType(Object o) {
		// The tag is opaque here and comes back unchanged in deliverResponse, which lets one
		// listener tell several requests apart; MarkedRequest2 reads it as an integer message
		// type.
		m_dynamicTag = o;
	}

	public Object getRequestType() {
		return m_dynamicTag;
	}

	public void setCharset(String s) {
		this.m_charset = s;
	}

	public void setType(int i) {
		this.m_type = i;
	}

	/*************************************************************************
	 * 方法名称:getParams方法概述:
	 *
	 * 返回值:Map<String, String>
	 *************************************************************************/
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley form-encodes this map into the request body; a null or empty map means no body is
		// sent.
		return this.m_map;
	}

	/*************************************************************************
	 * 方法名称:parseNetworkResponse方法概述:
	 *
	 * 参数:@param response 参数 返回值:Response
	 *************************************************************************/
	@SuppressWarnings("unchecked")
	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString;
			// HttpHeaderParser.parseCharset falls back to ISO-8859-1 when the Content-Type header
			// names no charset.
			if (this.m_charset.equals("dynamic"))
				jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
			else
				jsonString = new String(response.data, this.m_charset);

			if (this.m_type == TYPE_DEFAULT) {
				// Into an Object-typed map, Gson parses JSON numbers as Double and nested objects
				// as maps, so {"code":0} gives code = 0.0.
				return Response
						.success((Map<String, Object>) m_gson.fromJson(
								jsonString,
								new TypeToken<Map<String, Object>>() {
								}.getType()),
								HttpHeaderParser.parseCacheHeaders(response));
			} else if (this.m_type == TYPE_ARRAY_TO_OBJECT) {
				ArrayList<Map<String, Object>> jsonArray = m_gson
						.fromJson(
								jsonString,
								new TypeToken<ArrayList<Map<String, Object>>>() {
								}.getType());
				HashMap<String, Object> result = new HashMap<String, Object>();
				for (Map<String, Object> m : jsonArray) {
					// Keys are the running size as strings, so entries are "0", "1", "2" in array
					// order; for example [{a:1},{b:2}] becomes {"0":{a:1},"1":{b:2}}.
					result.put(result.size() + "", m);
				}
				return Response.success(result,
						HttpHeaderParser.parseCacheHeaders(response));
			} else if (this.m_type == TYPE_ARRAY_TO_CONTENT) {
				ArrayList<Map<String, Object>> jsonArray = m_gson
						.fromJson(
								jsonString,
								new TypeToken<ArrayList<Map<String, Object>>>() {
								}.getType());
				HashMap<String, Object> result = new HashMap<String, Object>();
				// The whole list is kept under the single key "content", which preserves the array
				// order for the listener.
				result.put("content", jsonArray);

				return Response.success(result,
						HttpHeaderParser.parseCacheHeaders(response));
			}
		} catch (UnsupportedEncodingException e) {
			// Only an unknown charset name is caught here; a JsonSyntaxException from Gson is not
			// handled by this block.
			return Response.error(new ParseError(e));
		}

		// Reached only when m_type matches none of the three constants.
		return null;
	}

	/*************************************************************************
	 * 方法名称:deliverError方法概述:
	 *
	 * 参数:@param error 返回值:void
	 *************************************************************************/
	@Override
	public void deliverError(VolleyError error) {
		// The error is turned into toast text; super is not invoked, so the error listener given
		// to the constructor is not called.
		ToastUtil.showToast(ErrorUtil.VolleyErrorToMessage(error));
	}

	/*************************************************************************
	 * 方法名称:deliverResponse方法概述:
	 *
	 * 参数:@param response 返回值:void
	 *************************************************************************/
	@Override
	protected void deliverResponse(Map<String, Object> response) {
		// m_listener is dereferenced here, so a subclass built with a null listener, such as
		// MarkedRequest2, must override this method.
		this.m_listener.onResponse(this.m_dynamicTag, response);
	}

}
