/*
 * Shows a paged list of optional courses. onCreate builds the view, then init wires up the list
 * and the back button and starts the first fetch on a pool thread. Each later page is requested
 * when the list's auto load-more fires. get_courseinfo runs off the UI thread and reports only
 * through mHandler, whose message codes decide whether rows are appended, the footer is removed,
 * or a toast is shown. The public static list holds every loaded course and is what item clicks
 * index into, while start is the offset of the most recently requested page.
 */
package com.veldelin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.adapter.Custom_courseInfoAdapter;
import com.veldelin.ui.domain.Custom_courseInfo;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.UIUtils;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.SingleLayoutListView;
import com.veldelin.ui.widget.swipebacklayout.PreferenceUtils;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackActivity;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackLayout;
import com.gongkaow.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZixuanCourseActivity extends SwipeBackActivity implements
		AdapterView.OnItemClickListener {
	private AppContext appContext;
	/**
	 * Static, so this view reference and the list below outlive any single activity instance; list
	 * is cleared only in DownInfoData.
	 */
	public static SingleLayoutListView mPullDownView;
	public static List<Custom_courseInfo> list = new ArrayList<Custom_courseInfo>();
	Custom_courseInfoAdapter ccadapter;
	public  int limit = 12;// 每次加载数据条数
	/**
	 * Offset of the page last requested. Pages go 0, 12, 24 because load-more adds 12, which
	 * matches limit.
	 */
	public  int start = 0;// 开始加载数据
	/**
	 * Message code for a parsed page; codes 2, 3, 4 and 5 are used as literals elsewhere in this
	 * class.
	 */
	private static final int LOAD_DATA_FINISH = 10;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.zixuankecheng,
				null);
		// From API 19 the main layout is padded at the top by the status bar height before it
		// becomes the content view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View mainLayout = view
					.findViewById(R.id.mainLayout);
			mainLayout.setPadding(0, UIUtils.getStatusBarHeight(this), 0, 0);
		}
		setContentView(view);
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

		PreferenceUtils.setPrefInt(getApplicationContext(),
				"key_tracking_mode",
				1);

		appContext = (AppContext) getApplication();
		init();

	}
	
	
	private void init() {
		initUI();
		initData();
	}
	private void initData() {
		DialogHelper.showWaitToast(ZixuanCourseActivity.this);
		DownInfoData();
	}

	private void initUI() {
		mPullDownView = (SingleLayoutListView) findViewById(R.id.zixuanlist);

		// 设置加载更多模式
		mPullDownView.setAutoLoadMore(true);
		mPullDownView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				if (CheckNet()) {
					// start is advanced on the UI thread before the task reads it, so the task
					// fetches the new offset.
					start += 12;
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							get_courseinfo(String.valueOf(start),
									String.valueOf(limit), LOAD_DATA_FINISH);
						}
					});
				} else {
					final Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}

			}
		});

		mPullDownView.setOnItemClickListener(this);

		LinearLayout return_btn = (LinearLayout) findViewById(R.id.all_return);
		return_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first page builds and attaches the adapter and dismisses the wait toast shown by
			// initData. Later pages only end the footer's loading state and refresh.
			case LOAD_DATA_FINISH:
				list.addAll((List<Custom_courseInfo>) msg.obj);
				if (ccadapter != null) {
					mPullDownView.onLoadMoreComplete();
					ccadapter.notifyDataSetChanged();
				} else {
					ccadapter = new Custom_courseInfoAdapter(
							ZixuanCourseActivity.this, mPullDownView,
							mHandler);
					mPullDownView.setAdapter(ccadapter);
					DialogHelper.dismissSearchToast();
				}

				break;
			// Reached from any exception in get_courseinfo. It also dismisses the wait toast,
			// which covers a failed first page.
			case 2:
				DialogHelper.dismissSearchToast();
				UIHelper.ToastMessage(ZixuanCourseActivity.this, "没有更多的数据可加载");
				mPullDownView.removeFooter();
				mPullDownView.onLoadMoreComplete();
				break;
				
			case 3:
				UIHelper.ToastMessage(ZixuanCourseActivity.this, "网络异常，请检查网络");
				break;
			case 4:
				UIHelper.ToastMessage(ZixuanCourseActivity.this, "网络异常，请检查网络");
				break;
			// Queued before the page that triggered it, so the footer is removed and the
			// all-loaded toast shown before that short page's rows are appended.
			case 5:
				DialogHelper.dismissSearchToast();
				UIHelper.ToastMessage(ZixuanCourseActivity.this, "全部加载完毕");
				mPullDownView.removeFooter();
				mPullDownView.onLoadMoreComplete();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 获取列表数据
	 */
	public void DownInfoData() {
		// Clears list but leaves start unchanged, so the fetch begins at the current offset; on
		// the first call that offset is 0.
		list.clear();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				get_courseinfo(
						String.valueOf(start),
						String.valueOf(limit),
						LOAD_DATA_FINISH);
			}
		});
	}

	/**
	 * Fetches one page using start and limit, parses result.list, and hands it to the handler, which
	 * appends it to list on the UI thread. Any exception, from the network or from JSON, is
	 * reported as code 2.
	 */
	public void get_courseinfo(String start, String limit, int whatcourseinfo) {
		String url = URLs.MObileURL
				+ "studyCenter.do?action=showOptionalCourseList" + "&limit="
				+ limit + "&start=" + start;

		JSONObject jso = null;
		JSONArray resultList = null;
		try {
			// Blocking network call; in this class it is invoked only from ThreadPoolUtil tasks.
			String courseinfo = appContext.getcustom_courseinfo(url);
			jso = new JSONObject(courseinfo);
			jso = jso.getJSONObject("result");
			// A missing result or list key throws JSONException and ends in the catch as code 2.
			// An empty array takes the else branch.
			resultList = jso.getJSONArray("list");
			if ((courseinfo != null && !"".equals(courseinfo) && resultList
					.length() != 0)) {
				// JsonUtil parses the whole response text; resultList serves only the emptiness
				// test.
				List<Custom_courseInfo> lt = JsonUtil
						.Custom_courseinfo(courseinfo);
				// A page shorter than 12 is taken as the last one. For example, 7 items send code
				// 5 first and then the message carrying the 7 rows.
				if (lt.size() < 12) {
					mHandler.sendEmptyMessage(5);
				}
				System.out.println("______>" + lt.size());
				Message msg = new Message();
				msg.what = whatcourseinfo;
				msg.obj = lt;
				mHandler.sendMessage(msg);
			} else {
				Toast.makeText(ZixuanCourseActivity.this, "没有更多的数据可加载",
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			final Message msg = new Message();
			msg.what = 2;
			mHandler.sendMessage(msg);

		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Row position maps to list index position - 1, so position 0 never opens a course.
		if (CheckNet()) {
			Log.e("a1a", "dshfdsjfkdsfjdsjfjdfjdjfjdfj");
			System.out.println("ooooooooooooooooooooooooooooooooooo");
			Intent intent = new Intent(ZixuanCourseActivity.this,
					CourseDetailActivity_New.class);
			intent.putExtra("course_id",
					String.valueOf(list.get(position - 1).courseId));
			intent.putExtra("snapshot_id",
					String.valueOf(list.get(position - 1).courseSnapshotInfoId));
			startActivity(intent);
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * True only when an active network exists and reports itself available; no active network
	 * gives false.
	 */
	public boolean CheckNet() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isAvailable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the Umeng analytics agent records each visible session of this
		// page.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
