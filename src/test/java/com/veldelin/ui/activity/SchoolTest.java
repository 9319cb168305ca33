/*
 * Covers the school home screen, the organisation search and the course grid adapter against the
 * stub course server. Tests build activities directly, wait with Wait.until for adapters, and read
 * row views produced by those adapters. They check the course ids in intents recorded by clicks,
 * and read static fields such as SearchByJiGou.sfinfo and MainActivity.isfromschool where the
 * screens expose their state that way.
 */
package com.veldelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.Wait;
import com.veldelin.app.AppContext;
import com.veldelin.app.entity.Course;
import com.veldelin.ui.activity.adapter.AdapterGrid;
import com.veldelin.ui.util.URLs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

	@Before
	public void server() {
		Wait.server();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void schoolHomeShowsPopularCoursesAndTheCourseListAndGoesBackToTheHomeTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager pager = (ViewPager) main.get().findViewById(R.id.viewPager_main);
		// The main screen is moved to page 3 first, so the test can see the school screen's back
		// button return it to page 0.
		pager.setCurrentItem(3);
		ASHomeActivity school = Robolectric.buildActivity(ASHomeActivity.class).setup().get();
		GridView grid = (GridView) school.findViewById(R.id.school_grid);
		ListView list = (ListView) school.findViewById(R.id.school_list);
		// Only the list is waited for; the grid is read after this without a wait of its own.
		Wait.until(() -> list.getAdapter() != null);
		// the recommended courses 1002, 1005, 1009, 1013, 1020 are the popular ones
		assertEquals(5, grid.getAdapter().getCount());
		assertEquals("申论写作", text(grid.getAdapter().getView(0, null, grid), R.id.schooltitle));
		// Grid position 1 opens the second popular course, 1005.
		grid.performItemClick(null, 1, 0);
		assertEquals("1005", shadowOf(school).getNextStartedActivity().getStringExtra("course_id"));

		// The list holds 25 courses. Row 0 is free and shows the free label and its lesson count,
		// and row 1 shows a price.
		assertEquals(25, list.getAdapter().getCount());
		View free = list.getAdapter().getView(0, null, list);
		assertEquals("行测入门", text(free, R.id.basetitle));
		assertEquals("免费", text(free, R.id.baseorg));
		assertEquals("6课时", text(free, R.id.basedesc));
		assertEquals("¥25", text(list.getAdapter().getView(1, null, list), R.id.baseorg));
		// Position 1 opens 1002, the second course, so this list has no header.
		list.performItemClick(null, 1, 1);
		Intent course = shadowOf(school).getNextStartedActivity();
		assertEquals(CourseDetailActivity_New.class.getName(), course.getComponent().getClassName());
		assertEquals("1002", course.getStringExtra("course_id"));

		// Back finishes the school screen and starts MainActivity; resuming the main screen then
		// returns it to page 0 and clears isfromschool.
		school.findViewById(R.id.school_back).performClick();
		assertTrue(school.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(school).getNextStartedActivity().getComponent().getClassName());
		main.pause().resume();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(MainActivity.isfromschool);
	}

	@Test
	public void organisationSearchListsPagesOfTenLoadsTheNextAtTheEndAndFilters() {
		SearchByJiGou search = Robolectric.buildActivity(SearchByJiGou.class).setup().get();
		ListView list = (ListView) search.findViewById(R.id.jigou_list);
		Wait.until(() -> list.getAdapter() != null);
		// The first page holds ten organisations.
		assertEquals(10, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("公考在线", text(first, R.id.org_name));
		assertEquals("领域:公务员考试 事业单位 ", text(first, R.id.lingyu));

		// Selecting position 9 and idling brings the last row on screen, and the scroll listener
		// is then told that scrolling stopped; the next page raises the count to 12.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, list.getLastVisiblePosition());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Wait.until(() -> list.getAdapter().getCount() == 12);
		// Index 11 is the last organisation loaded by the second page.
		assertEquals("展鸿教育", SearchByJiGou.sfinfo.get(11).screenName);

		((TextView) search.findViewById(R.id.jigou_key)).setText("英语");
		search.findViewById(R.id.jigou_search).performClick();
		Wait.until(() -> list.getAdapter().getCount() == 0);
		assertEquals(search.getString(R.string.search_result_null), ShadowToast.getTextOfLatestToast());
		((TextView) search.findViewById(R.id.jigou_key)).setText("教育");
		search.findViewById(R.id.jigou_search).performClick();
		Wait.until(() -> list.getAdapter().getCount() == 9);
	}

	@Test
	public void courseGridCellsOpenTheirCourseAndNeedTheNetwork() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// The courses are fetched through the app directly rather than through a screen, so the
		// adapter gets its data without any screen loading it.
		List<Course> courses = app.getFreeCourse(URLs.indexCourse).getRecommandList();
		ASHomeActivity host = Robolectric.buildActivity(ASHomeActivity.class).setup().get();
		// A standalone grid hosted by the school activity lets the adapter be tested apart from
		// that screen's own grid.
		GridView grid = new GridView(host);
		grid.setAdapter(new AdapterGrid(host, courses));
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("面试技巧", text(cell, R.id.ItemText));
		// The select view opens cell 1's course, 1003; once there is no active network, the same
		// tap only shows the not-connected toast.
		cell.findViewById(R.id.course_select).performClick();
		assertEquals("1003", shadowOf(host).getNextStartedActivity().getStringExtra("course_id"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		cell.findViewById(R.id.course_select).performClick();
		assertEquals(app.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
	}
}
