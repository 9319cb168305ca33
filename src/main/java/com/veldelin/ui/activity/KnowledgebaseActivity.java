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
import com.veldelin.app.AppException;
import com.veldelin.ui.activity.adapter.KnowledegebaseAdapter;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackActivity;

import org.json.JSONObject;

import java.util.List;

/**
 * 知识库：一个课程标签（isJG、tag、title）或推荐课程（type "rec"）的课程列表，行内可收藏。
 */
public class KnowledgebaseActivity extends SwipeBackActivity {

	private AppContext appContext;
	private ListView listView;
	private List<KnowledgeBaseInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledgebase);
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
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

	/**
	 * 收藏课程，与 SearchAllActivity.addcourseFavorite 相同：登录后存到服务器（会话失效时存本地），未登录存本地收藏
	 */
	public void addcourseFavorite(final KnowledgeBaseInfo knowledgeBaseInfo) {
		new Thread() {
			public void run() {
				String text;
				try {
					if (!appContext.isLogin()) {
						text = saveLocal(knowledgeBaseInfo, appContext.getLocalCollectioSizeIsFull());
					} else if (!appContext.isNetworkConnected()) {
						text = getString(R.string.network_not_connected);
					} else {
						String s = new JSONObject(appContext.addcourseFavorite(URLs.BASE_URL03
								+ "/changeFavorite.do?action=addCourseToFavourite&id=" + knowledgeBaseInfo.id))
								.getString("message");
						if (s.equalsIgnoreCase("notLogin")) {
							text = saveLocal(knowledgeBaseInfo, false);
						} else if (s.equalsIgnoreCase("courseId is not number")) {
							text = "课件不存在";
						} else {
							text = "success".equals(s) ? "收藏成功" : s;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					text = "收藏失败";
				}
				mHandler.obtainMessage(2, text).sendToTarget();
			}
		}.start();
	}

	/** 本地收藏；已满100门时只判断是否已收藏 */
	private String saveLocal(KnowledgeBaseInfo info, boolean full) throws AppException {
		if (full) {
			return appContext.saveLocalCollectionContants(info) ? getString(R.string.collection_size_full) : "您已经收藏了!";
		}
		return appContext.saveLocalCollection(info) ? "收藏成功" : "您已经收藏了!";
	}
}
