package com.veldelin.ui.util;

import java.util.Map;

/**
 * Addresses of the course platform. The server is one setting, the system property
 * "veldelin.server"; without it the platform's own host is used.
 */
public class URLs {
	public static final String HOST = System.getProperty("veldelin.server", "http://www.courses.example");

	public static final String BASE_URL = HOST + "/";
	public static final String BASE_URL01 = HOST + "/";
	public static final String BASE_URL03 = HOST + "/";
	public static final String MObileURL = HOST + "/";
	public static final String LoginURL = HOST + "/";
	public static final String USERPHOTOURL = HOST + "/photo/";
	public static final String UpDate = HOST + "/update.xml";
	public static final String indexCourse = HOST + "/mobile.do?action=indexCourse";
	public static final String mobileIndexList = HOST + "/mobile.do?action=mobileIndexList";
	public static final String GET_CURRENT_USER = HOST + "/account.do?action=getCurrentUser";

	/** 把参数拼接到url后面 */
	public static String _MakeURL(String p_url, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(p_url);
		for (Map.Entry<String, Object> param : params.entrySet()) {
			url.append(url.indexOf("?") < 0 ? '?' : '&');
			url.append(param.getKey()).append('=').append(param.getValue());
		}
		return url.toString();
	}
}
