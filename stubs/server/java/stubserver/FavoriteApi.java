/*
 * Stub course server: the signed-in account's favourites (add, delete, list in pages), kept as
 * course ids in Account.data "favourites".
 */
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class FavoriteApi {

	static void register(CourseServer s) {
		s.route("changeFavorite.do", "addCourseToFavourite", req -> {
			if (req.account == null) {
				return CourseServer.message(false, "notLogin");
			}
			String id = req.params.getOrDefault("id", "");
			if (!id.matches("\\d+")) {
				return CourseServer.message(false, "courseId is not number");
			}
			if (!s.courses.containsKey(id)) {
				return CourseServer.message(false, "课程不存在");
			}
			boolean added = favourites(req.account).addIfAbsent(id);
			return CourseServer.message(added, added ? "success" : "您已经收藏了!");
		});
		s.route("changeFavorite.do", "deleteCourseFromFavourite", req -> {
			if (req.account == null) {
				return CourseServer.message(false, "notLogin");
			}
			boolean removed = favourites(req.account).remove(req.param("id"));
			return CourseServer.message(removed, removed ? "success" : "课程未收藏");
		});
		s.route("myFavorite.do", "list", req -> {
			if (req.account == null) {
				return CourseServer.message(false, "notLogin");
			}
			List<JSONObject> items = new ArrayList<>();
			for (String id : favourites(req.account)) {
				JSONObject c = s.courses.get(id);
				items.add(new JSONObject().put("id", Integer.parseInt(id)).put("courseId", Integer.parseInt(id))
						.put("courseName", c.getString("title")).put("courseDescription", c.getString("description"))
						.put("organizationName", c.getString("screenName")).put("providerName", c.getString("username"))
						.put("coursePhoto", s.image("course" + id)).put("courseType", c.getString("serviceType")));
			}
			return CourseServer.resultList(CourseServer.page(items, req.intParam("start", 0), req.intParam("limit", 12)),
					items.size());
		});
	}

	@SuppressWarnings("unchecked")
	private static CopyOnWriteArrayList<String> favourites(CourseServer.Account a) {
		return (CopyOnWriteArrayList<String>) a.data.computeIfAbsent("favourites", k -> new CopyOnWriteArrayList<String>());
	}
}
