/*
 * Holds one grid entry: its icon, its label, an int parameter and the filter class name that is
 * resolved by reflection.
 */
package com.lorsalia.model.imagefilter;

public class FilterEntity {
	public int mIconResID;
	public String mName;
	public int mParam;
	public String mFilterClassName;
	
	public FilterEntity(int iconResID,String name,int param,String filterName){
		this.mIconResID = iconResID;
		this.mName = name;
		this.mParam = param;
		this.mFilterClassName = filterName;
	}
}
