/*
 * Wraps a school page's course list, which starts as an empty list.
 */
package com.veldelin.ui.domain;

import java.util.ArrayList;
import java.util.List;

/** 学校主页的课程列表 */
public class Newschoolinfo {
	public List<KnowledgeBaseInfo> list = new ArrayList<KnowledgeBaseInfo>();
}
