/*
 * Receiver side of the messaging classes; subjects, the bus and CMManager all deliver messages by
 * calling OnReceiveMessage.
 */
package com.lorsalia.common;

public interface IMessageObserver {
	/*************************************************************************
	 * 方法名称:OnReceiveMessage方法概述:接收消息 参数:@param pMessage:接收的消息 返回值:void
	 *************************************************************************/
	public void OnReceiveMessage(BaseMessage pMessage);
}
