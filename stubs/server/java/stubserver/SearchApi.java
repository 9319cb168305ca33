/*
 * Stub course server: the course search (pages of 10, titles containing the key, free courses
 * only with type=free) and the knowledge base (a tag's courses, or the recommended ones).
 */
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class SearchApi {

	static void register(CourseServer s) {
		s.route("mobile.do", "searchCourse", req -> {
			String key = req.params.getOrDefault("key", "").trim();
			boolean free = "free".equals(req.param("type"));
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject c : s.courses.values()) {
				if (c.getString("title").contains(key) && (!free || "0".equals(c.getString("price")))) {
					found.add(s.courseJson(c));
				}
			}
			int page = Math.max(1, req.intParam("curPage", 1));
			return CourseServer.resultList(CourseServer.page(found, (page - 1) * 10, 10), found.size());
		});
		s.route("mobile.do", "knowledgeBase", req -> {
			List<JSONObject> list;
			if ("rec".equals(req.param("type"))) {
				list = HomeApi.courses(s, s.catalogue.getJSONArray("recommend"));
			} else {
				list = new ArrayList<>();
				for (JSONObject c : s.courses.values()) {
					if (String.valueOf(c.get("tagId")).equals(req.param("tag"))) {
						list.add(s.courseJson(c));
					}
				}
			}
			return CourseServer.resultList(list, list.size());
		});
	}
}
