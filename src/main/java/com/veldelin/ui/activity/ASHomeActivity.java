/*
 * Loads a school page on a pool thread. The popular-course ids and the popular courses come from
 * one address, and the course list comes from a second. The thread then signals the main-thread
 * handler with 1 on success or -1 on any failure. The handler binds a grid and a list to the
 * loaded data, and a tap in either opens the course detail screen with the tapped id. Back, from
 * the button or the system key, returns to MainActivity. buildJson and sendjson are separate
 * helpers for the download endpoint.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.gongkaow.R;
import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.app.entity.MyshoolBean;
import com.veldelin.ui.activity.adapter.MyShooLlistAdapter;
import com.veldelin.ui.activity.adapter.MyShoolPopularotyAdapter;
import com.veldelin.ui.domain.Newschoolinfo;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校主页：人气课程和课程列表，点开课程；返回时回到首页
 */
public class ASHomeActivity extends Activity {

	/**
	 * These fields are written on the pool thread and read only after message 1, so on success the
	 * handler finds them set.
	 */
	private List<String> ids;
	private MyshoolBean school;
	private Newschoolinfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ashome);
		findViewById(R.id.school_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		final AppContext appContext = (AppContext) getApplication();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				// The three requests run in order, and the first failure skips the rest and sends
				// -1, so no view is built from partial data.
				try {
					// 人气课程和它们的id来自同一个地址
					String url = URLs.BASE_URL + "school.do?action=getMySchool";
					ids = appContext.getMySchoolListID(url);
					school = appContext.getMySchool(url);
					info = appContext.getMySchoolListInfo(URLs.BASE_URL + "school.do?action=getCourseList");
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				UIHelper.ToastMessage(ASHomeActivity.this, R.string.network_not_connected);
				return;
			}
			GridView grid = (GridView) findViewById(R.id.school_grid);
			grid.setAdapter(new MyShoolPopularotyAdapter(ASHomeActivity.this, school));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The grid position indexes ids directly, so ids must list the popular courses
					// in the adapter's order.
					openCourse(ids.get(position));
				}
			});
			ListView list = (ListView) findViewById(R.id.school_list);
			list.setAdapter(new MyShooLlistAdapter(ASHomeActivity.this, list, info.list));
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openCourse(info.list.get(position).id);
				}
			});
		}
	};

	private void openCourse(String courseId) {
		Intent intent = new Intent(this, CourseDetailActivity_New.class);
		intent.putExtra("course_id", courseId);
		startActivity(intent);
	}

	/** 回到主窗口的首页 */
	@Override
	public void onBackPressed() {
		// The static flag tells MainActivity the user came from here. CLEAR_TOP with SINGLE_TOP
		// reuses the existing MainActivity and closes the activities above it instead of stacking
		// a new one.
		MainActivity.isfromschool = true;
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	/** 已用的离线授权：{"list":[{"courseContentId":课程id,"useTimes":已用次数}]} */
	public String buildJson(Cursor cursor) throws JSONException {
		JSONArray list = new JSONArray();
		// Each row gives column 8 as the course id and column 13 as the use count. The cursor is
		// read from its current position to the end and then closed, and an empty cursor gives
		// {"list":[]}.
		while (cursor.moveToNext()) {
			list.put(new JSONObject().put("courseContentId", cursor.getString(8)).put("useTimes", cursor.getInt(13)));
		}
		cursor.close();
		return new JSONObject().put("list", list).toString();
	}

	/** 提交已用的授权，返回服务器的回答（deductOperList），出错时为空串 */
	public String sendjson(String json, String cookie) {
		try {
			// Uses the cookie the caller passes rather than the stored one, and sends the JSON
			// text unchanged.
			return ApiClient.http_post(URLs.BASE_URL + "download.do?action=deductOper", cookie,
					"application/json;charset=UTF-8", json);
		} catch (AppException e) {
			e.printStackTrace();
			return "";
		}
	}
}
