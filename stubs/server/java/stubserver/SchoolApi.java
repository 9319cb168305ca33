/*
 * Stub course server: the school's home (its popular courses and its course list, from the
 * catalogue) and the organisation search.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SchoolApi {

	/** Organisations: name and fields (the tag names). */
	private static final String[][] ORGS = { { "公考在线", "公务员考试,事业单位" }, { "华图教育", "公务员考试" },
			{ "中公教育", "公务员考试,教师招聘" }, { "粉笔公考", "公务员考试" }, { "京佳教育", "事业单位" },
			{ "山香教育", "教师招聘" }, { "金标尺教育", "事业单位,教师招聘" }, { "新东方", "英语" }, { "环球教育", "英语" },
			{ "启德教育", "英语" }, { "中政教育", "公务员考试" }, { "展鸿教育", "教师招聘" } };

	static void register(CourseServer s) {
		// the popular courses are the recommended ones; ids in the same order as renqiList
		s.route("school.do", "getMySchool", req -> {
			JSONArray recommend = s.catalogue.getJSONArray("recommend");
			JSONArray ids = new JSONArray();
			JSONArray renqi = new JSONArray();
			for (int i = 0; i < recommend.length(); i++) {
				JSONObject c = s.courseJson(s.courses.get(recommend.getString(i)));
				ids.put(c.getString("id"));
				renqi.put(new JSONObject().put("renqi_img", c.get("coursePhoto")).put("renqi_title", c.get("title")));
			}
			return new JSONObject().put("result", new JSONObject().put("ids", ids).put("renqiList", renqi));
		});
		s.route("school.do", "getCourseList", req -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject c : s.courses.values()) {
				list.add(s.courseJson(c));
			}
			return CourseServer.resultList(list, list.size());
		});
		// pages of 10, curPage from 1
		s.route("mobile.do", "searchOrganization", req -> {
			String key = req.params.getOrDefault("key", "");
			List<JSONObject> found = new ArrayList<>();
			for (int i = 0; i < ORGS.length; i++) {
				if (ORGS[i][0].contains(key)) {
					found.add(new JSONObject().put("screenName", ORGS[i][0])
							.put("topicNames", new JSONArray(Arrays.asList(ORGS[i][1].split(",")))).put("photoURL", s.image("org" + i)));
				}
			}
			return CourseServer.resultList(CourseServer.page(found, (req.intParam("curPage", 1) - 1) * 10, 10),
					found.size());
		});
	}
}
