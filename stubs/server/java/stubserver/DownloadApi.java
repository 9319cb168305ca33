/*
 * Stub course server: offline downloads. Free courses may be downloaded by a signed-in account
 * (paid ones stay unpaid, so they are refused); their files are served with byte ranges; each
 * account has PLAYS offline plays per course, and the plays the app reports as used are kept and
 * answered as the times left.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

class DownloadApi {

	static final int PLAYS = 10;
	static final int SIZE = 1 << 20;

	static void register(CourseServer s) {
		s.route("download.do", "getDownloadInfo", req -> {
			String id = req.param("courseId");
			if (req.account == null) {
				return CourseServer.message(false, "请先登录");
			}
			if (!free(s, id)) {
				return CourseServer.message(false, "购买后才能下载");
			}
			return CourseServer.message(true, "").put("title", s.courses.get(id).getString("title"))
					.put("url", s.base + "download.do?action=file&courseId=" + id).put("size", SIZE)
					.put("timesLeft", PLAYS - used(req.account).getOrDefault(id, 0));
		});
		s.route("download.do", "file", req -> {
			String id = req.param("courseId");
			if (!free(s, id)) {
				req.status = 404;
				return CourseServer.message(false, "no such file");
			}
			byte[] file = new byte[SIZE];
			new Random(Long.parseLong(id)).nextBytes(file);
			req.contentType = "video/mp4";
			List<String> range = req.headers.get("Range");
			if (range == null) {
				return file;
			}
			// bytes=from-[to]
			String[] r = range.get(0).substring("bytes=".length()).split("-", 2);
			int from = Integer.parseInt(r[0]);
			int to = r[1].isEmpty() ? SIZE - 1 : Math.min(Integer.parseInt(r[1]), SIZE - 1);
			if (from > to) {
				req.status = 416;
				return new byte[0];
			}
			req.status = 206;
			return Arrays.copyOfRange(file, from, to + 1);
		});
		// {"list":[{"courseContentId":..,"useTimes":n}]}: n is the plays used so far on the device
		s.route("download.do", "deductOper", req -> {
			if (req.account == null) {
				return CourseServer.message(false, "请先登录");
			}
			JSONArray list = new JSONObject(CourseServer.text(req)).getJSONArray("list");
			JSONArray left = new JSONArray();
			Map<String, Integer> used = used(req.account);
			for (int i = 0; i < list.length(); i++) {
				String id = list.getJSONObject(i).getString("courseContentId");
				used.merge(id, list.getJSONObject(i).getInt("useTimes"), Math::max);
				left.put(new JSONObject().put("courseContentId", id).put("timesLeft", Math.max(0, PLAYS - used.get(id))));
			}
			return new JSONObject().put("deductOperList", new JSONObject().put("list", left));
		});
	}

	private static boolean free(CourseServer s, String id) throws Exception {
		return s.courses.containsKey(id) && "0".equals(s.courses.get(id).getString("price"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Integer> used(CourseServer.Account a) {
		return (Map<String, Integer>) a.data.computeIfAbsent("plays", k -> new ConcurrentHashMap<String, Integer>());
	}
}
