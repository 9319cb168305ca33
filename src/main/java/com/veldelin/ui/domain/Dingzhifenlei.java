/*
 * Holds a custom-course category and whether it has child categories.
 */
package com.veldelin.ui.domain;

/** 定制课程的分类 */
public class Dingzhifenlei {
	public String categoryName;
	public String categoryId;
	public boolean hasChildren;

	public boolean isHasChildren() {
		return hasChildren;
	}
}
