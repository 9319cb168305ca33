package com.veldelin.ui.activity;

import static com.veldelin.ui.activity.SearchAllActivityTest.follow;
import static com.veldelin.ui.activity.SearchAllActivityTest.rows;
import static com.veldelin.ui.activity.SearchAllActivityTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.gongkaow.R;
import com.veldelin.Wait;
import com.veldelin.app.AppContext;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.fragment.Fragment_StudyCenter;
import com.veldelin.ui.util.URLs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import stubserver.CourseServer;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

	private AppContext app;
	private Map<String, Object> account;

	@Before
	public void reset() {
		account = Wait.server().accounts.get("student").data;
		account.remove("favourites");
		app = (AppContext) RuntimeEnvironment.getApplication();
		CollectActivity.start = 0;
		SearchAllActivity.isFromHomePage = false;
		SearchAllActivity.sfinfo.clear();
	}

	private static void favourite(ListView list, int position, String toast) {
		ShadowToast.reset();
		list.getAdapter().getView(position, null, list).findViewById(R.id.btn_shoucang).performClick();
		Wait.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the row at the given position, as a finger does. */
	private static void tap(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, y, 0));
		shadowMainLooper().idleFor(Duration.ofSeconds(1));
	}

	/** Swipes the first row open and taps its delete button. */
	private static void deleteFirstRow(ListView list) {
		Wait.until(() -> list.getChildCount() > 0);
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y, 0));
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
	}

	private static ListView englishTag() {
		return rows(Robolectric.buildActivity(KnowledgebaseActivity.class,
				new Intent().putExtra("isJG", true).putExtra("tag", "4")).setup().get(), R.id.knowledge_list, 8);
	}

	private MainActivity studyCenter() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.viewPager_main)).setCurrentItem(3);
		return main;
	}

	@Test
	public void aGuestsFavouritesAreKeptLocallyListedFromTheStudyCenterAndDeleted() throws Exception {
		MainActivity main = studyCenter();
		main.findViewById(R.id.wodeshoucang_layout).performClick();
		assertEquals("您还没有收藏任何课程", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		ListView found = rows(search("英语"), R.id.findall_list, 5);
		favourite(found, 1, "收藏成功");
		favourite(found, 1, "您已经收藏了!");
		favourite(found, 2, "收藏成功");

		main.findViewById(R.id.wodeshoucang_layout).performClick();
		CollectActivity collect = follow(main, CollectActivity.class);
		ListView list = rows(collect, R.id.shoucangjialist, 2);
		deleteFirstRow(list);
		rows(collect, R.id.shoucangjialist, 1);
		assertEquals(1019, app.getLocalCollection().get(0).courseId);
		deleteFirstRow(list);
		rows(collect, R.id.shoucangjialist, 0);
		assertNull(app.getLocalCollection());
	}

	@Test
	public void aFullLocalCollectionTakesNoOtherCourse() throws Exception {
		for (int i = 0; i < 100; i++) {
			KnowledgeBaseInfo course = new KnowledgeBaseInfo();
			course.id = String.valueOf(i == 0 ? 1018 : 2000 + i);
			app.saveLocalCollection(course);
		}
		ListView courses = englishTag();
		favourite(courses, 0, "您已经收藏了!");
		favourite(courses, 1, app.getString(R.string.collection_size_full));
		assertEquals(100, app.getLocalCollection().size());
	}

	@Test
	public void loggedInFavouritesAreAddedListedByTwelvesAndDeletedOnTheServer() throws Exception {
		Wait.login(app, "student", "123456");
		ListView courses = englishTag();
		favourite(courses, 0, "收藏成功");
		favourite(courses, 0, "您已经收藏了!");
		for (int id = 1001; id < 1013; id++) {
			app.addcourseFavorite(URLs.BASE_URL03 + "/changeFavorite.do?action=addCourseToFavourite&id=" + id);
		}
		assertNull(app.getLocalCollection());

		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView list = rows(collect, R.id.shoucangjialist, 12);
		list.setSelection(11);
		Wait.until(() -> list.getLastVisiblePosition() == 12);
		tap(list, 12); // the loading footer opens nothing
		assertNull(shadowOf(collect).getNextStartedActivity());
		// the list stops at the bottom twice before the next page comes: one request
		collect.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		collect.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		rows(collect, R.id.shoucangjialist, 13);
		assertEquals("结构化面试", CollectActivity.list.get(12).courseName);
		assertEquals(12, CollectActivity.start);

		list.setSelection(0);
		Wait.until(() -> list.getFirstVisiblePosition() == 0);
		deleteFirstRow(list);
		rows(collect, R.id.shoucangjialist, 12);
		assertFalse(account.get("favourites").toString().contains("1018"));
	}

	@Test
	public void theWaitingDialogGoesWhenNoFavouritesComeOrADeleteFails() throws Exception {
		Wait.login(app, "student", "123456");
		Robolectric.buildActivity(CollectActivity.class).setup();
		Wait.until(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		app.addcourseFavorite(URLs.BASE_URL03 + "/changeFavorite.do?action=addCourseToFavourite&id=1001");
		ListView list = rows(Robolectric.buildActivity(CollectActivity.class).setup().get(), R.id.shoucangjialist, 1);
		account.remove("favourites"); // removed meanwhile on another device
		deleteFirstRow(list);
		Wait.until(() -> "删除失败,请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFavouriteTheServerFailsToAddSaysSo() throws Exception {
		Wait.login(app, "student", "123456");
		CourseServer.Handler add = Wait.server().route("changeFavorite.do", "addCourseToFavourite", req -> {
			req.status = 500;
			return "";
		});
		try {
			favourite(rows(search("英语"), R.id.findall_list, 5), 1, "收藏失败");
		} finally {
			Wait.server().route("changeFavorite.do", "addCourseToFavourite", add);
		}
	}

	@Test
	public void aLapsedSessionFavouritesLocallyAndTheNextLoginPushesThem() throws Exception {
		app.setLogin(true);
		favourite(rows(search("英语"), R.id.findall_list, 5), 1, "收藏成功");
		assertEquals(1018, app.getLocalCollection().get(0).courseId);

		Wait.login(app, "student", "123456");
		MainActivity main = studyCenter();
		((Fragment_StudyCenter) main.fragments.get(3)).onActivityResult(10001, Activity.RESULT_OK, null);
		Wait.until(() -> app.readObject("localc") == null);
		assertEquals(Arrays.asList("1018"), account.get("favourites"));
	}
}
