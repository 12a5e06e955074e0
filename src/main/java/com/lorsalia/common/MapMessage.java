/*
 * Message whose payload is a string-keyed HashMap; CMDispatcher and MessageSubject fill it from
 * parameter maps.
 */
package com.lorsalia.common;

import java.util.HashMap;
import java.util.Map;

public class MapMessage extends BaseMessage {
	// attribute
	protected HashMap<String, Object> m_content = new HashMap<String, Object>();

	// constructor
	public MapMessage() {

	}

	public MapMessage(int pType) {
		super(pType);
	}

	// getters & setters
	public HashMap<String, Object> getContent() {
		// Returns the live map, so callers can change the message content through it.
		return m_content;
	}

	public void setContent(Map<String, Object> v) {
		// Copying into a new map keeps the caller's map and the message separate; a null argument
		// makes putAll throw.
		HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
		tempHashMap.putAll(v);
		m_content = tempHashMap;
	}

	public void setElement(String key, Object o) {
		m_content.put(key, o);
	}
}
