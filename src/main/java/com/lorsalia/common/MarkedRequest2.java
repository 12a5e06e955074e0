/*
 * Request variant that publishes its parsed response into the type-routed message system instead
 * of calling a listener. The request tag is read as an integer message type, and the response map
 * is sent through CMManager to every listener registered for that type. The dispatch methods
 * mirror CMDispatcher and reuse its message builders, and errors still surface as a toast.
 */
package com.lorsalia.common;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorsalia.util.ErrorUtil;
import com.lorsalia.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

public class MarkedRequest2 extends MarkedRequest implements ICMDispatcher {
	// attribute
	protected CMManager m_manager = null;

	// constructor
	/*************************************************************************
	 * 方法名称:MarkedRequest2方法概述:构造函数
	 *
	 * 参数:@param method 参数:@param url 参数:@param param 返回值:void
	 *************************************************************************/
	public MarkedRequest2(int method, String url, Map<String, String> param) {
		// A null listener is acceptable because deliverResponse is overridden and never touches
		// m_listener.
		super(method, url, param, null, null);
		this.m_manager = CMManager.getInstance();
	}

	/*************************************************************************
	 * 方法名称:MarkedRequest2方法概述:
	 *
	 * 参数:@param method 参数:@param url 参数:@param param
	 * 参数:@param listener 参数:@param errorListener 返回值:void
	 *************************************************************************/
	public MarkedRequest2(int method, String url, Map<String, String> param,
			IMarkedListener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(method, url, param, listener, errorListener);

		this.m_manager = CMManager.getInstance();
	}

	// override
	/*************************************************************************
	 * 方法名称:deliverResponse方法概述:
	 *
	 * 参数:@param response 返回值:void
	 *************************************************************************/
	@Override
	protected void deliverResponse(Map<String, Object> response) {
		// The tag must be set through setRequestType to a value whose toString is an integer; for
		// example CMType.LOGIN_USER_LOGIN_RESULT gives 100100. A null tag throws
		// NullPointerException and a non-numeric one throws NumberFormatException.
		int requestType = Integer.valueOf(this.m_dynamicTag.toString());
		// The response map is copied into a MapMessage, and nothing is delivered if no listener
		// has registered for that type.
		this.dispatchCM(requestType, response);
	}

	/*************************************************************************
	 * 方法名称:deliverError方法概述:
	 *
	 * 参数:@param error 返回值:void
	 *************************************************************************/
	@Override
	public void deliverError(VolleyError error) {
		ToastUtil.showToast(ErrorUtil.VolleyErrorToMessage(error));
	}

	// methods
	@Override
	public void dispatchCM(BaseMessage pMessage) {
		m_manager.OnReceiveMessage(CMDispatcher.getMessage(pMessage));
	}

	@Override
	public void dispatchCM(int type) {
		m_manager.OnReceiveMessage(CMDispatcher.getMessage(type));
	}

	@Override
	public void dispatchCM(int type, Map<String, Object> params) {
		m_manager.OnReceiveMessage(CMDispatcher.getMessage(type, params));
	}
}
