/*
 * Holds a self-chosen course: ids, title, photo and progress as a number.
 */
package com.veldelin.ui.domain;

/** 自选课程 */
public class Custom_courseInfo {
	public int courseId;
	public int courseSnapshotInfoId;
	public String courseTitle;
	public String coursePhoto;
	public int studyProgress;
}
