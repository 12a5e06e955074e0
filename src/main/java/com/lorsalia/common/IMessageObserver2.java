/*
 * Observer that subscribes and unsubscribes itself by message type; implementers decide where the
 * registration is recorded and receive matching messages through the inherited OnReceiveMessage.
 */
package com.lorsalia.common;

public interface IMessageObserver2 extends IMessageObserver {
	/*************************************************************************
	 * 方法名称:addCMListener方法概述:增加监听消息 参数:@param type 参数 返回值:void
	 *************************************************************************/
	void addCMListener(int type);

	/*************************************************************************
	 * 方法名称:removeCMListener方法概述:删除监听消息。 参数:@param type 参数 返回值:void
	 *************************************************************************/
	void removeCMListener(int type);
}
