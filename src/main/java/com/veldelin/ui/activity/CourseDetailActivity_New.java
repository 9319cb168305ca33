/*
 * Shows one course's details and catalog and lets the user favorite, study, buy or download it.
 * onCreate reads the course and snapshot ids from the intent and loads info and catalog on a pool
 * thread. Results, errors and the study URL all return to the main thread through mHandler, whose
 * message code decides which view is updated. The info field filled by message 1 is later read by
 * addcourseFavorite, and the study and buy paths chain server replies before posting a single
 * message.
 */
package com.veldelin.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.app.AppContext;
import com.veldelin.ui.domain.CourseCatalogInfo;
import com.veldelin.ui.domain.CourseInfo;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.download.DownloadService;
import com.veldelin.ui.util.BitmapManager;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 课程详情：课程信息与目录，收藏、立即学习、立即购买。extras: course_id, snapshot_id（可无）
 */
public class CourseDetailActivity_New extends SwipeBackActivity implements View.OnClickListener {
	private AppContext appContext;
	private String courseId;
	private String snapshotId;
	/**
	 * Null until message 1 arrives; the favorite action copies its fields.
	 */
	private CourseInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detail);
		appContext = (AppContext) getApplication();
		courseId = getIntent().getStringExtra("course_id");
		snapshotId = getIntent().getStringExtra("snapshot_id");
		findViewById(R.id.all_return).setOnClickListener(this);
		findViewById(R.id.course_favorite).setOnClickListener(this);
		findViewById(R.id.course_study).setOnClickListener(this);
		findViewById(R.id.course_buy).setOnClickListener(this);
		findViewById(R.id.course_download).setOnClickListener(this);
		DialogHelper.showWaitToast(this);
		// Both requests run in order in one task; if the info request throws, the catalog is never
		// fetched and only the failure toast is posted.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				try {
					mHandler.obtainMessage(1, appContext.getCourseInfo(URLs.MObileURL
							+ "mobile.do?action=getCourseInfo&courseId=" + courseId)).sendToTarget();
					mHandler.obtainMessage(2, appContext.getCourseCatalogInfoList(URLs.MObileURL
							+ "mobile.do?action=getCourseCatalog&courseId=" + courseId)).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(3, "课程信息加载失败").sendToTarget();
				}
			}
		});
	}

	/** 1: 课程信息，2: 课程目录，3: 提示文字，4: 打开学习页面 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DialogHelper.dismissSearchToast();
				// Only cases 1 and 3 dismiss the wait toast shown in onCreate, so it stays up
				// until the info arrives or an error is shown.
				info = (CourseInfo) msg.obj;
				((TextView) findViewById(R.id.course_title)).setText(info.title);
				((TextView) findViewById(R.id.course_provider)).setText(info.organizationName + "  " + info.providerName);
				((TextView) findViewById(R.id.course_price)).setText("0".equals(info.price) ? "免费" : "￥" + info.price);
				((TextView) findViewById(R.id.course_description)).setText(info.description);
				new BitmapManager().loadBitmap(info.coursePhoto, (ImageView) findViewById(R.id.course_photo));
				// 课程加载成功后才能收藏、学习、购买
				findViewById(R.id.course_buttons).setVisibility(View.VISIBLE);
				break;
			case 2:
				List<String> titles = new ArrayList<String>();
				// A null catalog leaves the list empty instead of failing.
				if (msg.obj != null) {
					for (Object catalog : (List<?>) msg.obj) {
						titles.add(((CourseCatalogInfo) catalog).title);
					}
				}
				((ListView) findViewById(R.id.course_catalog)).setAdapter(new ArrayAdapter<String>(
						CourseDetailActivity_New.this, android.R.layout.simple_list_item_1, titles));
				break;
			case 3:
				DialogHelper.dismissSearchToast();
				UIHelper.ToastMessage(CourseDetailActivity_New.this, (String) msg.obj);
				break;
			case 4:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) msg.obj)));
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_return:
			finish();
			break;
		case R.id.course_favorite:
			addcourseFavorite();
			break;
		case R.id.course_study:
		// Both buttons share one path, and the flag picks which server action is called.
		case R.id.course_buy:
			study(v.getId() == R.id.course_buy);
			break;
		case R.id.course_download:
			DownloadService.addCourse(this, courseId);
			break;
		}
	}

	/**
	 * 立即学习：课程状态允许（免费或已购）时进入学习页面，服务器记入学习记录。立即购买：服务器回复订单状态，
	 * 未支付的订单不开通课程
	 */
	private void study(final boolean buy) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				// The action name is appended per branch; with courseId 42, a buy request ends in
				// course.do?courseId=42&action=buycourse.
				String url = URLs.BASE_URL + "course.do?courseId=" + courseId + "&action=";
				try {
					// Only the study branch adds snapshotId, and only when the intent carried one.
					JSONObject state = new JSONObject(buy ? appContext.buycourse(url + "buycourse")
							: appContext.getcourseurl(url + "getcourseurl" + (snapshotId == null ? "" : "&snapshotId=" + snapshotId)));
					// A successful study reply is not enough, because isOut must also succeed
					// before message 4 opens the returned url. Trace: getcourseurl reports success
					// true and isOut reports false, so the toast shows isOut's message.
					if (!buy && state.getBoolean("success")) {
						JSONObject out = new JSONObject(appContext.isOut(url + "isOut"));
						if (out.getBoolean("success")) {
							mHandler.obtainMessage(4, state.getString("url")).sendToTarget();
							return;
						}
						state = out;
					}
					// Reached for every buy reply and for every failed study reply; the server's
					// message field is shown as it is.
					mHandler.obtainMessage(3, state.getString("message")).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// Any network or JSON error ends here with a fixed network hint, including a
					// reply that lacks success, url or message.
					mHandler.obtainMessage(3, "网络异常，请检查网络设置").sendToTarget();
				}
			}
		});
	}

	/** 收藏，见 AppContext.collectCourse */
	private void addcourseFavorite() {
		// Maps the loaded course onto the favorite shape: the organization name becomes screenName
		// and the provider name becomes username.
		final KnowledgeBaseInfo baseInfo = new KnowledgeBaseInfo();
		baseInfo.id = info.id;
		baseInfo.title = info.title;
		baseInfo.description = info.description;
		baseInfo.screenName = info.organizationName;
		baseInfo.username = info.providerName;
		baseInfo.coursePhoto = info.coursePhoto;
		baseInfo.serviceType = info.serviceType;
		new Thread() {
			public void run() {
				// The result is posted as code 3, so it is shown as a toast in the same way as an
				// error.
				mHandler.obtainMessage(3, appContext.collectCourse(baseInfo)).sendToTarget();
			}
		}.start();
	}
}
