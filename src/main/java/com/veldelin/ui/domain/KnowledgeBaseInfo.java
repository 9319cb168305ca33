/*
 * Holds one course shown in search, knowledge-base and school lists; price and content count are
 * kept as strings.
 */
package com.veldelin.ui.domain;

/** 课程列表（搜索、知识库、学校课程）中的一门课程 */
public class KnowledgeBaseInfo {
	public String id;
	public String title;
	public String description;
	public String screenName;
	public String username;
	public String coursePhoto;
	public String serviceType;
	public String price;
	public String contentCnt;

	public String getPrice() {
		return price;
	}

	public String getContentCnt() {
		return contentCnt;
	}
}
