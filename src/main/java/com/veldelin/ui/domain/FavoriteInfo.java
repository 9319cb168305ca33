/*
 * Holds a favourited course; being Serializable, it can be put into an Intent or Bundle as an
 * extra.
 */
package com.veldelin.ui.domain;

import java.io.Serializable;

/** 收藏的课程 */
public class FavoriteInfo implements Serializable {
	public String courseDescription;
	public int courseId;
	public String courseName;
	public String organizationName;
	public String providerName;
	public String coursePhoto;
	public String courseType;
	public int id;
}
