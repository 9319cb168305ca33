/*
 * Checks that a successful login, fed straight into WXEntryActivity's handler, sends a downloaded
 * course's locally counted plays to the stub server and writes the remaining count back into the
 * Dao row. It also checks that the login records a task trigger and a login statistic under the
 * account. The order matters: the user is logged in and the userinfo preferences are written
 * before the course is added, so the row carries this account. The plays are counted before the
 * handler message, so there is something to send.
 */
package com.veldelin.ui.activity.wxapi;

import static org.junit.Assert.assertEquals;

import com.veldelin.Wait;
import com.veldelin.app.AppContext;
import com.veldelin.app.entity.PublicLoginResult;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.download.DownloadService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AuthorisationTest {

	@Test
	public void afterALoginTheUsedPlaysGoToTheServerAndTheTimesLeftAreWrittenBack() throws Exception {
		// The stub server has to be running before the app makes any request.
		Wait.server();
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		Wait.login(app, "student", "123456");
		// The download row takes its username and account id from these preferences, so they must
		// be set before addCourse.
		app.getSharedPreferences("userinfo", 0).edit().putString("username", "student").putString("accountid", "2001").commit();
		DownloadService.addCourse(app, "1017");
		// addCourse saves the row in the background; this toast shows the row exists, so reading
		// the Dao earlier could find an empty list.
		Wait.until(() -> "已加入下载列表".equals(ShadowToast.getTextOfLatestToast()));
		Dao dao = new Dao(app);
		// A new row starts with 10; after the 3 plays counted below, the server's answer should
		// leave 10 - 3 = 7, which is what the wait further down checks.
		assertEquals(10, dao.getInfos("1017").get(0).getShouquan());
		// three offline plays counted by the player
		dao.updateusetimes(3, dao.getInfos("1017").get(0).getTitle());

		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		PublicLoginResult login = new PublicLoginResult();
		login.setSuccess(true);
		login.setUsername("student");
		login.setAccountid("2001");
		// Message what 1, with the login result as obj, reaches the handler the same way a
		// finished login would.
		wx.handler.obtainMessage(1, login).sendToTarget();
		Wait.until(() -> dao.getInfos("1017").get(0).getShouquan() == 7);

		// the task trigger and the login statistic reach the server under the account
		Map<String, Object> kept = Wait.server().accounts.get("student").data;
		Wait.until(() -> kept.containsKey("triggers") && kept.containsKey("loginStatistics"));
		@SuppressWarnings("unchecked")
		List<JSONObject> statistics = (List<JSONObject>) kept.get("loginStatistics");
		// The newest entry is read because the account's list may already hold statistics from
		// earlier logins.
		JSONObject statistic = statistics.get(statistics.size() - 1);
		assertEquals("2001", statistic.getString("accountId"));
		assertEquals("公开课_Android", statistic.getString("appName"));
		assertEquals("1.0", statistic.getString("appVersion"));
	}
}
