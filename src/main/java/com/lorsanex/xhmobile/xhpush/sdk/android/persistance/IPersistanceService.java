/*
 * Contract for saving and restoring the client's active and inactive apps, each a map keyed by
 * string, and its list of received messages.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.persistance;

import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileApp;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileRcvMessage;

import java.util.List;
import java.util.Map;

public interface IPersistanceService
{

	public void saveActiveApps(Map<String, MobileApp> activeApps);

	public void saveInactiveApps(Map<String, MobileApp> inactiveApps);

	public Map<String, MobileApp> loadActiveApps();

	public Map<String, MobileApp> loadInactiveApps();

	public List<MobileRcvMessage> loadMsgs();

	public void saveMsg(List<MobileRcvMessage> msg);
}
