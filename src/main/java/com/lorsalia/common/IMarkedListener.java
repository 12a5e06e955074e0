/*
 * Volley response listener that also receives the request's tag together with the parsed response
 * map.
 */
package com.lorsalia.common;

import com.android.volley.Response;

import java.util.Map;

public interface IMarkedListener<T> extends Response.Listener<T> {
	void onResponse(Object tag, Map<String, Object> response);
}
