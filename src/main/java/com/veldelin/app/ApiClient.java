/*
 * Sends every request of the app through HttpURLConnection in one private send method. send sets
 * the timeouts, the stored cookie and the User-Agent, writes an optional UTF-8 POST body, and
 * returns the UTF-8 reply text or throws AppException. The many named GET wrappers all go through
 * http_get, which reads the "cookie" property of AppContext, and the POST helpers pass that cookie
 * in explicitly. login and publicLogin also give AppContext to send, so the Set-Cookie headers of
 * their reply replace the stored cookie that later calls send. A few methods parse the JSON reply
 * into CourseInfo, StudyCenterInfo, CurrentUser or FindCourseTag objects.
 */
package com.veldelin.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldelin.app.entity.CurrentUser;
import com.veldelin.app.entity.FindCourseTag;
import com.veldelin.ui.domain.CourseInfo;
import com.veldelin.ui.domain.StudyCenterInfo;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.util.URLs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The HTTP client of every AppContext call. Requests carry the saved session cookie and the
 * app's User-Agent, as the app's own requests elsewhere do.
 */
public class ApiClient {

	private static final String USER_AGENT = "ableskyapp";
	/**
	 * Milliseconds: 20 * 1000 = 20000 is used for both the connect and the read timeout, so a
	 * stalled server fails a call after about 20 seconds in either phase.
	 */
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * Content type of the publicLogin and feedBack bodies, which form() builds as name=value with
	 * the value URL-encoded.
	 */
	private static final String FORM = "application/x-www-form-urlencoded";

	/**
	 * GET, or POST when body is given; sends the cookie, and keeps the session cookie the server
	 * sets in keepCookieIn when that is given.
	 */
	private static String send(String url, String cookie, String contentType, String body,
			AppContext keepCookieIn) throws AppException {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			// A null or empty cookie sends no Cookie header at all, so calls made before login go
			// out without a session.
			if (!StringUtils.isEmpty(cookie)) {
				con.setRequestProperty("Cookie", cookie);
			}
			con.setRequestProperty("User-Agent", USER_AGENT);
			// A null body means GET; any non-null body, even an empty string, turns the request
			// into a POST with the caller's content type.
			if (body != null) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType);
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode performs the request. Any status other than 200, including 204 or an
			// unfollowed redirect, becomes AppException.http with the code and no cause.
			int status = con.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw AppException.http(status);
			}
			InputStream in = con.getInputStream();
			// The whole body is buffered in memory before decoding, so the UTF-8 conversion never
			// splits a multi-byte character across 4096-byte reads.
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				result.write(buf, 0, n);
			}
			in.close();
			// The cookie is kept only after a 200 reply has been fully read, so a failed login
			// leaves the stored cookie unchanged.
			if (keepCookieIn != null) {
				saveCookie(keepCookieIn, con);
			}
			return result.toString("UTF-8");
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw AppException.network(e);
		}
	}

	/**
	 * Builds one form field: form("content", "a b&c") gives content=a+b%26c, because URLEncoder
	 * turns spaces into plus signs and escapes the ampersand.
	 */
	private static String form(String name, String value) throws AppException {
		try {
			return name + "=" + URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw AppException.network(e);
		}
	}

	public static String http_get(AppContext appContext, String url) throws AppException {
		// Sends the stored cookie but never updates it from the reply.
		return send(url, appContext.getProperty("cookie"), null, null, null);
	}

	/** 以给定的cookie提交 */
	public static String http_post(String url, String cookie, String contentType, String body) throws AppException {
		// Passing null as the cookie keeper means any cookies in the reply are ignored.
		return send(url, cookie, contentType, body, null);
	}

	/**
	 * Returns false when there is no active network or it is reported unavailable. It makes no
	 * request, so an unreachable server still gives true.
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isAvailable();
	}

	/** 登录：保存服务器返回的会话cookie */
	public static String login(AppContext appContext, String urlpath) throws AppException {
		// The same GET as http_get but with appContext as the cookie keeper, so the Set-Cookie
		// headers of the login reply become the session for all later calls.
		return send(urlpath, appContext.getProperty("cookie"), null, null, appContext);
	}

	/**
	 * Joins only the name=value part of each Set-Cookie value and drops attributes: headers "a=1;
	 * Path=/" and "b=2; HttpOnly" give "a=1; b=2". Header names are matched ignoring case, and the
	 * null key of the status line is skipped because equalsIgnoreCase(null) is false.
	 */
	private static void saveCookie(AppContext appContext, HttpURLConnection con) {
		StringBuilder cookie = new StringBuilder();
		for (Map.Entry<String, List<String>> header : con.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String value : header.getValue()) {
				if (cookie.length() > 0) {
					cookie.append("; ");
				}
				cookie.append(value.split(";")[0]);
			}
		}
		// With no Set-Cookie header, the old cookie is kept rather than cleared.
		if (cookie.length() > 0) {
			appContext.setProperty("cookie", cookie.toString());
		}
	}

	public static String publicLogin(AppContext appContext, String urlpath, String encryptStr)
			throws AppException {
		// Posts encryptStr as the single form field data and, like login, stores the session
		// cookie the server returns.
		return send(urlpath, appContext.getProperty("cookie"), FORM, form("data", encryptStr), appContext);
	}

	/**
	 * This and each wrapper below is a plain GET of the caller's full URL with the stored cookie;
	 * they differ only in name, and the caller parses the text.
	 */
	public static String addcourseFavorite(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String delectcourseFavorite(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getFavoritelist(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getcourseurl(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String buycourse(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String isOut(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getStudyHistory(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getDingzhicourse_info(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getDingzhifenlei(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getcustom_courseinfo(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getTest(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String search(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getCourseDetail(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String logout(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getUpdateInfo(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getKnowledgeBase(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getRecommendCourse(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getFreeCourse(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getMySchoolListID(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getMySchoolListInfo(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	public static String getCourseCatalogInfoList(AppContext appContext, String url) throws AppException {
		return http_get(appContext, url);
	}

	/** 会话是否仍然有效 */
	public static String getonline(AppContext appContext) throws AppException {
		// The URL is fixed on BASE_URL, and the cookie sent is the one login stored, so the reply
		// concerns that session.
		return http_get(appContext, URLs.BASE_URL + "account.do?action=isOnline");
	}

	/** 登录后触发服务器端的任务 */
	public static String TaskTigger(AppContext appContext) throws AppException {
		return http_get(appContext, URLs.BASE_URL + "task.do?action=trigger");
	}

	public static String feedBack(AppContext appContext, String msg) throws AppException {
		// The form field content carries msg; the reply does not change the stored cookie.
		return http_post(URLs.BASE_URL + "feedback.do?action=save", appContext.getProperty("cookie"), FORM,
				form("content", msg));
	}

	public static String setStudyProgressForClient(AppContext appContext, String json) throws AppException {
		// The caller's JSON text goes out unchanged as the body.
		return http_post(URLs.BASE_URL + "studyProgress.do?action=setStudyProgressForClient",
				appContext.getProperty("cookie"), "application/json", json);
	}

	/**
	 * Accepts either the course object itself or a wrapper that holds it under course. id is
	 * required, so a reply without it throws JSONException; the other fields fall back to empty
	 * strings. Unlike getUserInfo, parse errors are not wrapped in AppException.
	 */
	public static CourseInfo getCourseInfo(AppContext appContext, String url) throws Exception {
		JSONObject json = new JSONObject(http_get(appContext, url));
		if (json.has("course")) {
			json = json.getJSONObject("course");
		}
		CourseInfo info = new CourseInfo();
		info.id = json.getString("id");
		info.title = json.optString("title");
		info.coursePhoto = json.optString("coursePhoto");
		info.providerName = json.optString("providerName");
		info.organizationName = json.optString("organizationName");
		info.price = json.optString("price");
		info.description = json.optString("description");
		info.serviceType = json.optString("serviceType");
		return info;
	}

	/**
	 * Missing fields take defaults: username becomes guest and each count becomes "0", so a reply
	 * of {} still gives a usable object. Only a failed request or non-JSON text throws.
	 */
	public static StudyCenterInfo getUserInfo(AppContext appContext, String url) throws AppException {
		try {
			JSONObject json = new JSONObject(http_get(appContext, url));
			StudyCenterInfo info = new StudyCenterInfo();
			info.setUsername(json.optString("username", "guest"));
			info.setPhotoUrl(json.optString("photoUrl"));
			info.setCustomCourseTotalCount(json.optString("customCourseTotalCount", "0"));
			info.setOptionalCourseTotalCount(json.optString("optionalCourseTotalCount", "0"));
			info.setMyFavoriteTotalCount(json.optString("myFavoriteTotalCount", "0"));
			return info;
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw AppException.network(e);
		}
	}

	/**
	 * Returns null rather than throwing when success is false or accountId is absent; a missing
	 * success counts as true. accountId must convert to an int, or getInt throws.
	 */
	public static CurrentUser getCurrentUser(AppContext appContext, String url) throws Exception {
		JSONObject json = new JSONObject(http_get(appContext, url));
		if (!json.optBoolean("success", true) || !json.has("accountId")) {
			return null;
		}
		CurrentUser user = new CurrentUser();
		user.setAccountId(json.getInt("accountId"));
		user.setUsername(json.optString("username"));
		return user;
	}

	/**
	 * Reads the list array from the tag endpoint on BASE_URL01. Every entry needs both categoryId
	 * and categoryName, and one bad entry fails the whole call with AppException.network instead
	 * of being skipped. An empty list gives an empty result.
	 */
	public static List<FindCourseTag> getTagList(AppContext appContext) throws AppException {
		try {
			JSONArray list = new JSONObject(http_get(appContext, URLs.BASE_URL01
					+ "mobile.do?action=getTagList")).getJSONArray("list");
			List<FindCourseTag> tags = new ArrayList<FindCourseTag>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				FindCourseTag tag = new FindCourseTag();
				tag.setCategoryId(o.getInt("categoryId"));
				tag.setCategoryName(o.getString("categoryName"));
				tags.add(tag);
			}
			return tags;
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			throw AppException.network(e);
		}
	}
}
