/*
 * Searches organizations by name, ten per page, and appends further pages on demand. search
 * fetches one page on a pool thread and posts it to mHandler. There, code 1 replaces or extends
 * the static sfinfo list, code 11 asks for the next page, and any other code shows a network
 * error. The loading flag keeps one request in flight, page records the last page loaded, and
 * noMore stops paging once a short page arrives.
 */
package com.veldelin.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gongkaow.R;
import com.veldelin.app.AppContext;
import com.veldelin.app.entity.FindCourseByOrganizationBean;
import com.veldelin.ui.activity.adapter.FindOrgAdapter;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 按名称找机构，每页10个，列表到底（消息11）时取下一页
 */
public class SearchByJiGou extends Activity {
	/**
	 * Static and passed to FindOrgAdapter, so it keeps its results after the activity closes.
	 */
	public static List<FindCourseByOrganizationBean> sfinfo = new ArrayList<FindCourseByOrganizationBean>();

	private int page = 1;
	/**
	 * Both flags are written on the worker thread and read on the main thread.
	 */
	private boolean loading, noMore;
	private String key = "";
	private ListView listView;
	private FindOrgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchbyjigou);
		listView = (ListView) findViewById(R.id.jigou_list);
		final EditText keyEdt = (EditText) findViewById(R.id.jigou_key);
		findViewById(R.id.jigou_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading) {
					key = keyEdt.getText().toString();
					// A new search restarts at page 1, which clears the earlier results when it
					// returns.
					search(1);
				}
			}
		});
		// The first load uses an empty key.
		search(1);
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<FindCourseByOrganizationBean> list = (List<FindCourseByOrganizationBean>) msg.obj;
				// The worker set page before posting, so page 1 here means a fresh search.
				if (page == 1) {
					sfinfo.clear();
				}
				sfinfo.addAll(list);
				// A full page of 10 allows another request, while 7 results mark the end; paging
				// relies on the server's page size being 10.
				noMore = list.size() < 10;
				if (sfinfo.isEmpty()) {
					UIHelper.ToastMessage(SearchByJiGou.this, R.string.search_result_null);
				}
				if (adapter == null) {
					// The adapter is built once and receives mHandler, through which code 11 can
					// be posted.
					adapter = new FindOrgAdapter(SearchByJiGou.this, listView, sfinfo, mHandler);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 11:// 下一页
				if (!loading && !noMore) {
					search(page + 1);
				}
				break;
			default:
				UIHelper.ToastMessage(SearchByJiGou.this, R.string.network_not_connected);
				break;
			}
		}
	};

	private void search(final int curPage) {
		loading = true;
		final AppContext appContext = (AppContext) getApplication();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				// Code -1 is the fallback; it reaches the default branch when the request or the
				// parsing throws.
				Message msg = mHandler.obtainMessage(-1);
				try {
					JSONArray list = JsonUtil.resultList(appContext.search(URLs.BASE_URL
							+ "mobile.do?action=searchOrganization&curPage=" + curPage + "&key="
							+ URLEncoder.encode(key, "UTF-8")));
					List<FindCourseByOrganizationBean> orgs = new ArrayList<FindCourseByOrganizationBean>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						FindCourseByOrganizationBean org = new FindCourseByOrganizationBean();
						org.screenName = o.getString("screenName");
						org.photoURL = o.optString("photoURL");
						JSONArray topics = o.getJSONArray("topicNames");
						for (int j = 0; j < topics.length(); j++) {
							// topicNames must be a present array; a missing one throws and fails
							// the page.
							org.topicNames.add(topics.getString(j));
						}
						orgs.add(org);
					}
					// Updated only on success, so a failed request leaves page unchanged and a
					// later code 11 retries the same next page.
					page = curPage;
					msg = mHandler.obtainMessage(1, orgs);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared before posting, so a new request may start while this result is still
				// queued.
				loading = false;
				mHandler.sendMessage(msg);
			}
		});
	}
}
