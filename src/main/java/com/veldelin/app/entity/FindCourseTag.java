/*
 * One course category as a numeric id and a name, filled by ApiClient.getTagList. toString gives
 * the pair as id:name, for example 12:Math.
 */
package com.veldelin.app.entity;

public class FindCourseTag {
	private int categoryId;
	private String categoryName;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	@Override
	public String toString() {
		return categoryId + ":" + categoryName;
	}
}
