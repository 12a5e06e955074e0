/*
 * Message that carries a JSONObject payload; MessageBus builds one per notification and sets its
 * type afterwards with setType, so the type stays 0 unless a caller sets it.
 */
package com.lorsalia.common;

import org.json.JSONObject;

/**
 * 携带JSONObject的消息类
 *
 */
public class JsonMessage extends BaseMessage{
    private JSONObject params;

	/*************************************************************************
	 * 方法名称:JsonMessage方法概述:构造函数
     *
	 * 返回值:void
	 *************************************************************************/
    private JsonMessage() {
    }

	/*************************************************************************
	 * 方法名称:JsonMessage方法概述:构造函数
     *
	 * 参数:@param _params
     *
	 * 返回值:void
	 *************************************************************************/
    public JsonMessage(JSONObject _params) {
        // The object is stored by reference, so later edits by the sender are visible to the
        // receiver.
        this.params = _params;
    }

	/*************************************************************************
	 * 方法名称:getJSONObject方法概述:
     *
	 * 返回值:JSONObject
	 *************************************************************************/
    public JSONObject getJSONObject() {
        // Returns the stored object, which is null if the message was built with null.
        return this.params;
    }
}
