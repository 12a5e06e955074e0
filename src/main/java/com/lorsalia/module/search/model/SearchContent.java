/*
 * Holds the list of SearchContentInfo items carried as the content of a search message.
 */
package com.lorsalia.module.search.model;

import java.util.List;

public class SearchContent {
	private List<SearchContentInfo> itemList;

	public List<SearchContentInfo> getItemList() {
		return itemList;
	}

	public void setItemList(List<SearchContentInfo> itemList) {
		this.itemList = itemList;
	}

	
}
