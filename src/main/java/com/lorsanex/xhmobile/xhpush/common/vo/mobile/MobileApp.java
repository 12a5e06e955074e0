package com.lorsanex.xhmobile.xhpush.common.vo.mobile;

import java.util.Set;

/**
 * One app registered on the push connection: its appKey, the user id and tags it set, and the id
 * of the newest message it received. Saved as JSON by the persistence services.
 */
public class MobileApp {

	private String appKey;
	private String userId;
	private long lastMsgId;
	private Set<String> tags;

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getLastMsgId() {
		return lastMsgId;
	}

	public void setLastMsgId(long lastMsgId) {
		this.lastMsgId = lastMsgId;
	}

	public Set<String> getTags() {
		return tags;
	}

	public void setTags(Set<String> tags) {
		this.tags = tags;
	}
}
