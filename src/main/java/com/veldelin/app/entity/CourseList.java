/*
 * Wraps a list of Course entries that starts empty; the setter stores the caller's list itself
 * rather than a copy.
 */
package com.veldelin.app.entity;

import java.util.ArrayList;
import java.util.List;

public class CourseList {
	private List<Course> recommandList = new ArrayList<Course>();

	public List<Course> getRecommandList() {
		return recommandList;
	}

	public void setRecommandList(List<Course> recommandList) {
		this.recommandList = recommandList;
	}
}
