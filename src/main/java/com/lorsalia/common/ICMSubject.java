/*
 * Subject side of the observer pattern used by CMComponet: observers are attached and detached,
 * and mNotify passes one message to each attached observer. CMManager relies on these three
 * operations to register listeners and deliver messages for a type.
 */
package com.lorsalia.common;

public interface ICMSubject {
	/*************************************************************************
	 * 方法名称:attach方法概述:添加观察者 参数:@param m 参数 返回值:void
	 *************************************************************************/
	void attach(IMessageObserver m);

	/*************************************************************************
	 * 方法名称:detach方法概述:删除观察者 参数:@param m 参数 返回值:void
	 *************************************************************************/
	void detach(IMessageObserver m);

	/*************************************************************************
	 * 方法名称:mNotify方法概述:通知观察者 参数:@param pMessage:消息体 返回值:void
	 *************************************************************************/
	void mNotify(BaseMessage pMessage);
}
