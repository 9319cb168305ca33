/*
 * Exercises the main tabbed screen under Robolectric against the stub course server. It covers the
 * tab bar and pager, the home page's banners, recommended rows and entries, retry after an offline
 * start or a failed load, banner rotation after destroy, the back key, and the find-course and
 * study-center tabs. Each test builds MainActivity through start() or its own controller and keeps
 * it in the activity field that the helpers read. It then waits with Wait.until for asynchronous
 * content before checking views, toasts, dialogs and recorded intents. One test swaps a server
 * route and restores the original handler in a finally block.
 */
package com.veldelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.Wait;
import com.veldelin.app.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.CourseServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Set by start() or directly by a test; homeList and assertTab read it, so they must run after
	 * it is set.
	 */
	private MainActivity activity;

	@Before
	public void server() {
		// Obtains the server before each test so the activity has something to load from.
		Wait.server();
	}

	private MainActivity start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return activity;
	}

	private ListView homeList() {
		// The home list is taken by its id as it stands, and it counts as loaded once an adapter
		// is set.
		ListView list = (ListView) activity.findViewById(R.id.aaaaaaaaaa);
		Wait.until(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Checks both parts of a tab's state: the icon must have been created from the given drawable
	 * resource, and the label's current colour must equal the parsed hex, e.g. "#23b5eb" for the
	 * selected tab and "#555555" for the others.
	 */
	private void assertTab(int imageId, int drawable, int textId, String color) {
		assertEquals(drawable, shadowOf(((ImageView) activity.findViewById(imageId)).getDrawable()).getCreatedFromResId());
		assertEquals(android.graphics.Color.parseColor(color), ((TextView) activity.findViewById(textId)).getCurrentTextColor());
	}

	/**
	 * Builds a left swipe by hand: down at x=300, then ten moves of 25 px each, 10 ms apart,
	 * ending at 300 - 10*25 = 50, then up at 110 ms. Every event passes t as the down time.
	 */
	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// Vertical centre of the view, which keeps the gesture inside it; this needs a laid-out
		// view, otherwise the height is 0.
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 25, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, y, 0));
	}

	@Test
	public void tabsSwitchPagesAndTheDownloadPathIsStoredOnFirstStart() {
		// External storage is marked as mounted before the first start so the activity can store a
		// download path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_main);
		// Four pages, and the home tab starts out selected.
		assertEquals(4, pager.getAdapter().getCount());
		assertTab(R.id.imageView_tab_shouye, R.drawable.shouye_check, R.id.textView_tab_shouye, "#23b5eb");

		activity.findViewById(R.id.linearLayout_tab_xuexizhongxin).performClick();
		// The study-center tab selects page 3 and swaps both tabs' icons and colours.
		assertEquals(3, pager.getCurrentItem());
		assertTab(R.id.imageView_tab_xuexizhongxin, R.drawable.xuexizhongxin_check, R.id.textView_tab_xuexizhongxin, "#23b5eb");
		assertTab(R.id.imageView_tab_shouye, R.drawable.shouye, R.id.textView_tab_shouye, "#555555");

		activity.findViewById(R.id.linearLayout_tab_zhaokecheng).performClick();
		// From the find-course tab (page 1), one swipe left reaches page 2, whose tab then shows
		// as selected.
		swipeLeft(pager);
		Wait.until(() -> pager.getCurrentItem() == 2);
		assertTab(R.id.imageView_tab_lixian, R.drawable.lixian_check, R.id.textView_tab_lixian, "#23b5eb");
		assertTab(R.id.imageView_tab_zhaokecheng, R.drawable.zhaokecheng, R.id.textView_tab_zhaokecheng, "#555555");

		// The first start stores a storage name and the path of the first external files directory
		// in the "downloadPath" preferences.
		SharedPreferences path = activity.getSharedPreferences("downloadPath", Context.MODE_PRIVATE);
		assertEquals("内置存储卡", path.getString("pathName", ""));
		assertEquals(activity.getExternalFilesDirs(null)[0].getPath(), path.getString("path", ""));
	}

	@Test
	public void homeShowsTheServersBannersAndRecommendedCoursesAndItsEntriesOpenTheirScreens() {
		start();
		ViewGroup dots = (ViewGroup) activity.findViewById(R.id.viewGroup);
		// Three indicator dots, one for each banner.
		Wait.until(() -> dots.getChildCount() == 3);
		ListView list = homeList();
		// five recommended courses: three rows, the last with its second cell blank
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
		// Position 3 is the last data row behind the single header, since getCount minus headers
		// was 3.
		View lastRow = list.getAdapter().getView(3, null, list);
		assertEquals(View.VISIBLE, lastRow.findViewById(R.id.layout1).getVisibility());
		assertEquals(View.INVISIBLE, lastRow.findViewById(R.id.layout2).getVisibility());
		// that view reused for a full row shows its second course again
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, lastRow, list).findViewById(R.id.layout2).getVisibility());

		ViewPager banners = (ViewPager) activity.findViewById(R.id.home_viewpager);
		// Jumps to banner 0 without animation, then drains the main looper so the page sits at its
		// scroll offset.
		banners.setCurrentItem(0, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The banner on screen is the child whose left edge equals the pager's scrollX; clicking
		// it must open course detail for 1001.
		for (int i = 0; i < banners.getChildCount(); i++) {
			if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
				banners.getChildAt(i).performClick();
			}
		}
		Intent course = shadowOf(activity).getNextStartedActivity();
		assertEquals(CourseDetailActivity_New.class.getName(), course.getComponent().getClassName());
		assertEquals("1001", course.getStringExtra("course_id"));

		activity.findViewById(R.id.rl_free_course).performClick();
		Intent free = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchAllActivity.class.getName(), free.getComponent().getClassName());
		assertTrue(free.getBooleanExtra("isFree", false));

		// Without a login, study history starts the login screen for a result instead.
		activity.findViewById(R.id.rl_study_history).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

		activity.findViewById(R.id.rl_my_course).performClick();
		// My course and the class classroom both hand off to a VIEW intent.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		activity.findViewById(R.id.rl_class_classroom).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void homeOfflineShowsTheRetryViewAndLoadsOnceTheNetworkIsBack() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the real active network so it can be restored after the offline start.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network at start, the retry view shows the offline message and the list's
		// parent is GONE.
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		View retry = activity.findViewById(R.id.home_loadview);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals("网络连接失败,试试下载课程,没网也能看免费课程哦!",
				((TextView) activity.findViewById(R.id.network_error_msg)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.as_home_lsitview_parentlayout).getVisibility());

		// Restoring the network and tapping the retry view loads the home list, after which the
		// retry view goes GONE.
		shadowOf(cm).setActiveNetworkInfo(network);
		retry.performClick();
		homeList();
		Wait.until(() -> retry.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.as_home_lsitview_parentlayout).getVisibility());
	}

	@Test
	public void aFailedCourseListShowsTheRetryViewAndARetryLoadsTheHomeOnce() {
		CourseServer server = Wait.server();
		// route returns the handler it replaces, which is kept for the finally block; the new one
		// answers indexCourse with status 503 and an empty body.
		CourseServer.Handler index = server.route("mobile.do", "indexCourse", req -> {
			req.status = 503;
			return "";
		});
		try {
			start();
			// The wait runs while the failing route is installed, and the finally block restores
			// the route even if the wait fails, so the 503 cannot reach later tests.
			Wait.until(() -> activity.findViewById(R.id.home_loadview).getVisibility() == View.VISIBLE);
		} finally {
			server.route("mobile.do", "indexCourse", index);
		}
		// The latest dialog must not be left showing after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.as_home_lsitview_parentlayout).getVisibility());

		activity.findViewById(R.id.home_loadview).performClick();
		homeList();
		assertEquals(View.GONE, activity.findViewById(R.id.home_loadview).getVisibility());
		// The retry loads the home once: still three dots rather than six, so the banners were not
		// added a second time.
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.viewGroup)).getChildCount());
	}

	@Test
	public void theBannersStopTurningOnceTheHomeIsDestroyed() {
		// Keeps the controller so the test can drive pause, stop and destroy itself.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		homeList();
		ViewPager banners = (ViewPager) activity.findViewById(R.id.home_viewpager);
		// Records the page shown after destroy, waits 3500 ms of wall-clock time, and then expects
		// the same page.
		controller.pause().stop().destroy();
		int shown = banners.getCurrentItem();
		long end = System.currentTimeMillis() + 3500;
		Wait.until(() -> System.currentTimeMillis() > end);
		assertEquals(shown, banners.getCurrentItem());
	}

	@Test
	public void backKeyAsksToExit() {
		start();
		// onKeyDown must consume back by returning true and show the confirm dialog instead of
		// finishing the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定要退出吗？", ((TextView) dialog.findViewById(R.id.dialog_msg_id)).getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void findCourseTabShowsTheServersTagsAndStudyCenterTheLoggedOutState() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// The property named "true" is set to "true" before start; after the failed auto login it
		// must read "false".
		app.setProperty("true", "true");
		start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager_main);
		pager.setCurrentItem(1);
		GridView tags = (GridView) activity.findViewById(R.id.find_course_gridView);
		Wait.until(() -> tags.getAdapter() != null);
		// Four tags come from the server, and each cell view is a plain TextView.
		assertEquals(4, tags.getAdapter().getCount());
		assertEquals("公务员考试", ((TextView) tags.getAdapter().getView(0, null, tags)).getText().toString());

		// Page 3 shows the failed-auto-login toast and the logged-out views, with the login label
		// in place of a user name.
		pager.setCurrentItem(3);
		Wait.until(() -> "false".equals(app.getProperty("true")));
		assertEquals("自动登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.onlogin).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.yeslogin).getVisibility());
		assertEquals("登录", ((TextView) activity.findViewById(R.id.username)).getText().toString());
	}
}
