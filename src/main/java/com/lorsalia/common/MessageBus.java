/*
 * Process-wide bus that keeps at most one observer per integer tag and delivers a JSONObject to
 * it, wrapped in a JsonMessage whose type is the tag. Attaching a second observer under the same
 * tag replaces the first, and notifying a tag with no observer does nothing.
 */
package com.lorsalia.common;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 消息总线的实现
 */
public class MessageBus {

    //attribute

    private HashMap<Integer, IMessageObserver> m_observers = new HashMap<Integer, IMessageObserver>();
    private static MessageBus mBus = null;

    //constructor
    private MessageBus() {

    }

	/*************************************************************************
     * 方法名称:getInstance
	 * 方法概述:返回一个MessagBus实例化对象
	 * 参数: 返回值:MessageBus
	 *************************************************************************/
    public static MessageBus getInstance() {
        // Created on the first call and shared afterwards.
        if (mBus == null) {
            mBus = new MessageBus();
        }
        return mBus;
    }

	/*************************************************************************
     * 方法名称:attach 方法概述:添加观察者 参数:@param tag 参数:@param m 参数 返回值:void
	 *************************************************************************/
    public void attach(Integer tag, IMessageObserver m) {
        m_observers.put(tag, m);
    }

	/*************************************************************************
     * 方法名称:detach方法概述:删除观察者 参数:@param tag 参数 返回值:void
	 *************************************************************************/
    public void detach(Integer tag) {
        // Removes whichever observer holds the tag, not a specific instance.
        m_observers.remove(tag);
    }

    public void mNotify(int tag, JSONObject params) {
        JsonMessage message = new JsonMessage(params);
        message.setType(tag);
        // The int tag is boxed to Integer to match the attach keys, so attach(5, o) followed by
        // mNotify(5, p) reaches o.
        IMessageObserver m = m_observers.get(tag);
        if (m != null) {
            m.OnReceiveMessage(message);
        }
    }

}
