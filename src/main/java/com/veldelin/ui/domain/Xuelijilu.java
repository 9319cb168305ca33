package com.veldelin.ui.domain;

/** 学习记录 */
public class Xuelijilu {
	public String coursetype;
	public String itemid;
	public String title;
	public String coursePhoto;
	public String studyTime;
}
