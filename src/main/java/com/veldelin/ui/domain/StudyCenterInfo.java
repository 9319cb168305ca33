/*
 * Holds what the study centre shows: user name, photo URL and the totals of custom courses,
 * optional courses and favourites, through plain getters and setters. The three totals are
 * strings, not numbers, so a caller must parse them before comparing or adding them.
 */
package com.veldelin.ui.domain;

/** 学习中心的用户信息与各项数量 */
public class StudyCenterInfo {
	private String username;
	private String photoUrl;
	/**
	 * A count that was never set reads back as null, not zero.
	 */
	private String customCourseTotalCount;
	private String optionalCourseTotalCount;
	private String myFavoriteTotalCount;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getCustomCourseTotalCount() {
		return customCourseTotalCount;
	}

	public void setCustomCourseTotalCount(String customCourseTotalCount) {
		this.customCourseTotalCount = customCourseTotalCount;
	}

	public String getOptionalCourseTotalCount() {
		return optionalCourseTotalCount;
	}

	public void setOptionalCourseTotalCount(String optionalCourseTotalCount) {
		this.optionalCourseTotalCount = optionalCourseTotalCount;
	}

	public String getMyFavoriteTotalCount() {
		return myFavoriteTotalCount;
	}

	public void setMyFavoriteTotalCount(String myFavoriteTotalCount) {
		this.myFavoriteTotalCount = myFavoriteTotalCount;
	}
}
