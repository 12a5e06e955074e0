/*
 * Base message whose integer type is the key CMManager uses to route it to listeners.
 */
package com.lorsalia.common;

public class BaseMessage implements IBasicMessage {
	// attribute
	protected int m_type = 0;

	// constructor
	public BaseMessage() {

	}

	public BaseMessage(int pType) {
		m_type = pType;
	}

	// setters & getters
	public void setType(int i) {
		m_type = i;
	}

	public int getType() {
		return m_type;
	}
}
