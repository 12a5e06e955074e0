/*
 * Caches AccountInfo records by user ID and fetches them from the server. An
 * ACCOUNT_NEED_USER_INFO message with a token and user ID triggers a POST request tagged
 * ACCOUNT_USER_INFO_RESULT. A result message of that type is parsed into an AccountInfo, stored in
 * the map and announced with ACCOUNT_ACCOUNTINFO_CHANGED. Callers share one instance through
 * getInstance.
 */
package com.lorsalia.module.setting;

import com.android.volley.Request;
import com.lorsalia.common.BaseMessage;
import com.lorsalia.common.CMDispatcher;
import com.lorsalia.common.CMType;
import com.lorsalia.common.IMessageObserver2;
import com.lorsalia.common.MapMessage;
import com.lorsalia.common.MarkedRequest;
import com.lorsalia.common.MarkedRequest2;
import com.lorsalia.connect.VolleyUtil;
import com.lorsalia.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class AccountPool extends CMDispatcher implements IMessageObserver2 {

	public static AccountPool m_instance = null;
	public static final int REQUEST_USER_INFO = 103100;
	private HashMap<String, AccountInfo> m_accountMap;

	/**
	 * Created lazily on the first call; later calls return the same object, so every caller shares
	 * one account map.
	 */
	public static AccountPool getInstance() {
		if (m_instance == null) {
			m_instance = new AccountPool();
		}

		return m_instance;
	}

	public AccountPool() {
		m_accountMap = new HashMap<String, AccountInfo>();
		// Registers for the same type that onUserInfoRequest stamps on its outgoing requests.
		addCMListener(CMType.ACCOUNT_USER_INFO_RESULT);
	}

	/**
	 * Keyed by user ID, so a second record for the same ID replaces the first.
	 */
	public void putAccount(AccountInfo data) {
		if (m_accountMap.containsKey(data.getUserId())) {
			m_accountMap.put(data.getUserId(), data);
		} else {
			m_accountMap.put(data.getUserId(), data);
		}
	}

	public AccountInfo getAccount(String userId) {
		return m_accountMap.get(userId);
	}

	@Override
	public void OnReceiveMessage(BaseMessage pMessage) {
		// content stays null for messages that are not MapMessage; only the two account-request
		// cases read it.
		HashMap<String, Object> content = null;
		if (pMessage instanceof MapMessage) {
			content = ((MapMessage) pMessage).getContent();
		}

		switch (pMessage.getType()) {
		case CMType.ACCOUNT_ACCOUNTINFO_CHANGE:
			dispatchCM(CMType.ACCOUNT_ACCOUNTINFO_CHANGED);
			break;
		case CMType.ACCOUNT_NEED_USER_INFO:
			onUserInfoRequest(String.valueOf(content.get("tk")), String.valueOf(content.get("userId")));
			break;
		case CMType.ACCOUNT_USER_INFO_RESULT:
			onUserInfoResult(content);
			break;
		default:
			break;
		}
	}

	private void onUserInfoRequest(String tk, String userId) {
		String url = "https://api.service.example/credit/user/homepage/userInfo.xhtm";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("targetUserId", userId);
		param.put("tk", tk);
		// POST: the token goes in the body, not in the address
		MarkedRequest request = new MarkedRequest2(Request.Method.POST, url, param);
		request.setRequestType(CMType.ACCOUNT_USER_INFO_RESULT);
		VolleyUtil.addToRequestQueue(request);
	}

	private void onUserInfoResult(Map<String, Object> content) {
		// Accepted when code is missing, 0 or 200; e.g. code "200" passes and code "500" shows the
		// failure toast. Fields are read from the nested "content" map when present, else from the
		// top-level map.
		if (!content.containsKey("code") || Integer.valueOf(content.get("code").toString()) == 0 || Integer.valueOf(content.get("code").toString()) == 200) {
			Map<String, Object> userInfo = null;
			if (content.containsKey("content")) {
				userInfo = (Map<String, Object>)content.get("content");
			} else {
				userInfo = content;
			}
			AccountInfo personInfo = new AccountInfo();
			// String.valueOf turns a missing key into the text "null"; setCardsCount maps that to
			// "0", and setAvatar appends a random rad parameter to the avatar address.
			personInfo.setUserId(String.valueOf(userInfo.get("userId")));
			personInfo.setUserName(String.valueOf(userInfo.get("userName")));
			personInfo.setNickName(String.valueOf(userInfo.get("nickName")));
			personInfo.setAvatar(String.valueOf(userInfo.get("avatar100")));
			personInfo.setSex(String.valueOf(userInfo.get("genderCode")));
			personInfo.setCardsCount(String.valueOf(userInfo.get("bankcardsCount")));
			personInfo.setLocation1Code(String.valueOf(userInfo.get("location1Code")));
			personInfo.setLocation2Code(String.valueOf(userInfo.get("location2Code")));
			
			putAccount(personInfo);
			// Stored before the change is dispatched, so listeners that call getAccount see the
			// new record.
			dispatchCM(CMType.ACCOUNT_ACCOUNTINFO_CHANGED);
		} else {
			ToastUtil.showToast("用户信息获取失败,请检查网络连接.");
		}
	}

	@Override
	public void addCMListener(int type) {
		m_manager.addCMListener(type, this);
	}
	
	@Override
	public void removeCMListener(int type) {
		m_manager.removeCMListener(type, this);
	}
}
