/*
 * Holds the observers registered for one event type and passes each message to all of them in the
 * order they were attached. CMManager creates one instance per type when a listener first
 * registers, and calls mNotify when a message of that type arrives.
 */
package com.lorsalia.common;

import java.util.ArrayList;

public class CMComponet implements ICMSubject {
	protected int m_eventType = -1;
	/**
	 * Duplicates are allowed: attaching the same observer twice makes mNotify call it twice for
	 * every message.
	 */
	protected ArrayList<IMessageObserver> m_observers = new ArrayList<IMessageObserver>();

	public CMComponet(int eventType) {
		m_eventType = eventType;
	}

	/************************************************************************
	 * getters
	 *
	 * @return 返回值
	 */

	public int getEventType() {
		return m_eventType;
	}

	/*************************************************************************
	 * 方法名称:attach方法概述:添加观察者 参数:@param m 参数 返回值:void
	 *************************************************************************/
	@Override
	public void attach(IMessageObserver m) {
		m_observers.add(m);
	}

	/*************************************************************************
	 * 方法名称:detach方法概述:删除观察者 参数:@param m 参数 返回值:void
	 *************************************************************************/
	@Override
	public void detach(IMessageObserver m) {
		// ArrayList.remove drops only the first equal entry, so an observer attached twice is
		// still notified once after a single detach.
		m_observers.remove(m);

	}

	/*************************************************************************
	 * 方法名称:mNotify方法概述:通知观察者 参数:@param pMessage:消息体 返回值:void
	 *************************************************************************/
	@Override
	public void mNotify(BaseMessage pMessage) {
		// The for-each loop walks the live list, so an observer that attaches to or detaches from
		// this same component while being notified makes ArrayList throw
		// ConcurrentModificationException.
		for (IMessageObserver m : m_observers) {
			m.OnReceiveMessage(pMessage);
		}
	}

}
