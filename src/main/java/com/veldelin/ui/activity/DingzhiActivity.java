/*
 * Lists the user's custom course plans and opens the chosen one in DingzhiDetailActivity. One pool
 * task fetches and parses the list, then posts it to mHandler, which refills the static
 * dingzhiList and attaches a fresh adapter. Item clicks index into that same list, so its order
 * must match the rows shown.
 */
package com.veldelin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gongkaow.R;
import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.adapter.Dingzhi_courseAdapter;
import com.veldelin.ui.domain.Dingzhi_CourseInfo;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 定制课程列表，点一门进入它的课程 */
public class DingzhiActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {
	/**
	 * Static and shared with Dingzhi_courseAdapter, so it outlives this activity and keeps the
	 * last plans loaded.
	 */
	public static List<Dingzhi_CourseInfo> dingzhiList = new ArrayList<Dingzhi_CourseInfo>();
	private AppContext appContext;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingzhikecheng);
		appContext = (AppContext) getApplication();
		listView = (ListView) findViewById(R.id.dingzhilist);
		listView.setOnItemClickListener(this);
		findViewById(R.id.all_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		DialogHelper.showWaitToast(this);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				try {
					JSONArray list = JsonUtil.resultList(appContext.getcustom_courseinfo(URLs.MObileURL
							+ "studyCenter.do?action=showCustomCourseList"));
					List<Dingzhi_CourseInfo> courses = new ArrayList<Dingzhi_CourseInfo>();
					// Required fields use getString or getInt, so one bad record throws and fails
					// the whole load with message 2; studyTime and photoUrl use optString and may
					// be empty.
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						Dingzhi_CourseInfo info = new Dingzhi_CourseInfo();
						info.id = o.getString("id");
						info.customCourseName = o.getString("customCourseName");
						info.studyTime = o.optString("studyTime");
						info.completeCourseCount = o.getInt("completeCourseCount");
						info.courseCount = o.getInt("courseCount");
						info.studyProgress = o.getString("studyProgress");
						info.photoUrl = o.optString("photoUrl");
						courses.add(info);
					}
					mHandler.obtainMessage(1, courses).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		});
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for both outcomes, since every message from the loader ends the wait.
			DialogHelper.dismissSearchToast();
			if (msg.what == 1) {
				// 适配器拿的是这个静态列表本身，所以原地更新
				dingzhiList.clear();
				dingzhiList.addAll((List<Dingzhi_CourseInfo>) msg.obj);
				// A new adapter is built on every successful load and is given the list view and
				// mHandler.
				listView.setAdapter(new Dingzhi_courseAdapter(DingzhiActivity.this, listView, mHandler));
			} else {
				UIHelper.ToastMessage(DingzhiActivity.this, "加载失败，请稍后再试");
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DingzhiDetailActivity.class);
		// Relies on the row position matching the index in dingzhiList.
		intent.putExtra("id", dingzhiList.get(position).id);
		startActivity(intent);
	}
}
