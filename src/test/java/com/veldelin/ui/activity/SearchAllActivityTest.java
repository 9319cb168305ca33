/*
 * Checks the search-results screen and the knowledge base screen reached from the main screen,
 * against the stub course server. reset clears SearchAllActivity's static flag and result list
 * before each test, because a static list would otherwise carry rows from one test into the next.
 * follow takes the intent recorded by the last click, checks its target and starts that activity.
 * rows waits until a list shows an exact number of course rows, not counting headers and footers.
 */
package com.veldelin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.Wait;
import com.veldelin.ui.domain.KnowledgeBaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchAllActivityTest {

	@Before
	public void reset() {
		Wait.server();
		SearchAllActivity.isFromHomePage = false;
		SearchAllActivity.sfinfo.clear();
	}

	/**
	 * Consumes the recorded intent, and fails with NullPointerException if nothing was started.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The list once it shows the given number of course rows. */
	static ListView rows(Activity a, int id, int count) {
		ListView list = (ListView) a.findViewById(id);
		// Only data rows are counted, e.g. an adapter count of 11 with one footer and no header is
		// 10 course rows.
		Wait.until(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
		return list;
	}

	static SearchAllActivity search(String key) {
		// The "key" extra runs the search straight away; the one-space key used below returns 25
		// courses in pages of ten.
		return Robolectric.buildActivity(SearchAllActivity.class, new Intent().putExtra("key", key)).setup().get();
	}

	private static View findCourseTab(MainActivity main) {
		((ViewPager) main.findViewById(R.id.viewPager_main)).setCurrentItem(1);
		// Returns the fragment's root view, which holds the search box and button.
		return main.fragments.get(1).getView();
	}

	@Test
	public void freeCoursesThenTheFindCourseBoxListMatchingCoursesAndARowOpensItsCourse() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_free_course).performClick();
		// The free-course entry opens the search screen with seven rows, each priced "0", and no
		// footer.
		ListView list = rows(follow(main, SearchAllActivity.class), R.id.findall_list, 7);
		for (KnowledgeBaseInfo course : SearchAllActivity.sfinfo) {
			assertEquals("0", course.price);
		}
		assertEquals(0, list.getFooterViewsCount());

		View tab = findCourseTab(main);
		((EditText) tab.findViewById(R.id.search_et_search_com)).setText("英语");
		tab.findViewById(R.id.menu_iv_search).performClick();
		SearchAllActivity search = follow(main, SearchAllActivity.class);
		list = rows(search, R.id.findall_list, 5);
		assertEquals("英语词汇", SearchAllActivity.sfinfo.get(0).title);
		list.performItemClick(null, 2, 0);
		assertEquals("1019", shadowOf(search).getNextStartedActivity().getStringExtra("course_id"));
	}

	@Test
	public void pagesOfTenLoadAtTheEndOfTheListUntilAShortPage() {
		SearchAllActivity search = search(" ");
		ListView list = rows(search, R.id.findall_list, 10);
		// A full first page of ten keeps the footer for loading more.
		assertEquals(1, list.getFooterViewsCount());
		// getCount() - 2 is the last course row ahead of the footer. Reaching it loads page two,
		// bringing 20; page three brings only five, 25 in all, which removes the footer and leaves
		// page at 3.
		list.setSelection(list.getCount() - 2);
		Wait.until(() -> SearchAllActivity.sfinfo.size() == 20);
		list.setSelection(list.getCount() - 2);
		rows(search, R.id.findall_list, 25);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(3, search.page);
	}

	@Test
	public void anEmptyKeySendsNothingAndAKeyWithoutMatchesSaysSo() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		findCourseTab(main).findViewById(R.id.menu_iv_search).performClick();
		// An empty box gives the empty-key toast and starts nothing.
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		SearchAllActivity search = search("没有这门课");
		// A key with no matches ends in the no-result toast; clearing the box there and searching
		// again gives the empty-key toast.
		Wait.until(() -> search.getString(R.string.search_result_null).equals(ShadowToast.getTextOfLatestToast()));
		((EditText) search.findViewById(R.id.search_et_search_com)).setText("");
		search.findViewById(R.id.menu_iv_search).performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

		// the box cleared after a search, the end of the list asks for more
		ShadowToast.reset();
		SearchAllActivity all = search(" ");
		ListView list = rows(all, R.id.findall_list, 10);
		((EditText) all.findViewById(R.id.search_et_search_com)).setText("");
		list.setSelection(list.getCount() - 2);
		Wait.until(() -> "搜索内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aTagAndTheRecommendBannerOpenTheKnowledgeBaseWithTheirCourses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		findCourseTab(main);
		GridView tags = (GridView) main.findViewById(R.id.find_course_gridView);
		Wait.until(() -> tags.getAdapter() != null);
		// Tag 3 opens the knowledge base titled with that tag, which lists eight courses; the last
		// of them is 1025.
		tags.performItemClick(null, 3, 0);
		KnowledgebaseActivity english = follow(main, KnowledgebaseActivity.class);
		assertEquals("英语", ((TextView) english.findViewById(R.id.all_title)).getText().toString());
		ListView list = rows(english, R.id.knowledge_list, 8);
		list.performItemClick(null, 7, 0);
		assertEquals("1025", shadowOf(english).getNextStartedActivity().getStringExtra("course_id"));

		((ViewPager) main.findViewById(R.id.viewPager_main)).setCurrentItem(0);
		ViewPager banners = (ViewPager) main.findViewById(R.id.home_viewpager);
		Wait.until(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
		// Banner 2 opens the knowledge base with five courses under the recommended title; the
		// banner on screen is found as the child whose left edge equals scrollX.
		banners.setCurrentItem(2, false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < banners.getChildCount(); i++) {
			if (banners.getChildAt(i).getLeft() == banners.getScrollX()) {
				banners.getChildAt(i).performClick();
			}
		}
		KnowledgebaseActivity rec = follow(main, KnowledgebaseActivity.class);
		rows(rec, R.id.knowledge_list, 5);
		assertEquals("推荐课程", ((TextView) rec.findViewById(R.id.all_title)).getText().toString());
	}
}
