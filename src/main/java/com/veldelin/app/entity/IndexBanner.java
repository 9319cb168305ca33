package com.veldelin.app.entity;

/** 首页轮播图：type 为 course、activity 或 def */
public class IndexBanner {
	public String photoUrl;
	public String type;
	public String linkurl;
}
