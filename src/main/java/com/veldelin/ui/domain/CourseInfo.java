/*
 * Holds the detail of one course; every field, price included, is a string.
 */
package com.veldelin.ui.domain;

/** 课程详情 */
public class CourseInfo {
	public String id;
	public String title;
	public String coursePhoto;
	public String providerName;
	public String organizationName;
	public String price;
	public String description;
	public String serviceType;
}
