/*
 * Runs a course search screen with a search box that opens SearchAllActivity for the typed key,
 * above a grid of course tags that each open KnowledgebaseActivity. onCreateView inflates the
 * layout, takes the AppContext, wires the title bar in initUI and then calls loadTagList.
 * loadTagList fetches the tags on a worker thread and hands them as message 1 to a main-thread
 * Handler, which fills tagList and attaches the adapter and click handling. onPause moves focus
 * off the search box and hides the soft keyboard. The static helpers hide or toggle the keyboard,
 * and converts reads a stream into a String.
 */
package com.veldelin.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.app.entity.FindCourseBean;
import com.veldelin.app.entity.FindCourseTag;
import com.veldelin.ui.activity.KnowledgebaseActivity;
import com.veldelin.ui.activity.SearchAllActivity;
import com.veldelin.ui.activity.adapter.FindCourseHomeAdapter;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.UIUtils;
import com.gongkaow.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment_Search extends Fragment {

	private View rootView;
	/**
	 * Set in onCreateView; the search button uses it for the network check and the worker thread
	 * uses it to fetch tags.
	 */
	AppContext ac;

	private GridView mGridView;
	/**
	 * Filled only on the main thread by the Handler; the adapter gets this same list, so a grid
	 * position indexes straight into it.
	 */
	private List<FindCourseTag> tagList = new ArrayList<FindCourseTag>();

	private EditText searchKey;
	public static List<FindCourseBean> courseSort;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.findcourse_home_layout, container,
				false);
		// On KitKat and later the root is padded down by the status bar height so the title bar
		// starts below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			rootView.setPadding(0, UIUtils.getStatusBarHeight(getActivity()), 0, 0);
		}
		ac = (AppContext) this.getActivity().getApplication();
		// initUI must come first, because the Handler in loadTagList sets the adapter on the
		// mGridView found there.
		initUI();
		loadTagList();
		return rootView;
	}

	// 页面标题栏 按钮初始化
	private void initUI() {
		// 初始化课程列表
		mGridView = (GridView) rootView.findViewById(R.id.find_course_gridView);

		LinearLayout mLayoutreturn = (LinearLayout) rootView
				.findViewById(R.id.all_return);
		// INVISIBLE rather than GONE, so the back control still takes its space in the title bar.
		mLayoutreturn.setVisibility(View.INVISIBLE);
		// 标题EditText初始化
		searchKey = (EditText) rootView.findViewById(R.id.search_et_search_com);
		this.searchKey.setHint("请输入您想要学习的课程名称...");
		searchKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap toggles the keyboard, after a 100 ms delay, only while the box is not yet
				// the input method target.
				boolean isFocus = searchKey.isInputMethodTarget();
				if (!isFocus)
					onFocusChange(true);
			}

		});
		searchKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, final boolean isFocus) {
			}
		});

		// 初始化课程标题
		TextView mTexttitle = (TextView) rootView
				.findViewById(R.id.all_title);
		mTexttitle.setText("课程搜索");

		// 初始化搜索按钮
		TextView searchBtn = (TextView) rootView
				.findViewById(R.id.menu_iv_search);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before any check, so it closes whether or not a search
				// starts.
				InputMethodManager imm = (InputMethodManager) searchKey
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchKey.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Without a network only a toast is shown and nothing is cleared or started.
				if (ac.isNetworkConnected()) {
					try {
						// The results held by SearchAllActivity are cleared before each new
						// search; any exception is printed and the search goes on.
						SearchAllActivity.sfinfo.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
					String skey = searchKey.getText().toString();
					// Only exactly empty text is refused, so a key of " " is still sent as the
					// "key" extra.
					if (!"".equals(skey)) {
						Intent intent = new Intent(getActivity(),
								SearchAllActivity.class);
						intent.putExtra("key", skey);
						SearchAllActivity.isFromHomePage = false;
						startActivity(intent);
					} else {
						UIHelper.ToastMessage(getActivity(), "搜索内容不能为空");
					}
				} else {
					UIHelper.ToastMessage(getActivity(),
							R.string.network_not_connected);
				}

			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void loadTagList() {
		// Built on the thread that calls loadTagList, which is the main thread from onCreateView,
		// so handleMessage may touch views.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					tagList.clear();
					tagList.addAll((List<FindCourseTag>) msg.obj);
					final FindCourseHomeAdapter adapter = new FindCourseHomeAdapter(
							getActivity(), tagList);
					mGridView.setAdapter(adapter);
					// The click listener is attached again on every message 1, replacing the
					// previous one.
					mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							for (int i = 0; i < tagList.size(); i++)
								System.out.println("#333--------------"
										+ tagList.get(i).toString());
							// The tag id is turned into a String with + "" and sent with isJG true
							// and the tag name as the title.
							Intent intent = new Intent(getActivity(),KnowledgebaseActivity.class);
							intent.putExtra("isJG", true);
							intent.putExtra("tag",tagList.get(position).getCategoryId()+ "");
							intent.putExtra("title",tagList.get(position).getCategoryName());
							startActivity(intent);
							}
					});

					break;
				}
			}
		};

		// The fetch runs off the main thread; on AppException only a stack trace is printed and no
		// message is sent, so the grid stays empty.
		new Thread() {
			public void run() {
				try {
					List<FindCourseTag> list = ac.getTagList();
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.obj = list;
					mHandler.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/***
	 * 将InputStream 转换为字符串
	 * 
	 * @param inputStream
	 * @return
	 */
	public String converts(final InputStream inputStream) {
		// Decodes as UTF-8 in 4096-char chunks; try-with-resources closes the reader, and through
		// it the stream, on both paths.
		final StringBuilder sb = new StringBuilder();
		try (final BufferedReader br = new BufferedReader(
				new InputStreamReader(inputStream, "UTF-8"))) {
			// 读到流末尾，换行原样保留
			final char[] buf = new char[4096];
			int n;
			while ((n = br.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
		} catch (final IOException e) {
			// A failed read gives null rather than part of the text.
			return null;
		}
		return sb.toString();
	}

	/**
	 * Uses the window token of the activity's focused view; the context only supplies the input
	 * method service.
	 */
	public static void hideSoftInput(Context context, Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void popSoftInput(final Context context) {
		// Fires once after 100 ms on the Timer's own thread, which then ends. toggleSoftInput shows
		// the keyboard if it is hidden and hides it if it is shown.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 100);
	}

	/**
	 * Posts to the calling thread's looper and, 100 ms later, toggles the soft keyboard with the
	 * same call for either value of isFocus.
	 */
	private void onFocusChange(final boolean isFocus) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) searchKey
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (isFocus)
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				else
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Focus goes to the grid so the search box no longer holds it, and the window mode hides
		// the keyboard for the whole activity, not just this fragment.
		searchKey.clearFocus();
		mGridView.requestFocus();
		mGridView.setFocusable(true);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}
}
