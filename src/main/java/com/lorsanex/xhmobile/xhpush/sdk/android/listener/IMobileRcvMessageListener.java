/*
 * Callback that receives messages grouped in a map from a string key to a list of
 * MobileRcvMessage.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.listener;

import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileRcvMessage;

import java.util.List;
import java.util.Map;

public interface IMobileRcvMessageListener {

	public abstract void handle(Map<String, List<MobileRcvMessage>> messages);

}
