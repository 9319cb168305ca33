/*
 * Stub course server: log in, register, log out, the current user, the online check, the public
 * (third-party) login and the photo upload, by session cookie.
 */
package stubserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class AccountApi {

	/** The key the app's AES class encrypts the public login with. */
	private static final String PUBLIC_KEY = "ableskyPublicKey";

	static void register(CourseServer s) {
		s.route("mobilelogin.do", null, req -> {
			CourseServer.Account a = s.accounts.get(String.valueOf(req.param("username")));
			if (a == null || !a.password.equals(req.param("password"))) {
				return CourseServer.message(false, "用户名或密码错误");
			}
			s.startSession(req, a);
			return CourseServer.message(true, "登录成功").put("username", a.username).put("accountId", a.accountId);
		});
		s.route("mobilelogout.do", null, req -> {
			s.endSession(req);
			return new JSONObject().put("success", "true");
		});
		s.route("account.do", "getCurrentUser", req -> req.account == null ? CourseServer.message(false, "notLogin")
				: new JSONObject().put("success", true).put("accountId", req.account.accountId)
						.put("username", req.account.username));
		s.route("account.do", "isOnline", req -> new JSONObject().put("online", req.account != null));
		s.route("account.do", "register", req -> {
			String username = req.param("username"), password = req.param("password");
			if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
				return CourseServer.message(false, "用户名和密码不能为空");
			}
			synchronized (s) {
				if (s.accounts.containsKey(username)) {
					return CourseServer.message(false, "用户名已存在");
				}
				s.createAccount(username, password);
			}
			return CourseServer.message(true, "注册成功");
		});
		// data = AES/ECB/PKCS5Padding of {"nickname","username","type"}, Base64
		s.route("publicLogin.do", "login", req -> {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PUBLIC_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			JSONObject who = new JSONObject(new String(cipher.doFinal(Base64.getDecoder().decode(req.param("data"))),
					StandardCharsets.UTF_8));
			// the third-party id names the account, within its type
			String username = who.getString("type") + "_" + who.getString("username");
			CourseServer.Account a;
			synchronized (s) {
				a = s.accounts.get(username);
				if (a == null) {
					a = s.createAccount(username, UUID.randomUUID().toString());
				}
			}
			s.startSession(req, a);
			return new JSONObject().put("success", true).put("username", a.username)
					.put("accountid", String.valueOf(a.accountId));
		});
		// multipart/form-data with the part "photo", served after at photo/<Account.photo>.png
		s.route("account.do", "uploadPhoto", req -> {
			CourseServer.Account a = req.account;
			byte[] photo = part(req, "photo");
			if (a == null || photo == null) {
				return CourseServer.message(false, a == null ? "notLogin" : "no photo");
			}
			String name = a.accountId + "-" + UUID.randomUUID();
			s.photos.put("photo/" + name + ".png", photo);
			a.photo = name;
			return CourseServer.message(true, "上传成功").put("photoUrl", s.base + "photo/" + name + ".png");
		});
	}

	/** The bytes of one part of a multipart body, or null. */
	private static byte[] part(CourseServer.Request req, String name) {
		String type = String.join(";", req.headers.getOrDefault("Content-Type", List.of()));
		if (!type.contains("boundary=")) {
			return null;
		}
		String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		String body = new String(req.body, StandardCharsets.ISO_8859_1);
		int at = body.indexOf("name=\"" + name + "\"");
		int start = at < 0 ? -1 : body.indexOf("\r\n\r\n", at);
		int end = start < 0 ? -1 : body.indexOf(boundary, start);
		return end < 0 ? null : body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
	}
}
