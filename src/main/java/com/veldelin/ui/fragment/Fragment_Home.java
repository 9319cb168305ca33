/*
 * Builds the home screen: a list whose header holds an auto-rotating banner pager, page dots and
 * four shortcut tiles, filled by two chained background downloads. initRecommandCourseData fetches
 * the banners on a worker thread and binds them through onBindData. It then posts message 2, so
 * initCourseData fetches the course list and installs the header and AsHomeAdapter; the course
 * request waits for the banner response because it reuses that response's recommandList. Any fetch
 * failure posts message 3, which shows a tap-to-retry error view. A single-thread scheduler posts
 * message 1 every three seconds to advance the pager.
 */
package com.veldelin.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.Course;
import com.veldelin.app.entity.CourseList;
import com.veldelin.app.entity.IndexBanner;
import com.veldelin.app.entity.IndexBannerList;
import com.veldelin.ui.activity.CourseDetailActivity_New;
import com.veldelin.ui.activity.KnowledgebaseActivity;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.activity.SearchAllActivity;
import com.veldelin.ui.activity.StudyRecordActivity;
import com.veldelin.ui.activity.adapter.AsHomeAdapter;
import com.veldelin.ui.util.BitmapManager;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;
import com.gongkaow.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

//课程体系
@SuppressLint("HandlerLeak")
public class Fragment_Home extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private ViewPager home_viewpager;

	private ListView home_mylistview;// 主界面上的listview
	private ViewGroup mViewGroup;
	// 顶部视图
	private View rootheader;
	private View rootView;
	// 顶部视图的四个控件
	private RelativeLayout rl_my_course;
	private RelativeLayout rl_free_course;
	private RelativeLayout rl_class_classroom;
	private RelativeLayout rl_study_history;
	private LinearLayout layouttitle;

	/**
	 * Last banner response; the banner handler checks its list before binding.
	 */
	private IndexBannerList parseRecommendCourse;
	private LinearLayout home_loadview;
	/**
	 * Set by initBannerData; banner clicks read linkurl from it by pager position, index-aligned
	 * with titles.
	 */
	List<IndexBanner> mBanners;// 课程列表(顶部)
	private Context mContext;
	private AppContext appContext;
	AsHomeAdapter asHAdapter;
	/**
	 * Written on the banner worker thread before message 2 is posted, then attached to the
	 * CourseList in initCourseData.
	 */
	private List<Course> recommandList;
	/**
	 * One view per banner; its length is the page count and the modulus in ScrollTask.
	 * initRecommandCourseData calls onBindData only with a non-empty list, so that modulus is not
	 * zero there.
	 */
	private ImageView[] mImageViews;
	/**
	 * Page indicators, one per banner; exactly one shows the focused drawable.
	 */
	private ImageView[] dots;

	/**
	 * Banner type by position; the click listener acts on "course", "activity" and "def".
	 */
	private String[] titles;
	private ScheduledExecutorService scheduledExecutorService;
	int flag = 0;
	int scrolledX = 0;
	int scrolledY = 0;
	int position = 0;

	/**
	 * Written by ScrollTask on the scheduler thread and by onPageSelected on the main thread, so a
	 * manual swipe moves the rotation's starting point.
	 */
	private int currentItem;

	/**
	 * Main-thread dispatcher: 1 applies the step computed by ScrollTask, 2 starts the course
	 * download after banners arrived, 3 replaces the list with the network error view.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				home_viewpager.setCurrentItem(currentItem);
				home_viewpager.setOffscreenPageLimit(5);
				break;
			case 2:
				initCourseData();
				break;
			case 3:
				DialogHelper.dismissSearchToast();
				home_loadview.setVisibility(View.VISIBLE);
				// Tapping the error view retries from the banner request, which chains into the
				// course request again.
				home_loadview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initRecommandCourseData();
					}
				});
				rootView.findViewById(R.id.as_home_lsitview_parentlayout)
						.setVisibility(View.GONE);

				((TextView) rootView.findViewById(R.id.network_error_msg))
						.setText(Html
								.fromHtml("网络连接失败,试试下载课程,没网也能看免费课程哦!"));
				break;
			}
		};
	};

	/**
	 * The header is inflated here but is only added to the list in initCourseData, after course
	 * data loads.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		appContext = (AppContext) getActivity().getApplication();
		rootView = inflater.inflate(R.layout.home_fragment, container, false);
		home_mylistview = (ListView) rootView.findViewById(R.id.aaaaaaaaaa);
		home_mylistview.setSelection(scrolledX);
		rootheader = inflater.inflate(R.layout.home_header, container, false);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		System.out.println("screenWidth" + screenWidth);
		home_viewpager = (ViewPager) rootheader.findViewById(R.id.home_viewpager);

		// Full screen width at a 2:1 aspect; a 1080-pixel-wide screen gives 1080 by 540.
		android.view.ViewGroup.LayoutParams params = home_viewpager.getLayoutParams();
		params.width = screenWidth;
		params.height = screenWidth / 2;
		home_viewpager.setLayoutParams(params);

		mViewGroup = (ViewGroup) rootheader.findViewById(R.id.viewGroup);
		home_loadview = (LinearLayout) rootView.findViewById(R.id.home_loadview);
		rl_my_course = (RelativeLayout) rootheader.findViewById(R.id.rl_my_course);
		rl_free_course = (RelativeLayout) rootheader.findViewById(R.id.rl_free_course);
		rl_class_classroom = (RelativeLayout) rootheader.findViewById(R.id.rl_class_classroom);
		rl_study_history = (RelativeLayout) rootheader.findViewById(R.id.rl_study_history);
		layouttitle = (LinearLayout) rootheader.findViewById(R.id.layouttitle);
		layouttop(layouttitle);
		rl_my_course.setOnClickListener(this);
		rl_free_course.setOnClickListener(this);
		rl_class_classroom.setOnClickListener(this);
		rl_study_history.setOnClickListener(this);
		layouttitle.setOnClickListener(this);
		// Offline, no request is made; the same error view as message 3 appears and a tap on it
		// starts the first load.
		if (!appContext.isNetworkConnected()) {
			home_loadview.setVisibility(View.VISIBLE);
			home_loadview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					initRecommandCourseData();
				}
			});
			rootView.findViewById(R.id.as_home_lsitview_parentlayout).setVisibility(View.GONE);

			((TextView) rootView.findViewById(R.id.network_error_msg))
					.setText(Html.fromHtml("网络连接失败,试试下载课程,没网也能看免费课程哦!"));
		} else {
			initRecommandCourseData();
		}
		return rootView;

	}

	/** 设置课程首页顶部title离屏幕边缘y轴距离 */
	private void layouttop(LinearLayout layout) {
		// The margin is a raw pixel value, not scaled for screen density.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
				.getLayoutParams();
		params.topMargin = 15;
		layout.setLayoutParams(params);

	}

	@Override
	public void onClick(View v) {
		// The title layout is registered as a listener but has no case here, so taps on it do
		// nothing.
		switch (v.getId()) {
		// 我的在学课程，点击跳转到web界面
		case R.id.rl_my_course:
			if (appContext.isNetworkConnected()) {
				// ACTION_VIEW hands the page to whatever app handles web links instead of showing
				// it inside this app.
				Intent intentSchedule = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.courses.example/page.do?oid=7026&subject=1"));
				startActivity(intentSchedule);
			} else {
				Toast.makeText(getActivity(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.rl_free_course:
			if (appContext.isNetworkConnected()) {
				try {
					// Clears the search activity's static results before opening it; an exception
					// is only logged, so navigation still proceeds.
					SearchAllActivity.sfinfo.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 点击免费课程界面跳转
				// 进入到搜索课程界面
				Intent intent = new Intent(getActivity(),
						SearchAllActivity.class);
				intent.putExtra("key", " ");
				intent.putExtra("isFree", true);
				intent.putExtra("title", "免费课程");
				// The static flag is set before startActivity, so it is already in place when the
				// search activity starts.
				SearchAllActivity.isFromHomePage = true;
				startActivity(intent);
			} else {
				// 提示网络不正常
				UIHelper.ToastMessage(getActivity(), R.string.network_not_connected);
			}
			break;

		case R.id.rl_class_classroom:
			if (appContext.isNetworkConnected()) {
				Intent intentLive = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.courses.example/page.do?oid=7026&subject=3"));
				startActivity(intentLive);
			} else {
				Toast.makeText(getActivity(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.rl_study_history:
			if (appContext.isNetworkConnected()) {
				// Study records need a login; otherwise the login screen starts for a result with
				// request code 10001.
				if (appContext.isLogin()) {
					startActivity(new Intent(getActivity(),
							StudyRecordActivity.class));
				} else {
					startActivityForResult(new Intent(getActivity(),
							LoginActivity.class), 10001);
				}
			} else {
				Toast.makeText(getActivity(), "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Creates one center-cropped ImageView per banner and passes each trimmed photo URL to
	 * BitmapManager. It also fills titles with each banner's type, so titles, mBanners and the
	 * returned list line up by index.
	 */
	private ArrayList<ImageView> initBannerData(List<IndexBanner> banners) {
		mBanners = banners;
		BitmapManager mBitmapManager = new BitmapManager();
		titles = new String[banners.size()];
		ArrayList<ImageView> imageList = new ArrayList<ImageView>();
		for (int i = 0; i < banners.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			mBitmapManager
					.loadBitmap(banners.get(i).photoUrl.trim(), iv);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageList.add(iv);
			titles[i] = banners.get(i).type;
		}
		return imageList;
	}

	/**
	 * Rebuilds pages and dots from scratch; removing old dots first keeps one dot per banner after
	 * a reload.
	 */
	public void onBindData(List<IndexBanner> banners) {
		ArrayList<ImageView> imgList = initBannerData(banners);
		mImageViews = imgList.toArray(new ImageView[imgList.size()]);

		dots = new ImageView[mImageViews.length];
		mViewGroup.removeAllViews();
		for (int i = 0; i < dots.length; i++) {
			ImageView view = new ImageView(mContext);
			// 14 by 14 pixel dots with 5-pixel margins on every side.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(14, 14);
			layoutParams.setMargins(5, 5, 5, 5);
			view.setLayoutParams(layoutParams);
			dots[i] = view;

			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				dots[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			mViewGroup.addView(view);
		}

		home_viewpager.setAdapter(new BannerAdapter());
		home_viewpager.setOnPageChangeListener(this);
		home_viewpager.setCurrentItem(mImageViews.length * 100);
		// The timer is created once per view. Later calls to onBindData reuse it rather than
		// starting a second 3-second ticker; onDestroyView stops it.
		if (scheduledExecutorService == null) {
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 0, 3,
					TimeUnit.SECONDS);
		}
	}

	/**
	 * Serves the prebuilt mImageViews by position; isViewFromObject compares identity because
	 * instantiateItem returns the view itself.
	 */
	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View view, final int position) {
			((ViewPager) view).addView(mImageViews[position]);
			// Dispatches on the banner type: course opens course detail with linkurl as the id,
			// activity opens linkurl via ACTION_VIEW, def opens the knowledge base with type rec,
			// and any other type does nothing.
			mImageViews[position].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (appContext.isNetworkConnected()) {
						if ((titles[position]).equals("course")) {
							Intent intent = new Intent(getActivity(),
									CourseDetailActivity_New.class);
							intent.putExtra("course_id", ""
									+ mBanners.get(position).linkurl);
							getActivity().startActivity(intent);
						} else if ((titles[position]).equals("activity")) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(mBanners
											.get(position).linkurl.trim()));
							startActivity(intent);
						} else if ((titles[position]).equals("def")) {
							Intent intent = new Intent(getActivity(),
									KnowledgebaseActivity.class);
							intent.putExtra("type", "rec");
							intent.putExtra("title", "推荐课程");
							intent.putExtra("ti", "");
							getActivity().startActivity(intent);
						}
					} else {
						// 提示网络不正常
						UIHelper.ToastMessage(getActivity(),
								R.string.network_not_connected);
					}
				}
			});
			return mImageViews[position];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored; pages come from mImageViews each time.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulling the field lets the next onBindData start a new timer, and dropping queued
		// message 1 keeps a late step from touching the destroyed pager.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
			scheduledExecutorService = null;
		}
		mHandler.removeMessages(1);
	}

	/**
	 * Runs immediately and then every three seconds off the main thread, so it only computes the
	 * index and posts message 1. With 4 banners, currentItem 3 wraps to (3+1)%4 = 0.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (home_viewpager) {
				currentItem = (currentItem + 1) % mImageViews.length;
				Message msg = Message.obtain();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}
	}

	private void setImageBackground(int selectItems) {
		for (int i = 0; i < dots.length; i++) {
			if (i == selectItems) {
				dots[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				dots[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int selectItems) {
		// The next timer tick advances from the page the user chose.
		currentItem = selectItems;
		setImageBackground(selectItems);
	}

	private void initCourseData() {
		// Created on the main thread, because initCourseData runs from mHandler, so the result is
		// handled there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				rootView.findViewById(R.id.as_home_lsitview_parentlayout).setVisibility(View.VISIBLE);
				CourseList parseourse = (CourseList) msg.obj;
				parseourse.setRecommandList(recommandList);

				// The header appears only once courses load; it is added before setAdapter, which
				// older ListView versions require.
				home_mylistview.addHeaderView(rootheader);
				asHAdapter = new AsHomeAdapter(getActivity(), parseourse);
				home_mylistview.setAdapter(asHAdapter);
				home_loadview.setVisibility(View.GONE);
				// Ends the wait toast shown by initRecommandCourseData.
				DialogHelper.dismissSearchToast();
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					CourseList parseourse = appContext.getFreeCourse(URLs.indexCourse);
					msg.obj = parseourse;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Failure shares the error path through message 3.
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();

	}

	private void initRecommandCourseData() {
		// The toast stays until initCourseData succeeds or message 3 arrives.
		DialogHelper.showWaitToast(mContext);
		System.out.println("showdialog");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				parseRecommendCourse = (IndexBannerList) msg.obj;
				// An empty banner list leaves the pager unbound, while the course load still
				// proceeds through message 2.
				if (parseRecommendCourse.getBannerList() != null && 
						parseRecommendCourse.getBannerList().size() > 0) {
					onBindData(parseRecommendCourse.getBannerList());
				}
			}
		};
		new Thread() {
			Message msg = new Message();
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("type", "android");
				// The request URL is mobileIndexList with type=android.
				String _MakeURL = URLs._MakeURL(URLs.mobileIndexList, params);
				try {
					
					IndexBannerList parseRecommendCourse = appContext
							.getRecommendCourse(_MakeURL);

					msg.what = 1;
					msg.obj = parseRecommendCourse;
					handler.sendMessage(msg);

					Message msgReComm = new Message();
					msgReComm.what = 2;
					// Assigned before message 2 is posted, so initCourseData's later handler sees
					// it.
					recommandList = parseRecommendCourse.getRecommandList();
					mHandler.sendMessage(msgReComm);
				} catch (Exception e) {
					e.printStackTrace();
					Message msgNetworkError = new Message();
					msgNetworkError.what = 3;
					mHandler.sendMessage(msgNetworkError);
				}
			};
		}.start();
	}
}
