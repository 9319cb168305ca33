/*
 * Lists the courses for a tag, or the recommended courses, and opens CourseDetailActivity_New for
 * the one tapped. onCreate builds the request URL from intent extras and loads it on a plain
 * thread. mHandler shows the list or a network toast, and also shows the result of
 * addcourseFavorite, which posts under a separate code. The list field set by mHandler is the one
 * that item clicks read.
 */
package com.veldelin.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.adapter.KnowledegebaseAdapter;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackActivity;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackLayout;

import java.util.List;

/**
 * 知识库：一个课程标签（isJG、tag、title）或推荐课程（type "rec"）的课程列表，行内可收藏。
 */
public class KnowledgebaseActivity extends SwipeBackActivity {

	private AppContext appContext;
	private ListView listView;
	/**
	 * Null until the first successful load.
	 */
	private List<KnowledgeBaseInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledgebase);
		// Swipe-back is tracked from the left edge only.
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		appContext = (AppContext) getApplication();

		Intent intent = getIntent();
		((TextView) findViewById(R.id.all_title)).setText(intent.getStringExtra("title"));
		findViewById(R.id.all_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.knowledge_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent detail = new Intent(KnowledgebaseActivity.this, CourseDetailActivity_New.class);
				// Passes no snapshot_id, so the detail page requests the study URL without one.
				detail.putExtra("course_id", list.get(position).id);
				startActivity(detail);
			}
		});

		// 标签的课程或推荐课程
		final String url = URLs.BASE_URL01 + "mobile.do?action=knowledgeBase&"
				+ (intent.getBooleanExtra("isJG", false) ? "tag=" + intent.getStringExtra("tag")
						: "type=" + intent.getStringExtra("type"));
		DialogHelper.showWaitToast(this);
		new Thread() {
			public void run() {
				// Obtained before the request so that code 1 is always sent; if loading or parsing
				// throws, obj stays null and the handler reports a network error.
				Message msg = mHandler.obtainMessage(1);
				try {
					msg.obj = JsonUtil.parserSearchAll(appContext.getKnowledgeBase(url));
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.sendToTarget();
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 课程列表
				DialogHelper.dismissSearchToast();
				// A null obj stands for any failure, not only a lost connection.
				if (msg.obj == null) {
					UIHelper.ToastMessage(KnowledgebaseActivity.this, R.string.network_not_connected);
					break;
				}
				list = (List<KnowledgeBaseInfo>) msg.obj;
				listView.setAdapter(new KnowledegebaseAdapter(KnowledgebaseActivity.this, list));
				break;
			case 2:// 收藏结果
				UIHelper.ToastMessage(KnowledgebaseActivity.this, (String) msg.obj);
				break;
			}
		}
	};

	/** 收藏课程，见 AppContext.collectCourse */
	public void addcourseFavorite(final KnowledgeBaseInfo knowledgeBaseInfo) {
		new Thread() {
			public void run() {
				mHandler.obtainMessage(2, appContext.collectCourse(knowledgeBaseInfo)).sendToTarget();
			}
		}.start();
	}
}
