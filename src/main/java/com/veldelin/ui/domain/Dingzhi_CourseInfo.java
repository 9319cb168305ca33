/*
 * Holds a custom course with counts of completed and total courses and progress text.
 */
package com.veldelin.ui.domain;

/** 定制课程 */
public class Dingzhi_CourseInfo {
	public String id;
	public String customCourseName;
	public String studyTime;
	public int completeCourseCount;
	public int courseCount;
	/** 形如 "45%" */
	public String studyProgress;
	public String photoUrl;
}
