package com.lorsanex.xhmobile.xhpush.common.vo.mobile;

import java.util.List;

/**
 * A message received from the push server (MobileRcvMessageProtocol): content is its body, the
 * times are ms since the epoch. Saved as JSON by the persistence services.
 */
public class MobileRcvMessage {

	private String content;
	private String appKey;
	private long messageId;
	private long pushTime;
	private long expireTime;
	private List<String> tagList;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public long getPushTime() {
		return pushTime;
	}

	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public List<String> getTagList() {
		return tagList;
	}

	public void setTagList(List<String> tagList) {
		this.tagList = tagList;
	}
}
