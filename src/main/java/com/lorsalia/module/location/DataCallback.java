/*
 * Callback that receives a chosen area name and whether the parent-level entry was chosen.
 */
package com.lorsalia.module.location;

public interface DataCallback {
	public void onChoice(String area, Boolean isParent);
}
