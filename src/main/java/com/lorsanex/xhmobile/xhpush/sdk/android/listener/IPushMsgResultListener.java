/*
 * Callback that receives an integer result code for a push message operation.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.listener;

public interface IPushMsgResultListener {

	public abstract void handle(int code);
}
