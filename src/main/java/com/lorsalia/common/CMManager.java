/*
 * Routes messages by their integer type through a map from type to CMComponet, each holding that
 * type's observers. Listeners register with addCMListener, and messages arrive through
 * OnReceiveMessage, which looks up the component and notifies it. A message whose type has no
 * entry is dropped silently, so a listener must register before a message of its type is
 * dispatched.
 */
package com.lorsalia.common;

import java.util.HashMap;

/**
 * 每个监听器接口实际上是维护了自己的监听者集合，
 * 因此这里相当于监听器的管理器，维护一张（事件类型 -> 监听器）的map对应表 
 */
public class CMManager implements IMessageObserver {
	/************************************************************************
	 * 单例模式
	 *************************************************************************/
	private static CMManager m_instance = null;

	/** 获取单例 **/
	public static CMManager getInstance() {
		// Created on the first call and reused afterwards, so every caller shares one listener
		// map.
		if (m_instance == null) {
			m_instance = new CMManager();
		}
		return m_instance;
	}

	/** 管理ICMSubject的字典，实际具备构造能力 */
	protected HashMap<Integer, CMComponet> m_map = new HashMap<Integer, CMComponet>();

	/*************
	 * public
	 ***************/
	public void addCMListener(int type, IMessageObserver receiver) {
		// Registering creates the type's component if absent, which is what makes later messages
		// of that type deliverable.
		getComponetByType(type).attach(receiver);
	}

	public void removeCMListener(int type, IMessageObserver receiver) {
		// Removing from an unknown type also creates an empty component, and emptied components
		// stay in the map, so hasComponetByType keeps returning true and delivery then reaches no
		// one.
		getComponetByType(type).detach(receiver);
	}

	/************
	 * override
	 ***************/
	/** 保证了分派消息的有效性：首先要对已有监听器进行筛选 **/
	@Override
	public void OnReceiveMessage(BaseMessage pMessage) {
		// Checking first avoids the lazy creation in getComponetByType, so a message for an
		// unregistered type adds no map entry.
		if (hasComponetByType(pMessage.getType())) {
			transmitMessage(pMessage);
		}
	}

	/** protected * */
	/** 将消息传递给观察者的接口 **/
	protected void transmitMessage(BaseMessage pMessage) {
		getComponetByType(pMessage.getType()).mNotify(pMessage);
	}

	/** 筛选有无map与Components注册的对应事件类型相同的事件类型 **/
	protected Boolean hasComponetByType(int type) {
		return this.m_map.containsKey(type) ? true : false;
	}

	/** 惰性获取map中对应的Components */
	protected CMComponet getComponetByType(int type) {
		// A key mapped to null is replaced as well, so the returned component is never null.
		if (!this.m_map.containsKey(type) || this.m_map.get(type) == null) {
			this.m_map.put(type, new CMComponet(type));
		}
		return m_map.get(type);
	}
}
