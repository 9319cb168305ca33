/*
 * Turns reply text into the app's entity objects with org.json. Most list parsers go through
 * resultList and copy each element field by field. course and knowledge are shared by the
 * course-list and search-style parsers. Fields read with get* are required and throw
 * JSONException, ending the whole parse, while opt* fields fall back to empty text or 0.
 */
package com.veldelin.ui.util;

import com.veldelin.app.entity.Course;
import com.veldelin.app.entity.CourseList;
import com.veldelin.app.entity.IndexBanner;
import com.veldelin.app.entity.IndexBannerList;
import com.veldelin.app.entity.MyshoolBean;
import com.veldelin.ui.domain.CourseCatalogInfo;
import com.veldelin.ui.domain.Custom_courseInfo;
import com.veldelin.ui.domain.FavoriteInfo;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.domain.Newschoolinfo;
import com.veldelin.ui.domain.Xuelijilu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the platform's replies. Lists come as {"result":{"list":[...]}}.
 */
public class JsonUtil {

	/** 回复中 result.list 的数组 */
	public static JSONArray resultList(String json) throws JSONException {
		// Throws when result or list is missing, for example for {"result":{}}; an empty list
		// gives an empty array.
		return new JSONObject(json).getJSONObject("result").getJSONArray("list");
	}

	/**
	 * Every field is optional, so a missing id becomes empty text.
	 */
	private static Course course(JSONObject o) {
		Course course = new Course();
		course.id = o.optString("id");
		course.title = o.optString("title");
		course.serviceType = o.optString("serviceType");
		course.coursePhoto = o.optString("coursePhoto");
		return course;
	}

	/**
	 * Covers the same fields as course plus author, description and price ones, all optional and
	 * all kept as text.
	 */
	private static KnowledgeBaseInfo knowledge(JSONObject o) {
		KnowledgeBaseInfo info = new KnowledgeBaseInfo();
		info.id = o.optString("id");
		info.title = o.optString("title");
		info.description = o.optString("description");
		info.screenName = o.optString("screenName");
		info.username = o.optString("username");
		info.coursePhoto = o.optString("coursePhoto");
		info.serviceType = o.optString("serviceType");
		info.price = o.optString("price");
		info.contentCnt = o.optString("contentCnt");
		return info;
	}

	/** 首页：轮播图与推荐课程 */
	public static IndexBannerList parseRecommendCourse(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		IndexBannerList result = new IndexBannerList();
		// bannerList and recommandList are both required, and so are photoUrl and type in each
		// banner; linkurl may be absent.
		JSONArray banners = o.getJSONArray("bannerList");
		for (int i = 0; i < banners.length(); i++) {
			JSONObject b = banners.getJSONObject(i);
			IndexBanner banner = new IndexBanner();
			banner.photoUrl = b.getString("photoUrl");
			banner.type = b.getString("type");
			banner.linkurl = b.optString("linkurl");
			result.getBannerList().add(banner);
		}
		// Reuses course, so recommended items need none of their fields.
		JSONArray courses = o.getJSONArray("recommandList");
		for (int i = 0; i < courses.length(); i++) {
			result.getRecommandList().add(course(courses.getJSONObject(i)));
		}
		return result;
	}

	/** 首页课程 */
	public static CourseList parseCourse(String json) throws JSONException {
		// Items go into recommandList, the same holder field the front page fills.
		JSONArray list = resultList(json);
		CourseList result = new CourseList();
		for (int i = 0; i < list.length(); i++) {
			result.getRecommandList().add(course(list.getJSONObject(i)));
		}
		return result;
	}

	/** 搜索结果与知识库课程 */
	public static List<KnowledgeBaseInfo> parserSearchAll(String json) throws JSONException {
		JSONArray list = resultList(json);
		List<KnowledgeBaseInfo> result = new ArrayList<KnowledgeBaseInfo>();
		for (int i = 0; i < list.length(); i++) {
			result.add(knowledge(list.getJSONObject(i)));
		}
		return result;
	}

	/** 收藏夹：一页收藏 */
	public static List<FavoriteInfo> FavoriteInfoJson(String json) throws JSONException {
		JSONArray list = resultList(json);
		List<FavoriteInfo> result = new ArrayList<FavoriteInfo>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			FavoriteInfo info = new FavoriteInfo();
			// id and courseId are required numbers, so one favorite without them fails the whole
			// page.
			info.id = o.getInt("id");
			info.courseId = o.getInt("courseId");
			info.courseName = o.optString("courseName");
			info.courseDescription = o.optString("courseDescription");
			info.organizationName = o.optString("organizationName");
			info.providerName = o.optString("providerName");
			info.coursePhoto = o.optString("coursePhoto");
			info.courseType = o.optString("courseType");
			result.add(info);
		}
		return result;
	}

	/** 学习记录 */
	public static List<Xuelijilu> getStudyHistory(String json) throws JSONException {
		JSONArray list = resultList(json);
		List<Xuelijilu> result = new ArrayList<Xuelijilu>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Xuelijilu item = new Xuelijilu();
			// coursetype and itemid are required; a record lacking either fails the whole list.
			item.coursetype = o.getString("coursetype");
			item.itemid = o.getString("itemid");
			item.title = o.optString("title");
			item.coursePhoto = o.optString("coursePhoto");
			item.studyTime = o.optString("studyTime");
			result.add(item);
		}
		return result;
	}

	/** 自选课程 */
	public static List<Custom_courseInfo> Custom_courseinfo(String json) throws JSONException {
		JSONArray list = resultList(json);
		List<Custom_courseInfo> result = new ArrayList<Custom_courseInfo>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Custom_courseInfo info = new Custom_courseInfo();
			info.courseId = o.getInt("courseId");
			// optInt gives 0 when courseSnapshotInfoId or studyProgress is missing.
			info.courseSnapshotInfoId = o.optInt("courseSnapshotInfoId");
			info.courseTitle = o.optString("courseTitle");
			info.coursePhoto = o.optString("coursePhoto");
			info.studyProgress = o.optInt("studyProgress");
			result.add(info);
		}
		return result;
	}

	/** 课程目录 */
	public static List<CourseCatalogInfo> myCourseCatalogInfoList(String json) throws JSONException {
		JSONArray list = resultList(json);
		List<CourseCatalogInfo> result = new ArrayList<CourseCatalogInfo>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			CourseCatalogInfo info = new CourseCatalogInfo();
			// Only id and title are read, both optional.
			info.id = o.optString("id");
			info.title = o.optString("title");
			result.add(info);
		}
		return result;
	}

	/** 我的学校：课程id */
	public static List<String> getMySchoolListID(String json) throws JSONException {
		// Reads result.ids rather than result.list and keeps each id as text.
		JSONArray ids = new JSONObject(json).getJSONObject("result").getJSONArray("ids");
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < ids.length(); i++) {
			result.add(ids.getString(i));
		}
		return result;
	}

	/** 我的学校：人气课程 */
	public static MyshoolBean MyShooldata(String json) throws JSONException {
		// Reads result.renqiList; each entry's image and title are optional.
		JSONArray list = new JSONObject(json).getJSONObject("result").getJSONArray("renqiList");
		MyshoolBean bean = new MyshoolBean();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			MyshoolBean.Renqi renqi = new MyshoolBean.Renqi();
			renqi.setRenqi_img(o.optString("renqi_img"));
			renqi.setRenqi_title(o.optString("renqi_title"));
			bean.getRnqiList().add(renqi);
		}
		return bean;
	}

	/** 我的学校：课程列表 */
	public static Newschoolinfo getMySchoolListInfo(String json) throws JSONException {
		Newschoolinfo info = new Newschoolinfo();
		// The reply has the same shape as search results, so parserSearchAll parses it and the
		// items are appended to the holder's list.
		info.list.addAll(parserSearchAll(json));
		return info;
	}
}
