/*
 * Defines the message type codes exchanged between the mobile client and the server, as two enums:
 * upstream kinds and downstream kinds, each constant carrying its string code through getValue.
 */
package com.lorsanex.xhmobile.xhpush.common.util;

public class Constants {
	//客户端上行消息到服务器类型
	public enum MobileUpMsgType {
		HEARBEAT("1"),//心跳包
		SYNC_MSG("2"),//同步消息包
		UPDATE_INFO("10"),//更新用户信息包
		REGISTRATION("20");//注册包
		/**
		 * The two enums use separate ranges that do not overlap: 1 to 20 for upstream and 100 to
		 * 120 for downstream.
		 */
		private String value;
		MobileUpMsgType(String value) {
			this.value = value;
		}
		public String getValue() {
			return this.value;
		}
	}

	//下行消息推送给客户端的类型
	public enum MobileDownMsgType {
		NEW_MSG_SIGNAL("100"),//推送给移动设备的新消息提示
		MESSAGE("110"),//直接推送给手机端的消息内容
		REGISTRATION("120");//注册回应包
		private String value;
		MobileDownMsgType(String value) {
			this.value = value;
		}
		public String getValue() {
			return this.value;
		}
	}

}
