/*
 * Holds a banner list and a recommended course list, both created empty. With no setters, callers
 * fill them through the returned lists.
 */
package com.veldelin.app.entity;

import java.util.ArrayList;
import java.util.List;

public class IndexBannerList {
	private List<IndexBanner> bannerList = new ArrayList<IndexBanner>();
	private List<Course> recommandList = new ArrayList<Course>();

	public List<IndexBanner> getBannerList() {
		return bannerList;
	}

	public List<Course> getRecommandList() {
		return recommandList;
	}
}
