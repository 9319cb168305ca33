/*
 * Drives the download feature through the UI under Robolectric and checks the Dao row and the file
 * on disk against the stub server. A course is added from the detail screen, then the service that
 * this started (DownloadService or AgainDownloadService) is built and run by hand. start() clears
 * the static downloader maps, mounts external storage and logs in as student/2001, so each test
 * begins with no running download and with rows owned by that account. The helpers take the next
 * started service of one class, render the offline tab's first row after a one-second idle, and
 * compare a saved file byte for byte with the served one.
 */
package com.veldelin.ui.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.Wait;
import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.CourseDetailActivity_New;
import com.veldelin.ui.activity.MainActivity;
import com.veldelin.ui.fragment.Fragment_Download;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Each served course file is expected to be 1 << 20 = 1048576 bytes, so a new row's end
	 * position is the last byte's index, 1048575.
	 */
	private static final int SIZE = 1 << 20;
	private AppContext app;
	private MainActivity activity;
	private Dao dao;

	@Before
	public void start() throws Exception {
		Wait.server();
		// Both maps are static, so without this a downloader left by one test would still be
		// present in the next.
		DownloadService.downloaders.clear();
		AgainDownloadService.downloaders.clear();
		// Downloads are written to external storage, which Robolectric otherwise reports as not
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = (AppContext) RuntimeEnvironment.getApplication();
		Wait.login(app, "student", "123456");
		user("student", "2001");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		dao = new Dao(app);
	}

	private void user(String username, String accountid) {
		app.getSharedPreferences("userinfo", 0).edit().putString("username", username).putString("accountid", accountid).commit();
	}

	/** The course detail's download button. */
	private void add(String courseid, String toast) {
		// The detail screen reads the course from the "course_id" extra.
		Intent detail = new Intent(app, CourseDetailActivity_New.class).putExtra("course_id", courseid);
		Robolectric.buildActivity(CourseDetailActivity_New.class, detail).setup().get()
				.findViewById(R.id.course_download).performClick();
		Wait.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private DownloadInfo row(String courseid) {
		return dao.getInfos(courseid).get(0);
	}

	/** The next started service of this class, or null. */
	private Intent started(Class<?> cls) {
		// Intents of other services, such as those that login starts, are taken off the queue and
		// dropped until one of this class turns up; the result is null once the queue is empty.
		Intent intent;
		do {
			intent = shadowOf(app).getNextStartedService();
		} while (intent != null && !intent.getComponent().getClassName().equals(cls.getName()));
		return intent;
	}

	private <T extends Service> T run(Class<T> cls) {
		// Runs onStartCommand once with the started intent (flags 0, start id 1); onCreate must
		// come first.
		return Robolectric.buildService(cls, started(cls)).create().startCommand(0, 1).get();
	}

	private void assertFileIsTheServers(DownloadInfo row) throws Exception {
		// Reads the served bytes from the row's own URL, so the check also confirms that the row
		// points at the right file.
		assertArrayEquals(new URL(row.getUrl()).openStream().readAllBytes(), Files.readAllBytes(new File(row.getLocation()).toPath()));
	}

	/** The tab refreshes every second. */
	private static void refresh() {
		// Idling one second lets the tab's refresh run once, so the list shows current Dao rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static View item(ListView list) {
		refresh();
		// Builds a fresh view for row 0 with no view to recycle; the list must hold at least one
		// row.
		return list.getAdapter().getView(0, null, list);
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void aFreeCourseIsSavedForTheUserAndDownloadedIntoTheDownloadPathAPaidOneIsRefused() throws Exception {
		add("1001", "已加入下载列表");
		DownloadInfo row = row("1001");
		assertEquals("student", row.getUsername());
		assertEquals("2001", row.getAccountid());
		assertEquals(SIZE - 1, row.getEndPos());
		assertEquals(10, row.getShouquan());
		// The location is the stored download path plus "/" + course id + ".mp4", for example
		// "/sd/files" + "/1001.mp4".
		assertEquals(app.getSharedPreferences("downloadPath", 0).getString("path", "") + "/1001.mp4", row.getLocation());

		run(DownloadService.class);
		// biaozhi is 0 after a first download and 1 after a resume through AgainDownloadService,
		// as the second test checks.
		assertEquals(0, Fragment_Download.biaozhi);
		Wait.until(() -> row("1001").getStatus() == 1);
		assertEquals(SIZE, row("1001").getCompeleteSize());
		assertFileIsTheServers(row);

		// Adding a course already in the list is refused, and a paid course is refused before any
		// row is saved.
		add("1001", "该课程已在下载列表中");
		add("1002", "购买后才能下载");
		assertTrue(dao.getInfos("1002").isEmpty());
	}

	@Test
	public void theOfflineTabListsTheUsersCoursesAndPausesResumesAndDeletesThem() throws Exception {
		((ViewPager) activity.findViewById(R.id.viewPager_main)).setCurrentItem(2);
		// The offline tab is page 2 of the main pager; switching there first lets the download
		// list find its rows.
		ListView list = (ListView) activity.findViewById(R.id.download_list);
		add("1005", "已加入下载列表");
		View item = item(list);
		assertEquals("等待中 0%", text(item, R.id.download_state));

		DownloadService service = run(DownloadService.class);
		// Clicking the button of a running row pauses it; the service stops itself once nothing is
		// left to download.
		item.findViewById(R.id.download_button).performClick();
		Wait.until(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(2, row("1005").getDownstatus());
		// A size below SIZE shows the pause came in the middle of the file.
		assertTrue(row("1005").getCompeleteSize() < SIZE);
		item = item(list);
		assertTrue(text(item, R.id.download_state).startsWith("已暂停"));
		assertEquals("继续", text(item, R.id.download_button));

		// The same button now resumes, and the resume goes through AgainDownloadService rather
		// than DownloadService.
		item.findViewById(R.id.download_button).performClick();
		run(AgainDownloadService.class);
		assertEquals(1, Fragment_Download.biaozhi);
		Wait.until(() -> row("1005").getStatus() == 1);
		assertFileIsTheServers(row("1005"));
		item = item(list);
		assertEquals("已下载", text(item, R.id.download_state));
		assertEquals(View.GONE, item.findViewById(R.id.download_button).getVisibility());

		// With another account in the userinfo preferences, the tab lists none of student's rows.
		user("other", "3999");
		refresh();
		assertEquals(0, list.getAdapter().getCount());
		// Switching back makes the row visible again so its delete button can be clicked.
		user("student", "2001");
		String location = row("1005").getLocation();
		item(list).findViewById(R.id.download_delete).performClick();
		assertTrue(dao.getInfos("1005").isEmpty());
		// Deleting removes both the Dao row and the file, and the empty view appears once the list
		// has no rows.
		assertFalse(new File(location).exists());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.download_empty).getVisibility());
	}

	@Test
	public void loggingOutPausesTheAccountsRunningDownload() {
		add("1009", "已加入下载列表");
		add("1013", "已加入下载列表");
		// Logging out goes through the username's popup and then a confirm dialog; the OK button
		// is found before the service runs so the click can come while it downloads.
		activity.findViewById(R.id.username).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().performClick();
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn_id);
		DownloadService service = run(DownloadService.class);
		// a second row of the account still marked as downloading, as an interrupted download leaves it
		dao.updatedownloadstatus(1, "1013");
		ok.performClick();
		// The downloader map is emptied within the click itself, before the service has stopped.
		assertTrue(DownloadService.downloaders.isEmpty());
		Wait.until(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(2, row("1009").getDownstatus());
		assertEquals(0, row("1009").getStatus());
		assertTrue(row("1009").getCompeleteSize() < SIZE);
		// Both of the account's rows end up with downstatus 2, the running one and the one only
		// marked in the Dao.
		assertEquals(2, row("1013").getDownstatus());
	}

	@Test
	public void checkNetServiceResumesUnfinishedDownloadsOnceTheNetworkIsBack() {
		add("1013", "已加入下载列表");
		// the download never got to run: the network went away first
		started(DownloadService.class);
		Robolectric.buildService(CheckNetService.class).create();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the broadcast report a lost connection, and no resume must
		// start then.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		refresh();
		assertNull(started(AgainDownloadService.class));

		// Restoring the saved network and broadcasting again makes CheckNetService start
		// AgainDownloadService, which finishes the row.
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		refresh();
		run(AgainDownloadService.class);
		Wait.until(() -> row("1013").getStatus() == 1);
	}
}
