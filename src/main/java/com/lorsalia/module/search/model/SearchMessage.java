/*
 * BaseBean subclass whose only added state is a SearchContent, exposed through a getter and
 * setter.
 */
package com.lorsalia.module.search.model;

import com.lorsalia.model.BaseBean;

public class SearchMessage extends BaseBean {
	private SearchContent content;

	public SearchContent getContent() {
		return content;
	}

	public void setContent(SearchContent content) {
		this.content = content;
	}
	

}
