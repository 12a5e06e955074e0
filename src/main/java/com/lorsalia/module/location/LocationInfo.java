/*
 * Serializable holder for a three-level region lookup: a code-to-name map for each level, plus a
 * map from parent code to child codes and a list of parent codes. LocationParser fills only child
 * and grandson, so the other fields stay null on the instances it builds.
 */
package com.lorsalia.module.location;

import com.lorsalia.model.BaseType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LocationInfo implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, String> parent;//key 是code；value name, 例如"11", "北京"等县\区
	// 父亲code：[所有儿子code]
	private Map<String, List<String>> childCodes; 
	/**
	 * Parent codes are kept as a list apart from the keys of parent, and nothing here keeps the
	 * two in step.
	 */
	private List<String> parentCodes;
	private Map<String, String> child;//key 是code；value name, 例如"110100", "市辖区"等,130200等市
	private Map<String, String> grandson;//key 是code；value name 例如"130201", "长安区"等等

	public LocationInfo() {
	}
	public void setParentCodes(List<String> parentCodes) {
		this.parentCodes = parentCodes;
	}
	
	public List<String> getParentCodes() {
		return parentCodes;
	}

	public Map<String, String> getParent() {
		return parent;
	}

	public void setParent(Map<String, String> parent) {
		this.parent = parent;
	}

	public void setChildCodes(Map<String, List<String>> childCodes) {
		this.childCodes = childCodes;
	}
	
	public Map<String, List<String>> getChildCodes() {
		return childCodes;
	}

	public Map<String, String> getChild() {
		return child;
	}

	public void setChild(Map<String, String> child) {
		this.child = child;
	}

	public Map<String, String> getGrandson() {
		return grandson;
	}

	public void setGrandson(Map<String, String> grandson) {
		this.grandson = grandson;
	}
}
