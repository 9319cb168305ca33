/*
 * Holds one section of a course catalogue: its id and title.
 */
package com.veldelin.ui.domain;

/** 课程目录中的一节 */
public class CourseCatalogInfo {
	public String id;
	public String title;
}
