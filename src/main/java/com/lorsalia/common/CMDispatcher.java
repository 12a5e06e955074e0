/*
 * Turns a type, a type plus parameters, or a ready message into a BaseMessage and hands it to the
 * CMManager singleton, which forwards it only to listeners registered for that type.
 * MarkedRequest2 reuses the static getMessage builders, so both dispatch paths build messages the
 * same way.
 */
package com.lorsalia.common;

import java.util.Map;

public class CMDispatcher implements ICMDispatcher {
	// attribute
	public CMManager m_manager = null;

	/*************************************************************************
	 * 方法名称:CMDispatcher方法概述:构造函数 返回值:void
	 *************************************************************************/
	public CMDispatcher() {
		// Every dispatcher binds to the same singleton, so all of them feed one shared listener
		// map.
		m_manager = CMManager.getInstance();
	}

	/*************************************************************************
	 * 方法名称:dispatchCM方法概述:发送消息 参数:@param pMessage 参数 返回值:void
	 *************************************************************************/
	@Override
	public void dispatchCM(BaseMessage pMessage) {
		m_manager.OnReceiveMessage(getMessage(pMessage));
	}

	@Override
	public void dispatchCM(int type) {
		m_manager.OnReceiveMessage(getMessage(type));
	}

	@Override
	public void dispatchCM(int type, Map<String, Object> params) {
		m_manager.OnReceiveMessage(getMessage(type, params));
	}

	// getter
	static public BaseMessage getMessage(BaseMessage pMessage) {
		return pMessage;
	}

	/**
	 * A bare type still yields a MapMessage with empty content, so listeners can read getContent
	 * without a null check.
	 */
	static public BaseMessage getMessage(int type) {
		return new MapMessage(type);
	}

	static public BaseMessage getMessage(int type, Map<String, Object> params) {
		MapMessage message = new MapMessage(type);
		// setContent copies the map, so later changes to params do not reach the message; a null
		// params map throws NullPointerException here.
		message.setContent(params);

		return message;
	}
}
