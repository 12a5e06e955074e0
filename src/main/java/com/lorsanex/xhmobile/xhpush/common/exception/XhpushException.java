/*
 * Unchecked exception that carries a string error code and builds its message by looking that code
 * up in the nested Constants.EXP_CODE_MSG table, optionally adding extra detail and a cause. The
 * table is filled by a static block when Constants is first used. A code with no entry in the
 * table puts the text "null" where the description would go, because string concatenation turns a
 * missing map value into that word.
 */
package com.lorsanex.xhmobile.xhpush.common.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * @decription 消息服务器的异常
 */
public class XhpushException extends RuntimeException {
	//参见XhpushException.Constants
	private String code;
	//额外信息
	private String extendMsg;

	public XhpushException(String code) {
		super("错误代码："+code+" 描述："+Constants.EXP_CODE_MSG.get(code));
		this.code = code;
	}

	public XhpushException(String code, String extendMsg) {
		super("错误代码："+code+"， 描述："+Constants.EXP_CODE_MSG.get(code)+"， 额外信息："+extendMsg);
		this.code = code;
		this.extendMsg = extendMsg;
	}

	public XhpushException(String code, String extendMsg, Throwable cause) {
		super("错误代码："+code+"， 描述："+Constants.EXP_CODE_MSG.get(code)+"， 额外信息："+extendMsg, cause);
		this.code = code;
		this.extendMsg = extendMsg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getExtendMsg() {
		return extendMsg;
	}

	public void setExtendMsg(String extendMsg) {
		this.extendMsg = extendMsg;
	}

	/**
	 * @decription 用于定义异常的错误代码和描述
	 */
	public static class Constants {
		/**
		 * Codes are grouped by their first digit: 2xx for authentication, 3xx for parameters, 4xx
		 * for database problems and 500 for unknown errors.
		 */
		public static final String EXP_CODE_AUTH_EMPTY = "201";
		public static final String EXP_CODE_AUTH_INCORRECT = "202";
		public static final String EXP_CODE_REQUIRED_PARAM = "301";
		public static final String EXP_CODE_BAD_PARAM = "302";
		public static final String EXP_CODE_DB = "400";
		public static final String EXP_CODE_RECORD_NOTFOUND = "401";
		public static final String EXP_CODE_REFERENCE = "410";
		public static final String EXP_CODE_UNKNOWN = "500";

		/**
		 * The constructors read descriptions from this public, mutable map, so any new code
		 * constant needs a matching entry added in the static block below.
		 */
		public static final Map<String, String> EXP_CODE_MSG = new HashMap<String, String>();
		static {
			EXP_CODE_MSG.put(EXP_CODE_AUTH_EMPTY, "认证失败，空的appKey或masterSecret");
			EXP_CODE_MSG.put(EXP_CODE_AUTH_INCORRECT, "认证失败，错误的appkey或masterSecret");
			EXP_CODE_MSG.put(EXP_CODE_REQUIRED_PARAM, "未填写必填的参数");
			EXP_CODE_MSG.put(EXP_CODE_BAD_PARAM, "参数错误");
			EXP_CODE_MSG.put(EXP_CODE_DB, "数据库错误");
			EXP_CODE_MSG.put(EXP_CODE_RECORD_NOTFOUND, "要更新（或删除）的记录在数据库中不存在");
			EXP_CODE_MSG.put(EXP_CODE_REFERENCE, "要删除的记录在数据库中被关联引用");
			EXP_CODE_MSG.put(EXP_CODE_UNKNOWN, "未知错误或系统错误");
		}
	}
}
