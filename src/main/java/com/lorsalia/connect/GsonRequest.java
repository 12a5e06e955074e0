package com.lorsalia.connect;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorsalia.util.RequestUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request whose JSON reply is read by Gson into clazz. For GET the params go into the query
 * string, otherwise they are sent as a form; params with a null value are left out.
 */
public class GsonRequest<T> extends Request<T> {

	private static final Gson sGson = new Gson();
	private final Map<String, String> mParams;
	private final Class<T> mClazz;
	private final Response.Listener<T> mListener;

	public GsonRequest(int method, String url, Map<String, String> params, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, method == Method.GET ? RequestUtil.addBodyAsPostfix(url, params) : url, errorListener);
		mParams = params;
		mClazz = clazz;
		mListener = listener;
	}

	@Override
	protected Map<String, String> getParams() {
		return RequestUtil.formParams(mParams);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			return Response.success(sGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
