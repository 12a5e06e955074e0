/*
 * Callback that receives an integer connection status when a connection event is handled.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.listener;

public interface IConnectListener {

	/**
	 *处理连接消息监听器事件
	 */
	public abstract void handle(int status);
	
	
}
