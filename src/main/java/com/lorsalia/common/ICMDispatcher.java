/*
 * Contract for sending a message into the type-routed listener system, either as a built message
 * or as a type with optional parameters.
 */
package com.lorsalia.common;

import java.util.Map;

public interface ICMDispatcher {
	/*************************************************************************
	 * 方法名称:dispatchCM()方法概述:消息分派接口 参数:交由子类实现，一般传递类型type 返回值:void
	 *************************************************************************/
	void dispatchCM(BaseMessage pMessage);
	
	void dispatchCM(int type);

	void dispatchCM(int type, Map<String, Object> params);
}
