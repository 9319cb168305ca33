/*
 * Stub course server: the newest app version (update.xml), its package download, the
 * feedback the app sends, and, per account, the task triggers and login statistics after a login.
 */
package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ToolsApi {

	/** The newest release {version, description}; null while none is published. */
	public static JSONObject release;
	/** Feedback as received: {content, username ("guest" without session)}. */
	public static final List<JSONObject> feedback = new CopyOnWriteArrayList<>();

	static void register(CourseServer s) throws Exception {
		release = new JSONObject().put("version", "1.1").put("description", "修复已知问题");
		s.route("update.xml", null, req -> {
			if (release == null) {
				req.status = 404;
				return "";
			}
			req.contentType = "text/xml;charset=UTF-8";
			return "<update><version>" + release.getString("version") + "</version><url>" + s.base
					+ "veldelin.apk</url><description>" + release.getString("description") + "</description></update>";
		});
		s.route("veldelin.apk", null, req -> {
			req.contentType = "application/vnd.android.package-archive";
			ByteArrayOutputStream apk = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(apk)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(release.getString("version").getBytes(StandardCharsets.UTF_8));
			}
			return apk.toByteArray();
		});
		s.route("feedback.do", "save", req -> {
			feedback.add(new JSONObject().put("content", req.param("content"))
					.put("username", req.account == null ? "guest" : req.account.username));
			return CourseServer.message(true, "感谢您的反馈");
		});
		s.route("task.do", "trigger", req -> {
			if (req.account == null) {
				return CourseServer.message(false, "notLogin");
			}
			StudyCenterApi.list(req.account, "triggers").add(new JSONObject().put("time", System.currentTimeMillis()));
			return CourseServer.message(true, "success");
		});
		// 登录统计：accountId, appName, appVersion, osVersion, remarks
		s.route("appStatistic.do", "appLoginStatistic", req -> {
			if (req.account == null) {
				return CourseServer.message(false, "notLogin");
			}
			JSONObject statistic = new JSONObject(req.params);
			statistic.remove("action");
			StudyCenterApi.list(req.account, "loginStatistics").add(statistic);
			return CourseServer.message(true, "success");
		});
	}
}
