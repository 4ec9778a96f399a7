/*
 * Holds two int values given to the constructor, an icon and nm.
 */
package com.fenvenor.tokoplus.entity;

public class CategoryEntity {
	public int icon;
	public int nm;
	
	public CategoryEntity(int category_icon, int category ){
		this.icon=category_icon;
		this.nm=category;
		
	}
}
