/*
 * Response body of the detail request: after the inherited code check, content carries the
 * SellerInfo displayed.
 */
package com.lorsalia.module.promotion;

import com.lorsalia.model.BaseBean;

/**
 * 商家详情实体类
 *
 */
public class SellerDetailInfo extends BaseBean {
	private SellerInfo content;

	public SellerInfo getContent() {
		return content;
	}

	public void setContent(SellerInfo content) {
		this.content = content;
	}
}
