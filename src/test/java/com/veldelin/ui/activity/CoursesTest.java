/*
 * Drives the course screens under Robolectric against the stub course server. Each test starts
 * real activities through Robolectric's controller and waits with Wait.until for their
 * asynchronous loads. It then checks views, toasts, the intents the shadow recorded, and static
 * lists that the activities expose. setUp obtains the server and keeps the application as an
 * AppContext, and every test but the first logs in with the student account before opening a
 * screen. Several assertions read static fields such as StudyRecordActivity.list or
 * DingzhiDetailActivity.all_courseDetailList, so what they hold depends on whichever activity
 * instance loaded them last.
 */
package com.veldelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.Wait;
import com.veldelin.app.AppContext;
import com.veldelin.exercises.ExercisesActivity;
import com.veldelin.ui.message.db.DatabaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** Course detail, study record, optional and custom courses and exercises against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

	/**
	 * Application under test, cast to AppContext so tests can read its properties and local
	 * collection; reassigned in setUp before every test.
	 */
	private AppContext app;

	@Before
	public void setUp() {
		// Called first so a server is available before any activity starts loading; later tests
		// use the returned server for its base URL, accounts and sessions.
		Wait.server();
		app = (AppContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() runs create, start and resume, so the activity's own loading has already begun when
	 * the caller gets it back.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The course id travels as a String extra under "course_id", the same key that later tests
	 * check on intents from other screens, e.g. detail("1002") opens course 1002.
	 */
	private CourseDetailActivity_New detail(String courseId) {
		return start(CourseDetailActivity_New.class,
				new Intent(app, CourseDetailActivity_New.class).putExtra("course_id", courseId));
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * parent holds no view with that id.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		// Only the latest toast counts, so an earlier toast with the same text no longer matches
		// once a newer one has replaced it; equals on the expected text also handles a null latest
		// toast.
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ListView loaded(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// An adapter being set is the only sign of loaded data that tests wait for; callers then
		// read counts and rows without waiting again.
		Wait.until(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void courseDetailShowsTheCourseAndItsCatalogueAndAGuestFavouritesItLocally() throws Exception {
		// Runs without login, as a guest, so favouriting has to go to the app's local collection.
		CourseDetailActivity_New a = detail("1002");
		ListView catalog = loaded(a, R.id.course_catalog);
		View page = a.getWindow().getDecorView();
		assertEquals("申论写作", text(page, R.id.course_title));
		assertEquals("公考在线  teacher2", text(page, R.id.course_provider));
		assertEquals("￥25", text(page, R.id.course_price));
		assertEquals("申论写作课程，系统讲解申论写作的要点。", text(page, R.id.course_description));
		// Course 1002 has seven lectures on the stub server, and each catalogue item is the
		// lecture title string itself.
		assertEquals(7, catalog.getAdapter().getCount());
		assertEquals("第1讲 申论写作", catalog.getAdapter().getItem(0));

		a.findViewById(R.id.course_favorite).performClick();
		toast("收藏成功");
		// get(0) expects course 1002 at the head of the local collection, stored as an int id.
		assertEquals(1002, app.getLocalCollection().get(0).courseId);
	}

	@Test
	public void learnNowOpensAFreeCourseWhichThenLeadsTheStudyRecord() throws Exception {
		Wait.login(app, "student", "123456");
		CourseDetailActivity_New a = detail("1001");
		// Study is clicked only after the button row has become visible.
		Wait.until(() -> a.findViewById(R.id.course_buttons).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.course_study).performClick();
		// The start can follow an asynchronous step, so the test peeks until an intent is
		// recorded, then takes it with getNextStartedActivity, which also removes it from the
		// queue.
		Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent study = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, study.getAction());
		// A free course opens the server's study page in a VIEW intent, e.g. base +
		// "study.do?courseId=1001".
		assertEquals(Wait.server().base + "study.do?courseId=1001", study.getDataString());
		// Fetches that page from the stub server to confirm it is course 1001's page, whose
		// heading is the course title.
		try (InputStream page = new URL(study.getDataString()).openStream()) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h1>行测入门</h1>"));
		}

		// After the course has been studied, the record is expected to list 1001 first.
		loaded(start(StudyRecordActivity.class, null), R.id.xuexijilulist);
		assertEquals("1001", StudyRecordActivity.list.get(0).itemid);
	}

	@Test
	public void aPaidCourseStaysLockedAfterBuyingAndAnUnknownOneShowsAnError() throws Exception {
		Wait.login(app, "student", "123456");
		CourseDetailActivity_New a = detail("1019");
		Wait.until(() -> a.findViewById(R.id.course_buttons).getVisibility() == View.VISIBLE);
		// Buying course 1019 ends with an unpaid-order toast, and the course stays locked: study
		// then gives the not-bought toast and starts nothing.
		a.findViewById(R.id.course_buy).performClick();
		toast("订单未支付，购买未完成");
		a.findViewById(R.id.course_study).performClick();
		toast("该课程尚未购买");
		assertNull(shadowOf(a).getNextStartedActivity());

		// The server does not know id 999, so after the load-failed toast the buttons stay
		// INVISIBLE rather than GONE.
		CourseDetailActivity_New unknown = detail("999");
		toast("课程信息加载失败");
		assertEquals(View.INVISIBLE, unknown.findViewById(R.id.course_buttons).getVisibility());
	}

	@Test
	public void studyRecordPagesByTwelveAndOpensTheTappedCourse() throws Exception {
		Wait.login(app, "student", "123456");
		// The full history length on the server, which the list must reach once every page has
		// arrived.
		int total = ((List<?>) Wait.server().accounts.get("student").data.get("history")).size();
		StudyRecordActivity a = start(StudyRecordActivity.class, null);
		ListView list = loaded(a, R.id.xuexijilulist);
		// The first page holds twelve entries.
		assertEquals(12, StudyRecordActivity.list.size());
		// Adapter position 1 shows list entry 0, so the list has one header at position 0.
		assertEquals(StudyRecordActivity.list.get(0).title, text(list.getAdapter().getView(1, null, list), R.id.xuexijilu_title));
		// scrolls to the last row (the footer can't be selected), which asks for the next page;
		// a page that brings nothing (the session has lapsed) is asked for again later
		Wait.server().sessions.remove(app.getProperty("cookie").substring("JSESSIONID=".length()));
		list.setSelection(list.getCount() - 2);
		toast("没有更多的数据可加载");
		// Logs in again so the retried page request has a valid session.
		Wait.login(app, "student", "123456");
		// Goes back to the top and drains the main looper so that the next setSelection is a new
		// move to the end.
		list.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.setSelection(list.getCount() - 2);
		Wait.until(() -> StudyRecordActivity.list.size() == total);

		// Position 1 is entry 0 behind the header, so the started intent must carry that entry's
		// itemid.
		shadowOf(list).performItemClick(1);
		Intent course = shadowOf(a).getNextStartedActivity();
		assertEquals(CourseDetailActivity_New.class.getName(), course.getComponent().getClassName());
		assertEquals(StudyRecordActivity.list.get(0).itemid, course.getStringExtra("course_id"));
	}

	@Test
	public void optionalCoursesPageByTwelveUntilAllAreLoadedAndOpenWithTheirSnapshot() throws Exception {
		Wait.login(app, "student", "123456");
		ZixuanCourseActivity a = start(ZixuanCourseActivity.class, null);
		ListView list = loaded(a, R.id.zixuanlist);
		assertEquals(12, ZixuanCourseActivity.list.size());
		// Position 1 is the first course, again behind one header, and its progress is shown as a
		// percent string such as "7%".
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("申论写作", text(row, R.id.choose_organization));
		assertEquals("7%", text(row, R.id.custom_choose_progress));
		// The second page brings only two courses, 12 + 2 = 14, so the activity reports that
		// everything is loaded and removes the footer.
		list.setSelection(list.getCount() - 2);
		toast("全部加载完毕");
		Wait.until(() -> ZixuanCourseActivity.list.size() == 14);
		assertEquals(0, list.getFooterViewsCount());

		// With one header, position 14 is the fourteenth course; its intent carries course id 1015
		// and snapshot id 5015.
		shadowOf(list).performItemClick(14);
		Intent course = shadowOf(a).getNextStartedActivity();
		assertEquals("1015", course.getStringExtra("course_id"));
		assertEquals("5015", course.getStringExtra("snapshot_id"));
	}

	@Test
	public void aCustomCourseShowsItsCoursesAndItsCategoriesNarrowThem() throws Exception {
		Wait.login(app, "student", "123456");
		DingzhiActivity a = start(DingzhiActivity.class, null);
		ListView list = loaded(a, R.id.dingzhilist);
		// The student has two custom courses; the first shows its studied/total count as "1/6" and
		// a progress bar at 66.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("公考笔试定制班", text(row, R.id.custom_course_org_name));
		assertEquals("1/6", text(row, R.id.custom_course_studycourse));
		assertEquals(66, ((ProgressBar) row.findViewById(R.id.bus_pb)).getProgress());

		shadowOf(list).performItemClick(0);
		// Robolectric only records the intent from the row click, so the test starts the detail
		// activity with that intent itself.
		DingzhiDetailActivity d = start(DingzhiDetailActivity.class, shadowOf(a).getNextStartedActivity());
		// The detail screen keeps its lists in static fields, and it is ready once all six courses
		// and all three categories are present.
		Wait.until(() -> DingzhiDetailActivity.all_courseDetailList.size() == 6
				&& DingzhiDetailActivity.dingzhifenleilist.size() == 3);
		// Five of the six courses are in the not-studied list, matching the "1/6" studied count
		// above.
		assertEquals(5, DingzhiDetailActivity.no_courseDetailList.size());
		// The not-studied tab shows its panel.
		d.findViewById(R.id.dingzhi_tab_no).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.dingzhi_no).getVisibility());

		d.findViewById(R.id.dingzhi_fenlei).performClick();
		// The category button opens a popup whose content view is the category ListView, taken
		// from the application shadow's latest popup.
		ListView fenlei = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("    笔试", text(fenlei.getAdapter().getView(1, null, fenlei), R.id.tv_fenlei));
		// Tapping the image in category row 1 narrows the list to that category, which has five
		// courses, four of them not studied, and replaces the category list so that index 1 holds
		// the subcategory named in the wait.
		fenlei.getAdapter().getView(1, null, fenlei).findViewById(R.id.image).performClick();
		Wait.until(() -> DingzhiDetailActivity.all_courseDetailList.size() == 5
				&& "行测".equals(DingzhiDetailActivity.dingzhifenleilist.get(1).categoryName));
		assertEquals(4, DingzhiDetailActivity.no_courseDetailList.size());
		// Row 1 now holds a category with no children, so tapping it only gives the no-subcategory
		// toast.
		fenlei.getAdapter().getView(1, null, fenlei).findViewById(R.id.image).performClick();
		toast("该分类下没有子类");
	}

	@Test
	public void anExercisePaperFromTheStudyCenterIsAnsweredSavedAndThenFinished() throws Exception {
		Wait.login(app, "student", "123456");
		// Sets up the database singleton before any screen uses it; the saved paper is read back
		// through it at the end.
		DatabaseUtil.setInstance();
		MainActivity main = start(MainActivity.class, null);
		((ViewPager) main.findViewById(R.id.viewPager_main)).setCurrentItem(3);
		main.findViewById(R.id.kehoulianxi_layout).performClick();
		// Starts the exercises screen with the intent that the entry click recorded.
		ExercisesActivity a = start(ExercisesActivity.class, shadowOf(main).getNextStartedActivity());
		ListView wwc = (ListView) a.findViewById(R.id.exercises_wwc);
		// The student's unfinished list holds two papers.
		Wait.until(() -> wwc.getAdapter().getCount() == 2);
		assertEquals("行测入门 课后练习", wwc.getAdapter().getItem(0).toString());

		shadowOf(wwc).performItemClick(0);
		LinearLayout questions = (LinearLayout) a.findViewById(R.id.exercises_questions);
		// The paper is drawn as six children. The loop taps the first choice in the RadioGroups at
		// indexes 1, 3 and 5, and the submit toast then reports a score of 1/3.
		Wait.until(() -> questions.getChildCount() == 6);
		for (int i = 1; i < 6; i += 2) {
			((RadioGroup) questions.getChildAt(i)).getChildAt(0).performClick();
		}
		a.findViewById(R.id.exercises_submit).performClick();
		toast("提交成功，得分 1/3");
		// Submitting moves the paper out of the unfinished list, from two to one, and the local
		// database query with "1" returns paper 9001 first.
		assertEquals(1, wwc.getAdapter().getCount());
		assertEquals("9001", DatabaseUtil.getInstance(app).selectPapertName("1").get(0).getPaperid());

		// another account, with no papers, sees none of the student's
		Wait.loginThroughTheForm("classmate", "123456");
		ExercisesActivity other = start(ExercisesActivity.class, null);
		assertEquals(0, ((ListView) other.findViewById(R.id.exercises_ywc)).getAdapter().getCount());
		assertEquals(0, ((ListView) other.findViewById(R.id.exercises_wwc)).getAdapter().getCount());
	}
}
