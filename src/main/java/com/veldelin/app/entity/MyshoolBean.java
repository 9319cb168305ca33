/*
 * Holds the school page's Renqi entries, each an image address and a title, in a list created
 * empty with the object. No setter replaces the list, so callers add to the returned one.
 * ASHomeActivity hands the whole bean to its grid adapter.
 */
package com.veldelin.app.entity;

import java.util.ArrayList;
import java.util.List;

/** 学校主页的人气课程 */
public class MyshoolBean {
	private List<Renqi> rnqiList = new ArrayList<Renqi>();

	public List<Renqi> getRnqiList() {
		return rnqiList;
	}

	public static class Renqi {
		private String renqi_img;
		private String renqi_title;

		public String getRenqi_img() {
			return renqi_img;
		}

		public void setRenqi_img(String renqi_img) {
			this.renqi_img = renqi_img;
		}

		public String getRenqi_title() {
			return renqi_title;
		}

		public void setRenqi_title(String renqi_title) {
			this.renqi_title = renqi_title;
		}
	}
}
