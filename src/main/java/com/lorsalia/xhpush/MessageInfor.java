/*
 * Serializable carrier for one parsed push message: XhPushService fills it from the JSON payload,
 * and XhPushReceiver reads it back from a broadcast extra to build the notification and the
 * detail-screen intent. The type value decides which ID matters: 10 uses the brand ID, 20 the
 * store ID and distance, and 30 only the activity ID.
 */
package com.lorsalia.xhpush;

import com.lorsalia.model.BaseType;

import java.io.Serializable;

public class MessageInfor implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	// 通用的
	private String activityIdID;
	private String msgContent;
	// 产商
	private String BrandId; // 品牌ID
	// 店铺
	private String storeId; // 店铺ID
	private String distince; // 距离
	// 活动
	private int type; // 活动消息类型

	public String getActivityIdID() {
		return activityIdID;
	}

	public void setActivityIdID(String activityIdID) {
		this.activityIdID = activityIdID;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getBrandId() {
		return BrandId;
	}

	public void setBrandId(String brandId) {
		BrandId = brandId;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDistince() {
		return distince;
	}

	public void setDistince(String distince) {
		this.distince = distince;
	}

}
