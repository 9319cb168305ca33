/*
 * Stub course server: log in, log out, the current user and the online check, by session
 * cookie.
 */
package stubserver;

import org.json.JSONObject;

class AccountApi {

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
	}
}
