/*
 * Stub course server: the home page (banners, recommended and index courses), the course
 * tags and the study-center totals.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class HomeApi {

	static void register(CourseServer s) {
		s.route("mobile.do", "mobileIndexList", req -> {
			JSONArray banners = new JSONArray();
			JSONArray given = s.catalogue.getJSONArray("banners");
			for (int i = 0; i < given.length(); i++) {
				JSONObject b = new JSONObject(given.getJSONObject(i).toString());
				b.put("photoUrl", s.image("banner" + i));
				banners.put(b);
			}
			return new JSONObject().put("bannerList", banners)
					.put("recommandList", new JSONArray(courses(s, s.catalogue.getJSONArray("recommend"))));
		});
		s.route("mobile.do", "indexCourse", req -> {
			List<JSONObject> list = courses(s, s.catalogue.getJSONArray("index"));
			return CourseServer.resultList(list, list.size());
		});
		s.route("mobile.do", "getTagList", req -> new JSONObject().put("list", s.catalogue.getJSONArray("tags")));
		s.route("studyCenter.do", "getStudyCenterTotalCount", req -> {
			CourseServer.Account a = req.account;
			if (a == null) {
				return new JSONObject().put("username", "guest").put("photoUrl", "")
						.put("customCourseTotalCount", "0").put("optionalCourseTotalCount", "0")
						.put("myFavoriteTotalCount", "0");
			}
			return new JSONObject().put("username", a.username)
					.put("photoUrl", s.base + "photo/" + (a.photo == null ? "default" : a.photo) + ".png")
					.put("customCourseTotalCount", count(a, "custom"))
					.put("optionalCourseTotalCount", count(a, "optional"))
					.put("myFavoriteTotalCount", count(a, "favourites"));
		});
	}

	static List<JSONObject> courses(CourseServer s, JSONArray ids) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < ids.length(); i++) {
			list.add(s.courseJson(s.courses.get(ids.getString(i))));
		}
		return list;
	}

	private static String count(CourseServer.Account a, String key) {
		Object kept = a.data.get(key);
		return String.valueOf(kept instanceof Collection ? ((Collection<?>) kept).size() : 0);
	}
}
