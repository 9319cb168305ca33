/*
 * A plain holder of a screen name, a photo address and a list of topic names that starts empty.
 */
package com.veldelin.app.entity;

import java.util.ArrayList;
import java.util.List;

/** 机构 */
public class FindCourseByOrganizationBean {
	public String screenName;
	public List<String> topicNames = new ArrayList<String>();
	public String photoURL;
}
