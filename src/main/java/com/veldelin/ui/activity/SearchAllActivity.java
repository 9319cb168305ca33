/*
 * Searches courses on a remote server and shows them as a paged list that fetches the next page
 * when scrolled to the end. Tapping a row opens a course detail screen, and a favourite action
 * saves a course on the server or locally. onCreate reads the intent, builds the views and starts
 * a first search. searchCourse hands searchorg to a pool thread, which fetches and parses one page
 * and posts codes and result lists to mHandler. The handler runs on the main thread, appends each
 * list to the static sfinfo list behind the adapter, and drives the footer and toasts.
 */
package com.veldelin.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.app.entity.Constants;
import com.veldelin.ui.activity.adapter.SearchAllAdapter;
import com.veldelin.ui.domain.Collect;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.UIUtils;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.widget.LoadingDialog;
import com.veldelin.ui.widget.SingleLayoutListView;
import com.veldelin.ui.widget.swipebacklayout.PreferenceUtils;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackLayout;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackActivity;
import com.gongkaow.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the search button itself through onClick; background threads reach the views only by
 * posting to mHandler.
 */
public class SearchAllActivity extends SwipeBackActivity implements View.OnClickListener, Constants {

	private static final String TAG = "SearchAllActivity";
	/**
	 * Message code that searchorg posts with a page of results and that the handler treats as list
	 * data.
	 */
	private static final int INIT_DATA_TYPE = 1;
	public static boolean enclick = true;
	/**
	 * True while searchorg runs on a worker thread; onClick ignores taps on the search button
	 * until it is cleared again.
	 */
	private static boolean isSearch = false;
	/**
	 * When true, searches skip the non-empty key check and the footer message; onClick sets it to
	 * false once the user searches typed text.
	 */
	public static boolean isFromHomePage = false;
	private TextView mSearchBtn;
	private EditText mSearchEdt;
	/**
	 * Backs the adapter; each result page is appended here, a new search clears it, and item
	 * clicks read it by position.
	 */
	public static List<KnowledgeBaseInfo> sfinfo = new ArrayList<KnowledgeBaseInfo>();
	private SearchAllAdapter searchAdapter;
	private Intent frontIntent;
	private AppContext appContext;
	private SingleLayoutListView listView;
	LoadingDialog mDialog;
	int curFirstStep = -1;
	int curSecondStep = -1;
	/**
	 * Sent as curPage; raised by one before each load-more request and reset to 1 by a new search
	 * or an empty result.
	 */
	public int page = 1;
	/**
	 * Sent as the ti parameter of every search; nothing in this class changes it.
	 */
	private String ti = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = getLayoutInflater().inflate(R.layout.search_all_layout, null);
		// On KitKat and later, the top padding equals the status bar height so the layout begins
		// below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View mainLayout = contentView.findViewById(R.id.mainLayout);
			mainLayout.setPadding(0, UIUtils.getStatusBarHeight(this), 0, 0);
		}
		setContentView(contentView);

		// Allows swipe-to-close from the left edge only and stores tracking mode 1 under the
		// preference key.
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		PreferenceUtils.setPrefInt(getApplicationContext(), "key_tracking_mode", 1);

		// initData must come first because initUI reads frontIntent and the listeners it installs
		// read appContext.
		initData();
		initUI();

		firstSearch();
	}

	/**
	 * Shows the wait toast, which the handler dismisses on codes 1, -3 or 1048578; in home page
	 * mode a single space is sent as the key, and URLEncoder turns it into a plus sign.
	 */
	public void firstSearch() {
		DialogHelper.showWaitToast(SearchAllActivity.this);
		if (isFromHomePage) {
			searchCourse(" ", ti, INIT_DATA_TYPE);
		} else {
			searchCourse(getEdtText(), ti, INIT_DATA_TYPE);
		}
	}

	/**
	 * Reads the stream to its end, line breaks included, and closes it. A failed read gives null
	 * rather than part of the text.
	 */
	public String converts(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
			// Reads fixed 4096-char blocks rather than lines, so the line breaks of the stream
			// stay in the text.
			char[] buf = new char[4096];
			int n;
			while ((n = br.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			return null;
		}
		return sb.toString();
	}

	private void initData() {
		appContext = (AppContext) getApplication();
		frontIntent = getIntent();
	}

	private void initUI() {
		// Uses the title extra when present, otherwise a fixed default title; the search field is
		// prefilled from the key extra.
		String title = frontIntent.getStringExtra("title");
		if (title != null) {
			((TextView) findViewById(R.id.all_title)).setText(title);
		} else {
			((TextView) findViewById(R.id.all_title)).setText("找课程");
		}
		((LinearLayout) findViewById(R.id.all_return)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mSearchEdt = (EditText) findViewById(R.id.search_et_search_com);
		mSearchEdt.setHint("请输入您想要学习的课程名称...");
		mSearchEdt.setText(frontIntent.getStringExtra("key"));
		mSearchBtn = (TextView) findViewById(R.id.menu_iv_search);
		listView = (SingleLayoutListView) findViewById(R.id.findall_list);
		listView.setAutoLoadMore(true);
		mSearchBtn.setOnClickListener(this);

		listView.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// page is raised before the task is queued, so the request asks for the next page;
				// for example, after page 1 is shown, the next scroll requests curPage 2.
				if (appContext.isNetworkConnected()) {
					page++;
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						public void run() {
							if (isFromHomePage) {
								// An empty key is accepted here because home page mode bypasses
								// the key check in searchCourse.
								searchCourse("", ti, INIT_DATA_TYPE);
							} else {
								searchCourse(getEdtText(), ti, INIT_DATA_TYPE);
							}
						}
					});
				} else {
					// Offline, code 1048577 ends the load-more state and shows the network toast
					// instead of requesting.
					Message msg = new Message();
					msg.what = 1048577;
					mHandler.sendMessage(msg);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (appContext.isNetworkConnected()) {
						Intent intent = new Intent(SearchAllActivity.this, CourseDetailActivity_New.class);
						// The list position is one above the sfinfo index, so position 1 opens
						// sfinfo.get(0); the id goes out as a string extra, and any exception,
						// such as an index out of range, is only printed.
						intent.putExtra("course_id", String.valueOf(sfinfo.get(position - 1).id));
						startActivity(intent);
					} else {
						UIHelper.ToastMessage(SearchAllActivity.this, R.string.network_not_connected);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch the views; every worker thread reports through it.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// only search results carry a list; other messages may carry text
			if (msg.obj instanceof Collection) {
				// The list is appended before the switch, so case 1 already sees the new size when
				// it checks for an empty result.
				sfinfo.addAll((Collection<? extends KnowledgeBaseInfo>) msg.obj);
			}
			switch (msg.what) {
			case INIT_DATA_TYPE:// 初次加载列表数据
				DialogHelper.dismissSearchToast();
				// Still empty after the append means this search found nothing, or the request
				// failed and sent no list; the toast depends on whether the network is up.
				if(sfinfo.size()==0){
					if(appContext.isNetworkConnected()){
						UIHelper.ToastMessage(SearchAllActivity.this, "没有搜索到任何内容！");
						page = 1;
						sfinfo.clear();
						if (searchAdapter != null) {
							searchAdapter.notifyDataSetChanged();
						}
					}else{
						UIHelper.ToastMessage(SearchAllActivity.this, R.string.network_not_connected);
					}
				}
				// While load-more is on and an adapter exists, the new rows are only refreshed;
				// otherwise, as on the first result, a new adapter is built over sfinfo.
				if (listView.isCanLoadMore() && searchAdapter != null) {
					searchAdapter.notifyDataSetChanged();
					listView.onLoadMoreComplete();
				} else {
					try {
						searchAdapter = new SearchAllAdapter(SearchAllActivity.this, listView, sfinfo, mHandler);
						listView.setAdapter(searchAdapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case -2:// 网络未连接
				UIHelper.ToastMessage(SearchAllActivity.this, R.string.network_not_connected);
				break;
			// Posted by searchCourse before a typed-key search, so the footer can trigger further
			// pages.
			case 21:// 开始加载数据时显示Footer
				listView.setCanLoadMore(true);
				break;
			// Posted just before a page of fewer than 10 results; for example, 7 results first
			// remove the footer, then case 1 appends the 7 rows.
			case 22:// 当返回数据不足10条时，取消footer的加载图片
				listView.removeFooter();
				break;
			// Posted for an empty page or a JSON parse error; with no rows at all the search
			// resets to page 1, otherwise the user is told that no more rows exist, and load-more
			// stops in both cases.
			case -3:// 没有返回数据时，停止加载更多并取消footer
				DialogHelper.dismissSearchToast();
				if (sfinfo.size() == 0) {
					UIHelper.ToastMessage(SearchAllActivity.this, R.string.search_result_null);
					page = 1;
					sfinfo.clear();
					if (searchAdapter != null) {
						searchAdapter.notifyDataSetChanged();
					}
				} else {
					UIHelper.ToastMessage(SearchAllActivity.this, R.string.load_more_isnull);
				}
				listView.onLoadMoreComplete();
				listView.setCanLoadMore(false);
				listView.removeFooter();
				break;
			case 102:// 收藏成功
				// The favourite thread sends its own Collect with 102 or 103.
				String message = ((Collect) msg.obj).getMessage();
				if ("success".equals(message)) {
					UIHelper.ToastMessage(SearchAllActivity.this, "收藏成功");
				} else {
					UIHelper.ToastMessage(SearchAllActivity.this, message);
				}
				break;
			case 103:// 收藏失败
				UIHelper.ToastMessage(SearchAllActivity.this, ((Collect) msg.obj).getMessage());
				break;
			// Sent by the offline load-more path; completing the load stops the footer's loading
			// state.
			case 1048577:
				listView.onLoadMoreComplete();
				UIHelper.ToastMessage(SearchAllActivity.this, R.string.network_not_connected);
				break;
			// Carries a ready text in msg.obj, sent for an empty search key and by the guest
			// favourite path when the local collection is full.
			case 1048578:
				DialogHelper.dismissSearchToast();
				UIHelper.ToastMessage(SearchAllActivity.this, msg.obj.toString());
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_iv_search:
			// The list and page are reset before the key is checked, so tapping with an empty
			// field still clears the shown results.
			if (!isSearch) {
				page = 1;
				sfinfo.clear();
				if (searchAdapter != null) {
					searchAdapter.notifyDataSetChanged();
				}
				if (getEdtText() != null && !"".equals(getEdtText())) {
					isFromHomePage = false;
					listView.setCanLoadMore(true);
					searchCourse(getEdtText(), ti, INIT_DATA_TYPE);
				} else {
					UIHelper.ToastMessage(this, "搜索内容不能为空");
				}
			}
			break;
		default:
			break;
		}
	}

	private String getEdtText() {
		return mSearchEdt.getText().toString();
	}

	/**
	 * 搜索课程
	 * 
	 * 
	 * @param searchKey
	 * @param type
	 */
	private void searchCourse(final String searchKey, final String ti, final int type) {
		// Home page mode queues the search at once; otherwise a non-empty key is needed and code
		// 21 enables the footer first.
		if (isFromHomePage) {
			ThreadPoolUtil.getInstance().execute(new Runnable() {
				public void run() {
					searchorg(searchKey, ti, type);
				}
			});
		} else {
			if (searchKey != null && !"".equals(searchKey)) {
				mHandler.sendEmptyMessage(21);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					public void run() {
						searchorg(searchKey, ti, type);
					}
				});
			} else {
				// load more calls this on a pool thread, so the toast goes through mHandler
				mHandler.obtainMessage(1048578, "搜索内容不能为空").sendToTarget();
			}
		}
	}

	/*
	 * 根据key搜索课程
	 */
	public void searchorg(String key, String ti, int type) {
		// Runs on a worker thread and blocks on the HTTP call; isSearch stays true until the
		// result message is posted.
		isSearch = true;
		String url = URLs.BASE_URL01 + "mobile.do?action=searchCourse";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", URLEncoder.encode(key));
		params.put("ti", ti);
		params.put("curPage", page);
		params.put("organizationId", "7026");
		// The isFree extra from the starting intent limits the search with type=free.
		boolean isFree = frontIntent.getBooleanExtra("isFree", false);
		if(isFree){
			params.put("type", "free");
		}
		// URLs._MakeURL joins the base URL and the parameter map into the request URL.
		url = URLs._MakeURL(url, params);
		Log.i(TAG, url);
		List<KnowledgeBaseInfo> m_SearchInfos = null;
		Message msg = null;
		AppContext appContext = (AppContext) getApplication();
		try {
			String result=ApiClient.http_get(appContext, url);
			m_SearchInfos = JsonUtil.parserSearchAll(result);
			msg = new Message();

			// Zero results post -3; fewer than 10 post 22 and then the list; a full page posts
			// only the list, so load-more stays active.
			if (m_SearchInfos.size() == 0) {
				msg = new Message();
				msg.what = -3;
				mHandler.sendMessage(msg);
			} else if (m_SearchInfos.size() < 10) {
				mHandler.sendEmptyMessage(22);
				msg.obj = m_SearchInfos;
				msg.what = type;
				mHandler.sendMessage(msg);// 取得数据，
			} else {
				msg.obj = m_SearchInfos;
				msg.what = type;
				mHandler.sendMessage(msg);// 取得数据，
			}

		} catch (Exception e) {
			// A JSON error counts as no data and posts -3; any other failure posts the type code
			// with no list, so case 1 shows either the no-result or the network toast if sfinfo is
			// still empty.
			if (e instanceof JSONException) {
				msg = new Message();
				msg.what = -3;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			} else {
				msg = new Message();
				msg.what = type;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}

		}
		isSearch = false;
	}

	/**
	 * 添加课件fav
	 * 
	 * @param knowledgeBaseInfo
	 */
	public void addcourseFavorite(final KnowledgeBaseInfo knowledgeBaseInfo) {
		// Runs on a new thread and reports to mHandler with a Collect: 102 for success, 103 for
		// failure or already saved, -2 when offline while logged in.
		new Thread() {
			public void run() {
				final Collect collect = new Collect();
				if (appContext.isLogin()) {
					if (appContext.isNetworkConnected()) {
						String url = URLs.BASE_URL03 + "/changeFavorite.do?action=addCourseToFavourite&id="
								+ knowledgeBaseInfo.id;
						try {
							Message msg = null;
							String message;
							String result = appContext.addcourseFavorite(url);
							message = new JSONObject(result).getString("message");
							// A notLogin reply from the server falls back to saving the course in
							// the local collection, as for a guest.
							if (message.equalsIgnoreCase("notLogin")) {
								try {
									msg = new Message();
									boolean flag = appContext.saveLocalCollection(knowledgeBaseInfo);
									if (flag) {
										msg.what = 102;
										collect.setMessage("收藏成功");
									} else {
										msg.what = 103;
										collect.setMessage("您已经收藏了!");
									}
									msg.obj = collect;
									mHandler.sendMessage(msg);
								} catch (AppException e) {
									e.printStackTrace();
									msg = new Message();
									msg.what = 103;
									collect.setMessage("收藏失败");
									msg.obj = collect;
									mHandler.sendMessage(msg);
								}
							} else if (message.equalsIgnoreCase("courseId is not number")) {
								msg = new Message();
								msg.what = 103;
								JSONObject jso = new JSONObject(result);
								collect.setMessage(jso.getString("message"));
								collect.setMessage("课件不存在");
								msg.obj = collect;
								mHandler.sendMessage(msg);
							} else {
								// Any other reply passes the server message and success flag
								// through as 102; the handler shows a fixed success text only when
								// the message is exactly success.
								if (result != null && !"".equals(result)) {
									JSONObject jso = new JSONObject(result);
									collect.setMessage(jso.getString("message"));
									collect.setSuccess(jso.getBoolean("success"));
									msg = new Message();
									msg.what = 102;
									msg.obj = collect;
									mHandler.sendMessage(msg);
								} else {
									msg = new Message();
									collect.setMessage("收藏失败");
									msg.what = 103;
									msg.obj = collect;
									mHandler.sendMessage(msg);

								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							collect.setMessage("收藏失败");
							msg.what = 103;
							msg.obj = collect;
							mHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = -2;
						mHandler.sendMessage(msg);
					}
				} else {
					// When getLocalCollectioSizeIsFull returns true, the course goes through
					// saveLocalCollectionContants instead, and the outcome is sent as text with
					// code 1048578 instead of a Collect.
					if (appContext.getLocalCollectioSizeIsFull()) {
						Message msg = new Message();
						msg.what = 1048578;
						try {
							boolean flag = appContext.saveLocalCollectionContants(knowledgeBaseInfo);
							if (flag) {
								msg.obj = getResources().getString(R.string.collection_size_full);
							} else {
								msg.obj = "您已经收藏了!";
							}
						} catch (AppException e) {
							e.printStackTrace();
							msg.obj = "收藏失败";
						}
						mHandler.sendMessage(msg);
					} else {
						try {
							Message msg = new Message();
							boolean flag = appContext.saveLocalCollection(knowledgeBaseInfo);
							if (flag) {
								msg.what = 102;
								collect.setMessage("收藏成功");
							} else {
								msg.what = 103;
								collect.setMessage("您已经收藏了!");
							}
							msg.obj = collect;
							mHandler.sendMessage(msg);
						} catch (AppException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 103;
							collect.setMessage("收藏失败");
							msg.obj = collect;
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Reports the page resume to the MobclickAgent analytics library; onPause reports the matching
	 * pause.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
