/*
 * Fragment for the course-search tab: it inflates the search layout, hides the back control,
 * titles the page and wires the search field and button. A tap on the search button hides the
 * keyboard and checks the network through AppContext. It then clears SearchAllActivity's shared
 * results and opens that activity with the typed text under "key". The static helpers hide or
 * toggle the soft keyboard, and converts reads a UTF-8 stream into a string. onPause moves focus
 * off the field and tells the host window to keep the keyboard hidden.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.FindCourseBean;
import com.veldelin.ui.util.UIHelper;
import com.gongkaow.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TabDFm extends Fragment {
	private View rootView;

	private GridView mGridView;
	private EditText searchKey;
	public static List<FindCourseBean> courseSort;
	private Resources res;
	AppContext ac;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.findcourse_home_layout, container, false);
		res = getResources();
		// Application object used only for the network check before a search.
		ac = (AppContext) getActivity().getApplication();
		
		initUI();
		return rootView;
	}

	private void initUI() {
		mGridView = (GridView) rootView
				.findViewById(R.id.find_course_gridView);
		
		((LinearLayout) rootView.findViewById(R.id.all_return)).setVisibility(View.INVISIBLE);
		searchKey = (EditText) rootView
				.findViewById(R.id.search_et_search_com);
		searchKey.setHint("请输入您想要学习的课程名称...");
		
		searchKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The keyboard is toggled only when the field is not already the input target.
				boolean isFocus = searchKey.isInputMethodTarget();
				if (!isFocus) {
					onFocusChange(true);
				}
			}
		});

		searchKey.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});

		TextView titleTV = (TextView) rootView.findViewById(R.id.all_title);
		titleTV.setText("课程搜索");
		TextView findCourse = (TextView) rootView
				.findViewById(R.id.menu_iv_search);

		findCourse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) searchKey
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchKey.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (ac.isNetworkConnected()) {
					try {
						// A failure while clearing the shared results is printed, and the search
						// goes on regardless.
						SearchAllActivity.sfinfo.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}

					String keyString = searchKey.getText().toString();
					// Only the empty string is refused; text made of spaces still starts a search.
					if (!"".equals(keyString)) {
						Intent intent = new Intent(getActivity(),
								SearchAllActivity.class);
						intent.putExtra("key", keyString);
						// The field is emptied before the search screen opens, so coming back
						// shows a blank box.
						searchKey.setText("");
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


	// 将输入流转换成字符串
	public String converts(InputStream inputStream) {
		StringBuilder sb = new StringBuilder();

		// Closing the reader also closes the caller's stream, on success and on failure alike.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(
				inputStream, "UTF-8"))) {
			// Reads to the end of the stream and keeps line breaks, so "a\nb" comes back as "a\nb".
			char[] buf = new char[4096];
			int n;
			while ((n = br.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			// A failed read gives null rather than part of the text.
			return null;
		}
		return sb.toString();
	}

	/**
	 * The activity must have a focused view, since getCurrentFocus returns null otherwise and the
	 * token lookup would throw.
	 */
	public static void hideSoftInput(Context context, Activity act) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(act.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void popSoftInput(final Context context) {
		// The keyboard toggle runs 100 ms later on a Timer thread, not right away; the thread then
		// ends.
		final Timer timer = new Timer();
		// The task cancels its own timer after one run, so the toggle happens once.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 100);
	}

	private void onFocusChange(final boolean hasFocus) {
		// The Handler binds to the calling thread's looper, here the main thread, and runs the
		// toggle 100 ms later.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) searchKey
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 100);
	}

	@Override
	public void onPause() {
		super.onPause();
		searchKey.clearFocus();
		mGridView.requestFocus();
		mGridView.setFocusable(true);
		// The hidden-keyboard mode is set on the host activity's window, so it stays in force
		// after this fragment pauses.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

}
