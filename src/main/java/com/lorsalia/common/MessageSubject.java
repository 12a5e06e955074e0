/*
 * Base class for objects that broadcast typed map messages to a list of observers. A subclass
 * calls mNotify with a type and optional parameters, and every attached observer receives the same
 * MapMessage instance.
 */
package com.lorsalia.common;

import java.util.ArrayList;
import java.util.Map;

public abstract class MessageSubject {

    //attribute
    protected ArrayList<IMessageObserver> m_observers = new ArrayList<IMessageObserver>();

    // constructor
    public MessageSubject() {
    }

    //methods
	/*************************************************************************
     * 方法名称:attach 方法概述:添加观察者 参数:@param m 参数 返回值:void
	 *************************************************************************/
    public void attach(IMessageObserver m) {
        // The same observer can be added twice and is then notified twice.
        m_observers.add(m);
    }

	/*************************************************************************
     * 方法名称:detach方法概述:删除观察者 参数:@param m 参数 返回值:void
	 *************************************************************************/
    public void detach(IMessageObserver m) {
        m_observers.remove(m);
    }

	/*************************************************************************
     * 方法名称:mNotify方法概述:通知观察者 参数:@param i:消息类型 参数:@param params:消息内容 返回值:void
	 *************************************************************************/
    public void mNotify(int i, Map<String, Object> params) {
        MapMessage message = new MapMessage(i);
        // A null map leaves the content empty instead of reaching setContent, which would throw on
        // null.
        if (params != null)
            message.setContent(params);
        for (IMessageObserver m : m_observers) {
            // Observers share one message object, so a change one of them makes through getContent
            // is seen by those notified after it.
            m.OnReceiveMessage(message);
        }
    }

    public void mNotify(int i) {
        this.mNotify(i, null);
    }
}
