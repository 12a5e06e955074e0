/*
 * One saved search; the query text is its only field, set and read through its accessors.
 */
package com.lorsalia.module.search.model;

/**
 * 搜索历史的一条记录
 */
public class SearchInfo {
	private String searchContent;

	public String getSearchContent() {
		return searchContent;
	}

	public void setSearchContent(String searchContent) {
		this.searchContent = searchContent;
	}
}
