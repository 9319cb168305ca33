/*
 * Tests the study center's tool entries in MainActivity: the update check and UpdateService's
 * download, the error log and SendLogActivity, feedback, the guide, about, the storage path
 * choice, cache clearing and exit. setUp starts the stub server, sets the released version to 1.1
 * against the app's 1.0, mounts external storage and opens pager page 3. open() clicks an entry,
 * checks which activity was started and builds it from that intent, and prompt() finds the last
 * ASCDialog shown. poolDone() waits until ThreadPoolUtil's executor has finished every submitted
 * task. ToolsApi.release is static and shared, so any test that changes it puts it back in a
 * finally block.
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
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.Wait;
import com.veldelin.service.UpdateService;
import com.veldelin.ui.activity.AboutUsActivity;
import com.veldelin.ui.activity.FankuiActivity;
import com.veldelin.ui.activity.GuideActivity;
import com.veldelin.ui.activity.MainActivity;
import com.veldelin.ui.activity.NetWorkSetActivity;
import com.veldelin.ui.activity.SendLogActivity;
import com.veldelin.ui.util.BitmapManager;
import com.veldelin.ui.util.ErrorInfo;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.widget.ASCDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipInputStream;

import stubserver.ToolsApi;

@RunWith(RobolectricTestRunner.class)
public class StudyCenterToolsTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Wait.server();
		// 1.1 is newer than the app's 1.0, so by default a check finds an update.
		ToolsApi.release.put("version", "1.1");
		// The update package and the log are written to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Page 3 of the main pager is where the study center's entries live; switching there first
		// makes them reachable.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.viewPager_main)).setCurrentItem(3);
	}

	/** Clicks a study-center entry and starts the screen it opens. */
	private <T extends Activity> T open(int entry, Class<T> screen) {
		main.findViewById(entry).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The class is checked before building, so a click that opens the wrong screen fails here.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The last ASCDialog shown (the study center's prompts), or null. */
	private static Dialog prompt() {
		Dialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Dialogs of other types are skipped; if no ASCDialog was shown the result stays null.
			last = d instanceof ASCDialog ? d : last;
		}
		return last;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the app's pool has finished every task it was given. */
	private static void poolDone() throws Exception {
		// The executor is a private field, read by reflection.
		Field f = ThreadPoolUtil.class.getDeclaredField("pool");
		f.setAccessible(true);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(ThreadPoolUtil.getInstance());
		// Equal counts mean every submitted task has finished; for example 5 submitted and 5
		// completed.
		Wait.until(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
		// A wait that is true at once still gives the main looper one more turn, so results the
		// last task posted are handled.
		Wait.until(() -> true);
	}

	private static File external(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	@Test
	public void checkUpdateOffersTheNewerVersionAndItsServiceDownloadsThePackage() throws Exception {
		main.findViewById(R.id.jianchagengxin).performClick();
		Wait.until(() -> prompt() != null);
		Dialog dialog = prompt();
		assertEquals("发现新版本", text(dialog, R.id.dialog_title_id));
		// The message is built from the app's version, V1.0, and the released one, V1.1.
		assertEquals("您的版本是V1.0\n最新版本是V1.1,是否更新?", text(dialog, R.id.dialog_msg_id));
		dialog.findViewById(R.id.dialog_ok_btn_id).performClick();
		assertFalse(dialog.isShowing());

		// Confirming starts UpdateService, which the test then runs by hand.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, update).create()
				.startCommand(0, 1);
		Wait.until(() -> shadowOf(service.get()).isStoppedBySelf());
		// The downloaded package is a zip whose only checked entry, version.txt, holds the
		// released version.
		try (ZipInputStream apk = new ZipInputStream(new FileInputStream(external("veldelin/veldelin.apk")))) {
			assertEquals("version.txt", apk.getNextEntry().getName());
			assertEquals("1.1", new String(apk.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void aFailedCheckShowsNothingAndTheSameVersionSaysSo() throws Exception {
		JSONObject release = ToolsApi.release;
		// With no release the check fails; poolDone waits for the check task so the asserts below
		// come after it.
		ToolsApi.release = null;
		try {
			main.findViewById(R.id.jianchagengxin).performClick();
			poolDone();
		} finally {
			ToolsApi.release = release;
		}
		assertNull(prompt());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// A release equal to the app's version gives a toast and no prompt.
		release.put("version", "1.0");
		try {
			main.findViewById(R.id.jianchagengxin).performClick();
			Wait.until(() -> "没有发现新版本".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			release.put("version", "1.1");
		}
		assertNull(prompt());
	}

	@Test
	public void crashesAndErrorsAreLoggedAndSendLogHandsTheFileOn() throws Exception {
		Activity none = open(R.id.fasongrizhi, SendLogActivity.class);
		// With no log file yet, the screen says so and hides the send button.
		assertEquals("日志文件不存在", ((TextView) none.findViewById(R.id.rizhilujin)).getText().toString());
		assertEquals(View.GONE, none.findViewById(R.id.log_btn).getVisibility());

		ErrorInfo.RecordErrorInfo("first error");
		// An exception nobody catches in a thread named "worker" must be written to the same log,
		// after the error recorded before it.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("boom");
		}, "worker");
		crash.start();
		// Joining waits for the thread to end, and so for the uncaught handler, before the log is
		// read.
		crash.join();
		File log = external("veldelin/info/ASinfo.txt");
		String logged = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(logged, logged.contains("first error"));
		// The crash line must come after the first error, so entries are appended in order.
		assertTrue(logged, logged.indexOf("crash in worker: java.lang.IllegalStateException: boom") > logged.indexOf("first error"));

		Activity send = open(R.id.fasongrizhi, SendLogActivity.class);
		assertEquals(log.getAbsolutePath(), ((TextView) send.findViewById(R.id.rizhilujin)).getText().toString());
		Intent mail = sendLog(send);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		// The log file is attached as a file URI.
		assertEquals(Uri.fromFile(log), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Presses send: the mail intent that the chooser offers. */
	private static Intent sendLog(Activity send) {
		// Sending goes through a chooser, and the mail intent is carried inside it.
		send.findViewById(R.id.log_btn).performClick();
		Intent chooser = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void sendLogSendsTheReportOnAWifiOnlyDeviceAndWithoutStorage() {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no mobile network info the device looks wifi-only; the report text must still start
		// with the network line.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ErrorInfo.RecordErrorInfo("an error");
		Intent mail = sendLog(open(R.id.fasongrizhi, SendLogActivity.class));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("使用网络:"));

		// Without mounted storage the report is still sent, only without an attachment.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		mail = sendLog(open(R.id.fasongrizhi, SendLogActivity.class));
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndStoredOnTheServer() {
		Activity fankui = open(R.id.yijianfankui, FankuiActivity.class);
		int before = ToolsApi.feedback.size();
		// The dialog count shows that an empty submit is refused before any progress dialog opens.
		int dialogs = ShadowDialog.getShownDialogs().size();
		fankui.findViewById(R.id.fankui_submit).performClick();
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		((EditText) fankui.findViewById(R.id.fankui_content)).setText("希望增加夜间模式");
		fankui.findViewById(R.id.fankui_submit).performClick();
		Wait.until(fankui::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, ToolsApi.feedback.size());
		// The new entry sits at the old size's index, the end of the server's list.
		assertEquals("希望增加夜间模式", ToolsApi.feedback.get(before).optString("content"));
	}

	@Test
	public void guideReturnsFromItsLastPageAndAboutShowsTheVersion() {
		Activity guide = open(R.id.xinshouyindao, GuideActivity.class);
		// The study center opens the guide with "from" set to 1.
		assertEquals(1, guide.getIntent().getIntExtra("from", 0));
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_pager);
		assertEquals(3, pages.getAdapter().getCount());
		View start = guide.findViewById(R.id.guide_start);
		assertEquals(View.GONE, start.getVisibility());
		// The start button shows only on the last of the three pages, index 2.
		pages.setCurrentItem(2);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertTrue(guide.isFinishing());

		Activity about = open(R.id.guanyuwomen_layout, AboutUsActivity.class);
		assertEquals("公开课 V1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void networkSettingsListTheStorageAndStoreTheChosenPath() {
		// MainActivity's first start stored the card's files folder; the choices list the card itself
		// (Robolectric has no second card)
		SharedPreferences path = main.getSharedPreferences("downloadPath", Context.MODE_PRIVATE);
		// MainActivity's first start stored the first external files folder as the download path.
		assertEquals(main.getExternalFilesDirs(null)[0].getPath(), path.getString("path", ""));
		Activity set = open(R.id.wangluoshezhi, NetWorkSetActivity.class);
		ListView list = (ListView) set.findViewById(R.id.path_list);
		String card = Environment.getExternalStorageDirectory().getPath();
		assertEquals(1, list.getAdapter().getCount());
		// Each choice shows a name and the path, separated by a newline.
		assertEquals("内置存储卡\n" + card, list.getAdapter().getItem(0));
		assertEquals(0, list.getCheckedItemPosition());
		shadowOf(list).performItemClick(0);
		// Choosing an entry stores both its path and its name.
		assertEquals(card, path.getString("path", ""));
		assertEquals("内置存储卡", path.getString("pathName", ""));
	}

	@Test
	public void clearCacheDeletesThePicturesTheAppKept() throws Exception {
		// the home banners, out of the memory cache, are kept as files
		Field memory = BitmapManager.class.getDeclaredField("cache");
		// The static memory cache is emptied so a new MainActivity has to fetch the banners again
		// and keep them as files.
		memory.setAccessible(true);
		((Map<?, ?>) memory.get(null)).clear();
		Robolectric.buildActivity(MainActivity.class).setup();
		String banner = Wait.server().image("banner0");
		// The file name is the image URL, URL-encoded, under YinCheng/picture.
		File picture = external("YinCheng/picture/" + URLEncoder.encode(banner, "UTF-8"));
		Wait.until(picture::exists);
		// Waiting for the pool keeps a late image write from putting the file back after the cache
		// is cleared.
		poolDone();
		main.findViewById(R.id.qinglihuancun).performClick();
		Dialog dialog = prompt();
		assertEquals("您确定要清除所有缓存？", text(dialog, R.id.dialog_msg_id));
		dialog.findViewById(R.id.dialog_ok_btn_id).performClick();
		Wait.until(() -> "已清除缓存！".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming deletes the kept picture and closes the dialog.
		assertFalse(picture.exists());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitFinishesEveryActivity() {
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Back on the second MainActivity brings up the exit prompt, and confirming must finish
		// the first activity as well.
		second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		prompt().findViewById(R.id.dialog_ok_btn_id).performClick();
		assertTrue(second.isFinishing());
		assertTrue(main.isFinishing());
	}
}
