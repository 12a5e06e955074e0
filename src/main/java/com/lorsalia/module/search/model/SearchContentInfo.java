/*
 * Read-only holder for one search hit. Every field, counts included, is a string, and which fields
 * are filled depends on type.
 */
package com.lorsalia.module.search.model;

import com.lorsalia.module.recommend.model.BankNameInfo;

import java.util.List;

/**
 * 搜索结果的一项：type "1" 活动，"2" 品牌，"3" 门店；doc 和 score 是翻页游标
 */
public class SearchContentInfo {
	private String id;
	private String type;
	private String name;
	/**
	 * praiseCount, activityNum and bankNum are strings, so parse them before comparing or adding.
	 */
	private String praiseCount;
	private String activityNum;
	private List<BankNameInfo> bankNames;
	private String bankNum;
	private String logo;
	private String doc;
	private String score;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public String getActivityNum() {
		return activityNum;
	}

	public List<BankNameInfo> getBankNames() {
		return bankNames;
	}

	public String getBankNum() {
		return bankNum;
	}

	public String getLogo() {
		return logo;
	}

	public String getDoc() {
		return doc;
	}

	public String getScore() {
		return score;
	}
}
