/*
 * Holds the number of authorised uses the server reports as left for one content.
 */
package com.veldelin.ui.domain;

/** 服务器返回的课程剩余授权次数 */
public class ReturnCourseShouquan {
	public String courseContentId;
	public int timesLeft;
}
