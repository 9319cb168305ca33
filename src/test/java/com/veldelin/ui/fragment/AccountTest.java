/*
 * Exercises the study center's account flows against the stub server: login, registration, logout,
 * a lost session, photo upload, the course-count entries and the public login through AES. reset()
 * starts the server and puts Fragment_StudyCenter's static user state back before each test,
 * because those fields live outside any activity. studyCenter() builds MainActivity and waits
 * until the username view shows the expected text, which is how a test knows the background
 * user-info load has ended. text() reads through the controller that studyCenter() stored, so it
 * only works after that call. fill() uses the account form ids that LoginActivity and
 * RegisterActivity share.
 */
package com.veldelin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.Wait;
import com.veldelin.app.AppContext;
import com.veldelin.app.entity.PublicLoginResult;
import com.veldelin.service.CoreService;
import com.veldelin.ui.activity.CollectActivity;
import com.veldelin.ui.activity.DingzhiActivity;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.activity.MainActivity;
import com.veldelin.ui.activity.RegisterActivity;
import com.veldelin.ui.activity.ZixuanCourseActivity;
import com.veldelin.ui.activity.wxapi.WXEntryActivity;
import com.veldelin.ui.util.AES;
import com.veldelin.ui.util.URLs;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.CourseServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> main;

	@Before
	public void reset() {
		// The stub server must be up before MainActivity or the login calls make requests.
		Wait.server();
		// Both fields are static, so a previous test's user info would otherwise still be shown.
		Fragment_StudyCenter.userInfo = null;
		Fragment_StudyCenter.loadUserInfoCompleteFlag = true;
	}

	/** The main window with the study center showing the given name. */
	private MainActivity studyCenter(String shown) {
		// The controller is kept so that a test can later pause and resume the same activity.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		Wait.until(() -> shown.equals(text(R.id.username)));
		return main.get();
	}

	private String text(int id) {
		return ((TextView) main.get().findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T fill(T form, String name, String password) {
		((EditText) form.findViewById(R.id.account_name)).setText(name);
		((EditText) form.findViewById(R.id.account_password)).setText(password);
		// The form is returned so the caller can wait on it finishing.
		form.findViewById(R.id.account_submit).performClick();
		return form;
	}

	@Test
	public void loginKeepsTheSessionAndTheStudyCenterShowsTheUser() {
		MainActivity activity = studyCenter("登录");
		activity.findViewById(R.id.btn_login).performClick();
		// Login is started for a result; the same intent builds LoginActivity and later delivers
		// its result back to MainActivity.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		LoginActivity login = fill(Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get(),
				"student", "123456");
		Wait.until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(app.isLogin());
		// The app's property store is expected to hold "true" under both the "isLogin" and the
		// "true" keys after a login.
		assertEquals("true", app.getProperty("isLogin"));
		assertEquals("true", app.getProperty("true"));
		// The cookie holds the server session as "JSESSIONID=" plus its id; the session-loss test
		// removes the server's session by that id.
		assertTrue(app.getProperty("cookie").startsWith("JSESSIONID="));
		SharedPreferences user = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		assertEquals("student", user.getString("username", ""));
		assertEquals("2001", user.getString("accountid", ""));
		assertEquals(2001, app.getCurrentUserLocal().getAccountId());
		// A successful login starts CoreService.
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Delivering the result and then pausing and resuming makes the study center reload the
		// user info.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		main.pause().resume();
		Wait.until(() -> "student".equals(text(R.id.username)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.yeslogin).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.onlogin).getVisibility());
		// An account with no uploaded photo gets the server's default picture.
		assertEquals(URLs.HOST + "/photo/default.png", Fragment_StudyCenter.userInfo.getPhotoUrl());
		// The count is the size of the server's favourites list, or 0 when the account has none,
		// as a string; one favourite gives "1".
		Object favourites = Wait.server().accounts.get("student").data.get("favourites");
		assertEquals(String.valueOf(favourites == null ? 0 : ((java.util.Collection<?>) favourites).size()),
				Fragment_StudyCenter.userInfo.getMyFavoriteTotalCount());
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersMessage() {
		// A password of one space counts as empty: it is refused with a toast before any request,
		// so no progress dialog appears.
		LoginActivity login = fill(Robolectric.buildActivity(LoginActivity.class).setup().get(), "student", " ");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// A wrong password shows the server's message, and the login screen stays open.
		fill(login, "student", "wrong");
		Wait.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(app.isLogin());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registeredAccountCanLogInAndATakenNameIsRefused() throws Exception {
		MainActivity activity = studyCenter("登录");
		activity.findViewById(R.id.btn_register).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		RegisterActivity register = fill(Robolectric.buildActivity(RegisterActivity.class, intent).setup().get(),
				"newlearner", "pw123");
		Wait.until(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Logging in directly with app.login shows that the server now holds the new account with
		// that password.
		JSONObject login = new JSONObject(app.login(URLs.LoginURL + "mobilelogin.do?username=newlearner&password=pw123"));
		assertTrue(login.getBoolean("success"));

		// A name the server already has is refused, and the register screen stays open.
		RegisterActivity again = fill(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "student", "x");
		Wait.until(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void courseEntriesOpenTheirScreensByTheServersCounts() throws Exception {
		// The account has one custom course and one favourite but no self-chosen courses, so that
		// entry should show a toast instead of opening a screen.
		CourseServer.Account a = Wait.server().createAccount("counted", "pw");
		a.data.put("custom", new ArrayList<>(Arrays.asList("1001")));
		a.data.put("favourites", new ArrayList<>(Arrays.asList("1002")));
		Wait.login(app, "counted", "pw");
		MainActivity activity = studyCenter("counted");
		activity.findViewById(R.id.dingzhikecheng_layout).performClick();
		assertEquals(DingzhiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.zixuankecheng_layout).performClick();
		assertEquals("您还没有自选任何课程", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.wodeshoucang_layout).performClick();
		assertEquals(CollectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void courseEntriesOpenTheirScreensWhenTheCountsCannotBeFetched() throws Exception {
		Wait.login(app, "student", "123456");
		// The counts request is made to fail; route returns the previous handler, which the
		// finally block puts back for the other tests.
		CourseServer.Handler counts = Wait.server().route("studyCenter.do", "getStudyCenterTotalCount", req -> {
			throw new IllegalStateException("down");
		});
		try {
			// With the counts failing, userInfo stays null and the header keeps the logged-out
			// text, yet both entries still open their screens.
			MainActivity activity = studyCenter("登录");
			assertNull(Fragment_StudyCenter.userInfo);
			activity.findViewById(R.id.dingzhikecheng_layout).performClick();
			assertEquals(DingzhiActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			activity.findViewById(R.id.zixuankecheng_layout).performClick();
			assertEquals(ZixuanCourseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		} finally {
			Wait.server().route("studyCenter.do", "getStudyCenterTotalCount", counts);
		}
	}

	@Test
	public void logoutEndsTheServerSessionAndShowsTheLoggedOutView() throws Exception {
		Wait.login(app, "student", "123456");
		// The cookie is kept so the same session can be asked about after logout.
		String cookie = app.getProperty("cookie");
		MainActivity activity = studyCenter("student");
		activity.findViewById(R.id.username).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.dialog_msg_id)).getText().toString());
		confirm.findViewById(R.id.dialog_ok_btn_id).performClick();
		Wait.until(() -> !popup.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.onlogin).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.yeslogin).getVisibility());
		assertEquals("登录", text(R.id.username));
		assertFalse(app.isLogin());
		assertNull(app.getProperty("cookie"));
		// The old cookie is put back, and the server answers as guest, which shows the session
		// ended on the server too.
		app.setProperty("cookie", cookie);
		assertEquals("guest", app.getUserInfo(URLs.BASE_URL + "studyCenter.do?action=getStudyCenterTotalCount").getUsername());
	}

	@Test
	public void croppedPhotoIsSavedAndUploadedAsTheUsersPhoto() throws Exception {
		CourseServer.Account a = Wait.server().createAccount("photographer", "pw");
		Wait.login(app, "photographer", "pw");
		MainActivity activity = studyCenter("photographer");
		activity.findViewById(R.id.userphoto).performClick();
		// Item 0 of the photo menu opens the gallery; its result then leads to a crop request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// A 16x16 bitmap stands for the cropped picture and is returned in the "data" extra.
		Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The account's photo field is set once the server has received the upload.
		Wait.until(() -> a.photo != null);
		// The photo saved on the card must match, byte for byte, what the server now serves for
		// the account.
		byte[] saved = Files.readAllBytes(Paths.get("/mnt/sdcard/veldelin/userphoto.png"));
		try (InputStream served = new URL(Wait.server().base + "photo/" + a.photo + ".png").openStream()) {
			assertTrue(Arrays.equals(saved, served.readAllBytes()));
		}
	}

	@Test
	public void loginCheckResetsTheStudyCenterWhenTheSessionIsGone() throws Exception {
		Wait.login(app, "student", "123456");
		MainActivity activity = studyCenter("student");
		// Only the server side of the session is removed; the app still holds its cookie until
		// CoreService checks the login.
		Wait.server().sessions.remove(app.getProperty("cookie").substring("JSESSIONID=".length()));
		Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
		Wait.until(() -> "登录".equals(text(R.id.username)));
		assertFalse(app.isLogin());
		assertNull(app.getProperty("cookie"));
		assertNull(Fragment_StudyCenter.userInfo);
		// The photo falls back to the logged-out drawable.
		assertEquals(R.drawable.weidenglu,
				shadowOf(((ImageView) activity.findViewById(R.id.userphoto)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void wechatCallbackGoesToTheTokenExchangeOnlyWhenAuthorised() {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "code1";
		// A cancelled authorisation only finishes the screen, with no toast and no token request.
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		assertTrue(wechat(resp).isFinishing());
		assertNull(ShadowToast.getLatestToast());
		// An authorised response goes on to the token exchange, which fails against the test setup
		// and ends with the failure toast.
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		WXEntryActivity wx = wechat(resp);
		Wait.until(wx::isFinishing);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
	}

	private static WXEntryActivity wechat(SendAuth.Resp resp) {
		Bundle extras = new Bundle();
		// The response is packed into extras the way WXEntryActivity reads it from its intent.
		resp.toBundle(extras);
		return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup().get();
	}

	@Test
	public void publicLoginLogsInOrCreatesTheAccount() throws Exception {
		// The public login also sets the app's current user to the returned account.
		PublicLoginResult first = AES.login("微信用户", "union-1", app, "weixin");
		assertTrue(first.isSuccess());
		assertEquals(first.getAccountid(), String.valueOf(app.getCurrentUser().getAccountId()));
		// The same id gives the same account again, while a different id creates a different one.
		assertEquals(first.getAccountid(), AES.login("微信用户", "union-1", app, "weixin").getAccountid());
		assertFalse(first.getAccountid().equals(AES.login("微信用户", "union-2", app, "weixin").getAccountid()));
	}
}
