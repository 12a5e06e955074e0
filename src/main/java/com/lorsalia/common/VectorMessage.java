/*
 * Message carrying an ordered Vector of values plus optional sender and receiver objects; elements
 * are added at the end, or inserted or replaced by position.
 */
package com.lorsalia.common;

import java.util.Vector;

/*************************************************************************
 * 类描述:最基本的数据封装方案。此类可以完成最基本的数据传递需求 
 *************************************************************************/
public class VectorMessage extends BaseMessage {

	// attribute
	protected Object m_from;
	protected Object m_to;
	protected Object m_args;

	protected Vector<Object> m_content = new Vector<Object>();

	// constructor
	public VectorMessage() {

	}

	public VectorMessage(int pType) {
		super(pType);
	}

	public VectorMessage(Object pFrom, Object pTo, int pType,
			Vector<Object> content) {
		super(pType);

		m_from = pFrom;
		m_to = pTo;
		// The given Vector is stored by reference, and a null one makes later element calls throw.
		m_content = content;

	}

	// getters & setters
	public Vector<Object> getContent() {
		return m_content;
	}

	public void setContent(Vector v) {
		m_content = v;
	}

	public void addElement(Object o) {
		m_content.add(o);
	}

	public void insertElement(Object o, int index) {
		// Throws ArrayIndexOutOfBoundsException unless the index is from 0 to size inclusive;
		// setElement below accepts only 0 to size-1.
		m_content.insertElementAt(o, index);
	}

	public void setElement(Object o, int index) {
		m_content.setElementAt(o, index);
	}
}
