/*
 * Holds one course inside a custom course, with its progress as an int.
 */
package com.veldelin.ui.domain;

/** 定制课程中的一门课程 */
public class Custom_courseDetailInfo {
	public String courseId;
	public String courseTitle;
	public int studyProgress;
	public String courseType;
	public String coursePhoto;
}
