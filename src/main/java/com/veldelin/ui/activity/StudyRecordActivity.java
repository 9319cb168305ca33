/*
 * Lists the user's study records a page at a time and opens a course detail screen for a tapped
 * record. onCreate sets up swipe-back and calls init, which wires the list and back button and
 * then starts the first load behind a wait toast. Each load runs getStudyHistory on a pool thread,
 * which fetches and parses one page and posts the records, an empty or failed result, or a network
 * error to mHandler. The handler appends records to the shared static list and creates the adapter
 * on the first page or refreshes it after later pages.
 */
package com.veldelin.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.adapter.XuelijiluAdapter;
import com.veldelin.ui.domain.Xuelijilu;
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

/**
 * 学习纪录
 * 
 */
public class StudyRecordActivity extends SwipeBackActivity implements
		AdapterView.OnItemClickListener {
	private static final int LOAD_DATA_FINISH = 10;
	private SingleLayoutListView listView;// 学习记录列表
	/**
	 * Static, so it outlives any one activity instance; DownInfoData clears it before the first
	 * page is fetched.
	 */
	public static List<Xuelijilu> list = new ArrayList<Xuelijilu>();// 学习记录数据
	/**
	 * Page size sent as the limit parameter of every request.
	 */
	public int limit = 12;// 显示数据条数
	public int start = 0;// 开始数
	/**
	 * Stays null until the first page arrives; the handler uses that to tell the first page from
	 * later ones.
	 */
	private XuelijiluAdapter adapter;
	private AppContext appContext; // 全局Context

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.xuexijilu, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			view.findViewById(R.id.mainLayout).setPadding(0, UIUtils.getStatusBarHeight(this), 0, 0);
		}
		setContentView(view);
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		PreferenceUtils.setPrefInt(getApplicationContext(),	"key_tracking_mode", 1);
		appContext = (AppContext) getApplication();
		init();
	}

	private void init() {
		initUI();
		initData();
	}

	private void initData() {
		DialogHelper.showWaitToast(this);
		DownInfoData();
	}

	private void initUI() {
		listView = (SingleLayoutListView) findViewById(R.id.xuexijilulist);
		// Lets the list call onLoadMore by itself when it is scrolled to the end.
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				if (ApiClient.checkNet(StudyRecordActivity.this)) {

					// The next page starts after the records shown, e.g. start goes 0, 12, 24 and
					// each request asks for limit rows; a page that failed is asked for again.
					start = list.size();
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							getStudyHistory(start + "", limit + "",LOAD_DATA_FINISH);
						}
					});

				}else{
					// Without a network only the toast for what 3 is shown; onLoadMoreComplete is
					// not called for this case.
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}
		});
		listView.setOnItemClickListener(this);

		LinearLayout all_return = (LinearLayout) findViewById(R.id.all_return);
		all_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	// 获取学习记录数据
	public void getStudyHistory(String start, String limit, int type) {
		// For start 12 and limit 12 the query ends with "&limit=12&start=12"; the call blocks on
		// the network, so it must run off the main thread.
		String url = URLs.MObileURL + "studyHistory.do?action=getStudyHistory"
				+ "&limit=" + limit + "&start=" + start;
		System.out.println("type--" + url);
		try {
			String info = appContext.getStudyHistory(url);
			JSONObject jsonObject = new JSONObject(info);
			JSONObject result = jsonObject.getJSONObject("result");
			JSONArray resultList = result.getJSONArray("list");
			// An empty "list" array sends 2, whose toast says there is nothing more and which ends
			// the load-more state.
			if (info == null || "".equals(info) || resultList.length() == 0) {
				mHandler.sendEmptyMessage(2);
			} else {
				// The whole response string is parsed again into record objects, and they travel
				// to the handler as msg.obj.
				List<Xuelijilu> records = JsonUtil.getStudyHistory(info);
				Message msg = new Message();
				msg.what = type;
				msg.obj = records;
				mHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			// A missing key or a failed request is handled like an empty page: the wait toast is
			// dismissed and loading stops.
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
	}  

	/**
	 * 异步加载:加载学习记录简单信息
	 */
	public void DownInfoData() {
		// Runs on the calling thread before the fetch is queued, so the first page never lands on
		// records left from an earlier visit.
		list.clear();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				getStudyHistory(start + "", limit + "", LOAD_DATA_FINISH);
			}
		});
	}

	/**
	 * Created without a looper while the activity is being built, so messages from pool threads
	 * are handled on the main thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				// Records are appended, never replaced, so pages accumulate in load order.
				list.addAll((List<Xuelijilu>) msg.obj);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					listView.onLoadMoreComplete();
				} else {
					// First page: the adapter is created and set, and the wait toast shown by
					// initData is dismissed.
					adapter = new XuelijiluAdapter(StudyRecordActivity.this);
					listView.setAdapter(adapter);
					DialogHelper.dismissSearchToast();
				}

				break;
			case 2:
				DialogHelper.dismissSearchToast();
				UIHelper.ToastMessage(StudyRecordActivity.this, "没有更多的数据可加载");
				listView.onLoadMoreComplete();
				break;
			case 3:
				UIHelper.ToastMessage(StudyRecordActivity.this, "网络异常，请检查网络");
				break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (ApiClient.checkNet(this)) {
			Intent intent = new Intent(this,
					CourseDetailActivity_New.class);
			// The list index is taken as the tapped position minus one.
			System.out.println("type--" + list.get(position - 1).coursetype);
			System.out.println("type--" + list.get(position - 1).itemid);
			// Both branches pass itemid as course_id; records whose type is not "course" also pass
			// it as snapshot_id.
			if (list.get(position - 1).coursetype.equals("course")) {
				intent.putExtra("course_id", list.get(position - 1).itemid
						+ "");
			} else {
				intent.putExtra("course_id", list.get(position - 1).itemid
						+ "");
				intent.putExtra("snapshot_id", list.get(position - 1).itemid
						+ "");
			}
			startActivity(intent);
		} else {
			Toast.makeText(StudyRecordActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the agent can time the visit.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
