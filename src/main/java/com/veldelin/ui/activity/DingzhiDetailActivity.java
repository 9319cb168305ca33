/*
 * Shows the courses of one custom plan in two tabs, all and unfinished, filtered by a category
 * chosen from a popup list. getDingzhifenlei and getDingzhicourse_info each fetch on a pool thread
 * and post to mHandler, which refills static lists that the three adapters read and then notifies
 * them. Choosing a category in the popup reloads only the courses, while a "fenleiBrocast"
 * broadcast carrying a categoryId reloads both the categories and the courses. The receiver is
 * registered in onCreate and must be unregistered in onDestroy.
 */
package com.veldelin.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gongkaow.R;
import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.adapter.DingzhifenleiAdapter;
import com.veldelin.ui.activity.adapter.Dinzhi_CourseDetailAdapter;
import com.veldelin.ui.activity.adapter.No_Dinzhi_CourseDetailAdapter;
import com.veldelin.ui.domain.Custom_courseDetailInfo;
import com.veldelin.ui.domain.Dingzhifenlei;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 一门定制课程的课程：全部与未完成两页，可按分类筛选。extra: id */
public class DingzhiDetailActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * These lists must be changed in place and then notified, never replaced, or the adapters stop
	 * seeing the data.
	 */
	public static List<Dingzhifenlei> dingzhifenleilist = new ArrayList<Dingzhifenlei>();
	public static List<Custom_courseDetailInfo> all_courseDetailList = new ArrayList<Custom_courseDetailInfo>();
	public static List<Custom_courseDetailInfo> no_courseDetailList = new ArrayList<Custom_courseDetailInfo>();
	private AppContext appContext;
	private String id;
	private ListView allList;
	private ListView noList;
	private ListView fenleiList;
	private PopupWindow popupWindow;

	/** 有子类的分类：分类列表换成它的子类，课程只留这个分类的 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String categoryId = intent.getStringExtra("categoryId");
			// The two loads run at the same time and may post back in either order.
			getDingzhifenlei(categoryId);
			getDingzhicourse_info(categoryId);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingzhi_detail);
		appContext = (AppContext) getApplication();
		id = getIntent().getStringExtra("id");
		// 适配器拿的是静态列表本身，先清掉上一门课的数据
		dingzhifenleilist.clear();
		all_courseDetailList.clear();
		no_courseDetailList.clear();
		allList = (ListView) findViewById(R.id.dingzhi_all);
		noList = (ListView) findViewById(R.id.dingzhi_no);
		allList.setAdapter(new Dinzhi_CourseDetailAdapter(this, allList, mHandler));
		noList.setAdapter(new No_Dinzhi_CourseDetailAdapter(this, noList, mHandler));
		// The category list lives in a popup built in code rather than in the layout; the true
		// flag makes the popup focusable.
		fenleiList = new ListView(this);
		fenleiList.setBackgroundColor(Color.WHITE);
		fenleiList.setAdapter(new DingzhifenleiAdapter(this));
		fenleiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				// Only the course list is reloaded here, so the popup keeps showing the same
				// categories.
				getDingzhicourse_info(dingzhifenleilist.get(position).categoryId);
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(fenleiList, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		findViewById(R.id.all_return).setOnClickListener(this);
		findViewById(R.id.dingzhi_fenlei).setOnClickListener(this);
		findViewById(R.id.dingzhi_tab_all).setOnClickListener(this);
		findViewById(R.id.dingzhi_tab_no).setOnClickListener(this);
		registerReceiver(receiver, new IntentFilter("fenleiBrocast"));
		// Initial load with no category selected.
		getDingzhifenlei("");
		getDingzhicourse_info("");
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without this call the receiver would stay
		// registered after the activity is gone.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_return:
			finish();
			break;
		case R.id.dingzhi_fenlei:
			popupWindow.showAsDropDown(v);
			break;
		case R.id.dingzhi_tab_all:
		case R.id.dingzhi_tab_no:
			// Tabs only toggle visibility, and both lists stay loaded.
			boolean all = v.getId() == R.id.dingzhi_tab_all;
			allList.setVisibility(all ? View.VISIBLE : View.GONE);
			noList.setVisibility(all ? View.GONE : View.VISIBLE);
			break;
		}
	}

	/** 1: 课程，2: 分类，3: 加载失败 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Both lists are rebuilt from one reply: every course goes into all, and those
				// under 100 also go into unfinished. With progress values 100 and 40, all gets two
				// rows and unfinished gets one.
				all_courseDetailList.clear();
				no_courseDetailList.clear();
				for (Custom_courseDetailInfo info : (List<Custom_courseDetailInfo>) msg.obj) {
					all_courseDetailList.add(info);
					if (info.studyProgress < 100) {
						no_courseDetailList.add(info);
					}
				}
				((BaseAdapter) allList.getAdapter()).notifyDataSetChanged();
				((BaseAdapter) noList.getAdapter()).notifyDataSetChanged();
				break;
			case 2:
				dingzhifenleilist.clear();
				dingzhifenleilist.addAll((List<Dingzhifenlei>) msg.obj);
				((BaseAdapter) fenleiList.getAdapter()).notifyDataSetChanged();
				break;
			case 3:
				// Both loaders use code 3, so the toast does not say which load failed.
				UIHelper.ToastMessage(DingzhiDetailActivity.this, "加载失败，请稍后再试");
				break;
			}
		}
	};

	/** 这门定制课程在一个分类（含子类）下的课程，分类为空时是全部 */
	private void getDingzhicourse_info(final String categoryId) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				try {
					JSONArray list = JsonUtil.resultList(appContext.getDingzhicourse_info(URLs.MObileURL
							+ "studyCenter.do?action=getCustomCourseDetail&id=" + id + "&categoryId=" + categoryId));
					List<Custom_courseDetailInfo> courses = new ArrayList<Custom_courseDetailInfo>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						Custom_courseDetailInfo info = new Custom_courseDetailInfo();
						info.courseId = o.getString("courseId");
						info.courseTitle = o.getString("courseTitle");
						// A non-integer studyProgress or any missing required field throws and
						// fails the whole load with code 3.
						info.studyProgress = o.getInt("studyProgress");
						info.courseType = o.getString("courseType");
						info.coursePhoto = o.optString("coursePhoto");
						courses.add(info);
					}
					mHandler.obtainMessage(1, courses).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}
			}
		});
	}

	/** 一个分类的子类，第一项是“全部” */
	private void getDingzhifenlei(final String parentId) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				try {
					JSONArray list = JsonUtil.resultList(appContext.getDingzhifenlei(URLs.MObileURL
							+ "studyCenter.do?action=getCustomCategory&id=" + id + "&parentId=" + parentId));
					List<Dingzhifenlei> categories = new ArrayList<Dingzhifenlei>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						Dingzhifenlei fenlei = new Dingzhifenlei();
						fenlei.categoryId = o.getString("categoryId");
						fenlei.categoryName = o.getString("categoryName");
						// Each record needs all three fields; one missing field throws and fails
						// the load.
						fenlei.hasChildren = o.getBoolean("hasChildren");
						categories.add(fenlei);
					}
					mHandler.obtainMessage(2, categories).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}
			}
		});
	}
}
