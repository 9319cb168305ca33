/*
 * Stub course server: the study center's optional and custom courses, the custom courses'
 * categories and the after-class exercise papers with their answers, kept per account. The
 * seeded account "student" starts with some of each and with a study history.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class StudyCenterApi {

	/** 定制课程的分类：id 与名称，子类的 id 是上级 id 加一位 */
	private static final String[][] CATEGORIES = { { "1", "笔试" }, { "11", "行测" }, { "12", "申论" }, { "2", "面试" } };

	static void register(CourseServer s) throws Exception {
		seed(s, s.accounts.get("student"));
		s.route("studyCenter.do", "showOptionalCourseList", req -> {
			List<JSONObject> all = list(req.account, "optional");
			return CourseServer.resultList(CourseServer.page(all, req.intParam("start", 0), req.intParam("limit", 12)), all.size());
		});
		s.route("studyCenter.do", "showCustomCourseList", req -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject c : list(req.account, "custom")) {
				JSONArray courses = c.getJSONArray("courses");
				int complete = 0, progress = 0;
				for (int i = 0; i < courses.length(); i++) {
					int p = courses.getJSONObject(i).getInt("studyProgress");
					progress += p;
					complete += p == 100 ? 1 : 0;
				}
				list.add(new JSONObject().put("id", c.get("id")).put("customCourseName", c.get("customCourseName"))
						.put("studyTime", c.get("studyTime")).put("photoUrl", s.image("custom" + c.get("id")))
						.put("completeCourseCount", complete).put("courseCount", courses.length())
						.put("studyProgress", progress / courses.length() + "%"));
			}
			return CourseServer.resultList(list, list.size());
		});
		// 定制课程中的课程，可按分类（含其子类）筛选
		s.route("studyCenter.do", "getCustomCourseDetail", req -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject c : list(req.account, "custom")) {
				JSONArray courses = c.getJSONArray("courses");
				for (int i = 0; c.getString("id").equals(req.param("id")) && i < courses.length(); i++) {
					JSONObject o = courses.getJSONObject(i);
					if (o.getString("categoryId").startsWith(req.params.getOrDefault("categoryId", ""))) {
						JSONObject course = s.courses.get(o.getString("courseId"));
						list.add(new JSONObject().put("courseId", o.get("courseId")).put("courseTitle", course.get("title"))
								.put("studyProgress", o.get("studyProgress")).put("courseType", course.get("serviceType"))
								.put("coursePhoto", s.image("course" + o.get("courseId"))));
					}
				}
			}
			return CourseServer.resultList(list, list.size());
		});
		// 一个分类的子类，前面是“全部”（该分类本身）
		s.route("studyCenter.do", "getCustomCategory", req -> {
			String parentId = req.params.getOrDefault("parentId", "");
			List<JSONObject> list = new ArrayList<>();
			list.add(new JSONObject().put("categoryId", parentId).put("categoryName", "全部").put("hasChildren", false));
			for (String[] c : CATEGORIES) {
				if (c[0].length() == parentId.length() + 1 && c[0].startsWith(parentId)) {
					boolean children = Arrays.stream(CATEGORIES).anyMatch(o -> o[0].startsWith(c[0]) && !o[0].equals(c[0]));
					list.add(new JSONObject().put("categoryId", c[0]).put("categoryName", c[1]).put("hasChildren", children));
				}
			}
			return CourseServer.resultList(list, list.size());
		});
		s.route("exercise.do", "getPaperList", req -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject p : list(req.account, "papers")) {
				list.add(new JSONObject().put("paperId", p.get("paperId")).put("name", p.get("name"))
						.put("finished", p.has("answers") ? "1" : "0"));
			}
			return CourseServer.resultList(list, list.size());
		});
		s.route("exercise.do", "getPaper", req -> {
			JSONObject p = paper(req);
			if (p == null) {
				return CourseServer.message(false, "试卷不存在");
			}
			return new JSONObject().put("result", new JSONObject().put("list", p.get("questions")));
		});
		// answers: 题号:选项,题号:选项...
		s.route("exercise.do", "saveQuestion", req -> {
			JSONObject p = paper(req);
			if (p == null) {
				return CourseServer.message(false, "试卷不存在");
			}
			String answers = "," + req.params.getOrDefault("answers", "") + ",", key = p.getString("key");
			int score = 0;
			for (int q = 1; q <= key.length(); q++) {
				score += answers.contains("," + q + ":" + key.charAt(q - 1) + ",") ? 1 : 0;
			}
			p.put("answers", req.param("answers")).put("score", score);
			return CourseServer.message(true, "success").put("score", score).put("total", key.length());
		});
	}

	/** The account's list under key; a guest has none. */
	@SuppressWarnings("unchecked")
	static List<JSONObject> list(CourseServer.Account a, String key) {
		if (a == null) {
			return new ArrayList<>();
		}
		return (List<JSONObject>) a.data.computeIfAbsent(key, k -> new CopyOnWriteArrayList<JSONObject>());
	}

	/** Whether the course is one of the account's optional courses or in one of its custom courses. */
	static boolean owns(CourseServer.Account a, String courseId) throws Exception {
		for (JSONObject o : list(a, "optional")) {
			if (o.optString("courseId").equals(courseId)) {
				return true;
			}
		}
		for (JSONObject c : list(a, "custom")) {
			if (c.getJSONArray("courses").toString().contains("\"courseId\":\"" + courseId + "\"")) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject paper(CourseServer.Request req) throws Exception {
		for (JSONObject p : list(req.account, "papers")) {
			if (p.getString("paperId").equals(req.param("paperId"))) {
				return p;
			}
		}
		return null;
	}

	private static void seed(CourseServer s, CourseServer.Account a) throws Exception {
		// 自选课程 1002..1015，也都学过
		for (int id = 1002; id <= 1015; id++) {
			JSONObject c = s.courses.get(String.valueOf(id));
			list(a, "optional").add(new JSONObject().put("courseId", id).put("courseSnapshotInfoId", id + 4000)
					.put("courseTitle", c.getString("title")).put("coursePhoto", s.image("course" + id))
					.put("studyProgress", id * 37 % 101));
			list(a, "history").add(0, CourseApi.historyItem(s, c, String.format("2026-07-%02d 20:00", id - 1000)));
		}
		// 定制课程：名称，然后是 课程id:分类id；第一门课已学完
		String[][] custom = { { "公考笔试定制班", "1001:11", "1004:11", "1005:11", "1002:12", "1008:12", "1003:2" },
				{ "教师招聘定制班", "1013:11", "1016:2" } };
		for (int i = 0; i < custom.length; i++) {
			JSONArray courses = new JSONArray();
			for (int j = 1; j < custom[i].length; j++) {
				String[] course = custom[i][j].split(":");
				courses.put(new JSONObject().put("courseId", course[0]).put("categoryId", course[1])
						.put("studyProgress", j == 1 ? 100 : j * 15));
			}
			list(a, "custom").add(new JSONObject().put("id", String.valueOf(i + 1)).put("customCourseName", custom[i][0])
					.put("studyTime", "已学习" + (i + 2) * 60 + "分钟").put("courses", courses));
		}
		// 课后练习：每张试卷三道选择题，key 是各题答案
		String[][] papers = { { "1001", "CDA" }, { "1005", "BCA" } };
		for (String[] paper : papers) {
			String title = s.courses.get(paper[0]).getString("title");
			JSONArray questions = new JSONArray();
			for (int q = 1; q <= 3; q++) {
				questions.put(new JSONObject().put("questionId", q).put("content", q + ". 《" + title + "》第" + q + "讲的要点是哪一项？")
						.put("options", new JSONArray().put("A. 要点一").put("B. 要点二").put("C. 要点三").put("D. 要点四")));
			}
			list(a, "papers").add(new JSONObject().put("paperId", "9" + paper[0].substring(1)).put("name", title + " 课后练习")
					.put("questions", questions).put("key", paper[1]));
		}
	}
}
