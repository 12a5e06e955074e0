/*
 * Holds the push-content fields of one message, filled by MessageRootContent from pushContent.
 */
package com.lorsalia.module.mymessage;

import java.io.Serializable;

public class MyMessageInfor implements Serializable{

	private static final long serialVersionUID = 1L;
	public String activityId;// 活动ID
	public String content;// 内容
	public String picture;// icon
	public String title;// 银行名称
}
