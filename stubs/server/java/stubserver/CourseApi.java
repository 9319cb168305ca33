/*
 * Stub course server: a course's info and catalogue, its study state (getcourseurl, isOut:
 * studying a course records it in the account's study history), the plain study page that
 * getcourseurl leads to, buying (the order always stays unpaid) and the study history.
 */
package stubserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class CourseApi {

	static void register(CourseServer s) {
		s.route("mobile.do", "getCourseInfo", req -> {
			JSONObject c = s.courses.get(req.param("courseId"));
			if (c == null) {
				return CourseServer.message(false, "课程不存在");
			}
			return new JSONObject().put("course", new JSONObject().put("id", c.getString("id"))
					.put("title", c.getString("title")).put("coursePhoto", s.image("course" + c.getString("id")))
					.put("providerName", c.getString("username")).put("organizationName", c.getString("screenName"))
					.put("price", c.getString("price")).put("description", c.getString("description"))
					.put("serviceType", c.getString("serviceType")));
		});
		s.route("mobile.do", "getCourseCatalog", req -> {
			JSONObject c = s.courses.get(req.param("courseId"));
			List<JSONObject> list = new ArrayList<>();
			for (int i = 1; c != null && i <= c.getInt("contentCnt"); i++) {
				list.add(new JSONObject().put("id", c.getString("id") + "-" + i).put("title", "第" + i + "讲 " + c.getString("title")));
			}
			return CourseServer.resultList(list, list.size());
		});
		s.route("course.do", "getcourseurl", req -> {
			String refusal = refusal(s, req);
			if (refusal != null) {
				return CourseServer.message(false, refusal);
			}
			String snapshot = req.param("snapshotId");
			return CourseServer.message(true, "success").put("url", s.base + "study.do?courseId=" + req.param("courseId")
					+ (snapshot == null ? "" : "&snapshotId=" + snapshot));
		});
		s.route("study.do", null, req -> {
			JSONObject c = s.courses.get(req.param("courseId"));
			if (c == null) {
				req.status = 404;
				return CourseServer.message(false, "课程不存在");
			}
			req.contentType = "text/html;charset=UTF-8";
			return "<html><head><title>" + c.getString("title") + "</title></head><body><h1>" + c.getString("title")
					+ "</h1></body></html>";
		});
		// 允许进入学习页面时记入学习记录，最近学的在前
		s.route("course.do", "isOut", req -> {
			String refusal = refusal(s, req);
			if (refusal != null) {
				return CourseServer.message(false, refusal);
			}
			JSONObject c = s.courses.get(req.param("courseId"));
			List<JSONObject> history = StudyCenterApi.list(req.account, "history");
			history.removeIf(o -> o.optString("itemid").equals(req.param("courseId")));
			history.add(0, historyItem(s, c, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return CourseServer.message(true, "success");
		});
		s.route("course.do", "buycourse", req -> {
			if (req.account == null) {
				return CourseServer.message(false, "请先登录");
			}
			return CourseServer.message(false, "订单未支付，购买未完成");
		});
		s.route("studyHistory.do", "getStudyHistory", req -> {
			List<JSONObject> all = StudyCenterApi.list(req.account, "history");
			return CourseServer.resultList(CourseServer.page(all, req.intParam("start", 0), req.intParam("limit", 12)), all.size());
		});
	}

	/** Why the account may not study the course, or null: free courses and owned ones may be studied. */
	private static String refusal(CourseServer s, CourseServer.Request req) throws Exception {
		JSONObject c = s.courses.get(req.param("courseId"));
		if (c == null) {
			return "课程不存在";
		}
		if (req.account == null) {
			return "请先登录";
		}
		if ("0".equals(c.getString("price")) || StudyCenterApi.owns(req.account, c.getString("id"))) {
			return null;
		}
		return "该课程尚未购买";
	}

	static JSONObject historyItem(CourseServer s, JSONObject c, String studyTime) throws Exception {
		return new JSONObject().put("coursetype", c.getString("serviceType")).put("itemid", c.getString("id"))
				.put("title", c.getString("title")).put("coursePhoto", s.image("course" + c.getString("id")))
				.put("studyTime", studyTime);
	}
}
