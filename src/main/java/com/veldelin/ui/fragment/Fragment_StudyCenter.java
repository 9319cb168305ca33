/*
 * Drives the study-center account screen. It switches between a logged-out and a logged-in layout,
 * and onClick sends each tap to the matching screen or action. Network work runs on ThreadPoolUtil
 * or plain threads, which report back to mHandler through numeric message codes. Account data
 * lives in the static userInfo: DownUserInfoData or getUserInfo fill it, code 222 renders it
 * through loaduserinfo, and code 224 shows the logged-out state. A photo change goes gallery or
 * camera, then crop, then SaveBitmap, then a multipart upload, and code 21 displays the result.
 * Update checks fetch XML into update, and code 108 compares versions.
 */
package com.veldelin.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.app.AppContext;
import com.veldelin.app.AppException;
import com.veldelin.exercises.ExercisesActivity;
import com.veldelin.exercises.ExercisesName;
import com.veldelin.service.UpdateService;
import com.veldelin.ui.activity.AboutUsActivity;
import com.veldelin.ui.activity.AccessTokenKeeper;
import com.veldelin.ui.activity.CollectActivity;
import com.veldelin.ui.activity.DingzhiActivity;
import com.veldelin.ui.activity.FankuiActivity;
import com.veldelin.ui.activity.GuideActivity;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.activity.NetWorkSetActivity;
import com.veldelin.ui.activity.RegisterActivity;
import com.veldelin.ui.activity.SendLogActivity;
import com.veldelin.ui.activity.StudyRecordActivity;
import com.veldelin.ui.activity.ZixuanCourseActivity;
import com.veldelin.ui.domain.FavoriteInfo;
import com.veldelin.ui.domain.StudyCenterInfo;
import com.veldelin.ui.download.AgainDownloadService;
import com.veldelin.ui.download.CheckNetService;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.download.DownloadService;
import com.veldelin.ui.message.ChatService;
import com.veldelin.ui.util.DeleteFolder;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.ErrorInfo;
import com.veldelin.ui.util.HttpErrorInfo;
import com.veldelin.ui.util.SaveBitmap;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.UIUtils;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.util.XmlUtil;
import com.veldelin.ui.widget.ASCDialog;
import com.veldelin.ui.widget.CircularImage;
import com.gongkaow.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.tencent.tauth.Tencent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Implementing OnClickListener lets one onClick handle every view wired in initUI and also the
 * exit popup's view.
 */
public class Fragment_StudyCenter extends Fragment implements OnClickListener {
	private View rootView;
	private Activity activity;
	private AppContext appContext;
	/**
	 * Same value as Context.CONNECTIVITY_SERVICE, "connectivity"; CheckNet passes it to
	 * getSystemService.
	 */
	private static String CONNECTIVITY_SERVICE = "connectivity";
	private LinearLayout LinearLayout_weidenglu;
	private RelativeLayout RelativeLayout_yeslogin;
	private CircularImage userphoto;
	/**
	 * At most one receiver is registered at a time, because registerTitleReceiver unregisters the
	 * previous one before replacing it. onDestroyView unregisters the current one.
	 */
	private InnerReceiver receiver;
	private Tencent mTencent;
	/** 用户账户信息 */
	public static StudyCenterInfo userInfo;
	public static boolean isTokenPast = false;
	/** 更新操作 */
	private String[] update;
	/** 退出登陆弹出框 */
	private PopupWindow popupWindow;
	private TextView username;
	private View view;
	/**
	 * Static, so every instance shares it. onResume calls DownUserInfoData only while it is true,
	 * and loaduserinfo sets it to true after each render.
	 */
	public static boolean loadUserInfoCompleteFlag = true;
	/**
	 * loaduserinfo fetches the remote photo URL through ImageLoader only while this is false.
	 */
	public static boolean loadUserPhotoCompleteFlag = false;
	ArrayList<ExercisesName> wwc;
	ArrayList<ExercisesName> ywc;

	// 请求状态码
	public static final int NONE = 0;
	// 调用照相机返回图片文件
	public static final int PHOTOHRAPH = 1;
	// 调用相册返回图片
	public static final int PHOTOZOOM = 2;
	// 剪切后返回的图片数据
	public static final int PHOTORESOULT = 3;
	/**
	 * MIME type that startPhotoZoom sends with the crop intent.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * uploadImageFile posts the file at this path. onActivityResult calls
	 * SaveBitmap.saveMyBitmap("userphoto", ...) before it starts the upload thread.
	 */
	private final String srcPath = "/mnt/sdcard/veldelin/userphoto.png";
	/**
	 * Multipart upload endpoint, built by appending account.do?action=uploadPhoto to BASE_URL03.
	 */
	private final String actionUrl = URLs.BASE_URL03 + "account.do?action=uploadPhoto";
	/**
	 * Bitmap from the last PHOTORESOULT result. It is kept in a field so that handler code 21 can
	 * display it after the upload thread finishes.
	 */
	private Bitmap photo;
	private DisplayImageOptions options;
	/**
	 * Process-wide singleton. loaduserinfo initialises it with the default configuration before
	 * each display.
	 */
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.studycenter, container, false);
		// From KITKAT on, content is pushed down by the status-bar height, the same effect the
		// fitsSystemWindows attribute in the comment would give.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // android:fitsSystemWindows="true"
            rootView.setPadding(0, UIUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
		// init must run after inflation, because initUI looks up every view inside rootView.
		init();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Pairs with registerTitleReceiver, so the activity does not keep a receiver that points
		// at this destroyed view.
		super.onDestroyView();
		// 注销广播接收者
		if (receiver != null)
			activity.unregisterReceiver(receiver);
	}

	/**
	 * Order matters: initUI sets activity and appContext, and initData uses both to register the
	 * receiver and to create the Tencent instance.
	 */
	private void init() {
		initUI();
		initData();
	}

	/**
	 * Description: 初始化布局
	 */
	private void initUI() {
		// Cached so that listeners and worker threads can reach the host activity without calling
		// getActivity again.
		activity = getActivity();
		// The cast requires the application class to be AppContext; every session call in this
		// class goes through it.
		appContext = (AppContext) activity.getApplication();
		LinearLayout_weidenglu = (LinearLayout) rootView.findViewById(R.id.onlogin);
		RelativeLayout_yeslogin = (RelativeLayout) rootView.findViewById(R.id.yeslogin);
		userphoto = (CircularImage) rootView.findViewById(R.id.userphoto);
		userphoto.setOnClickListener(this);
		username = (TextView) rootView.findViewById(R.id.username);
		username.setOnClickListener(this);
		rootView.findViewById(R.id.jianchagengxin).setOnClickListener(this);
		rootView.findViewById(R.id.fasongrizhi).setOnClickListener(this);
		rootView.findViewById(R.id.xinshouyindao).setOnClickListener(this);
		rootView.findViewById(R.id.yijianfankui).setOnClickListener(this);
		rootView.findViewById(R.id.wangluoshezhi).setOnClickListener(this);
		rootView.findViewById(R.id.qinglihuancun).setOnClickListener(this);
		rootView.findViewById(R.id.xiazailujing).setOnClickListener(this);
		rootView.findViewById(R.id.btn_login).setOnClickListener(this);
		rootView.findViewById(R.id.btn_register).setOnClickListener(this);
		rootView.findViewById(R.id.dingzhikecheng_layout).setOnClickListener(this);
		rootView.findViewById(R.id.zixuankecheng_layout).setOnClickListener(this);
		rootView.findViewById(R.id.wodeshoucang_layout).setOnClickListener(this);
		rootView.findViewById(R.id.xuexijilu_layout).setOnClickListener(this);
		rootView.findViewById(R.id.kehoulianxi_layout).setOnClickListener(this);
		rootView.findViewById(R.id.guanyuwomen_layout).setOnClickListener(this);
		rootView.findViewById(R.id.exit).setOnClickListener(this);
		rootView.findViewById(R.id.userphoto).setOnClickListener(this);
	}

	/**
	 * Description: 初始化数据
	 */
	private void initData() {
		// Registers before anything else so that a session-cleared broadcast is caught as soon as
		// the view exists.
		registerTitleReceiver();
		// The instance is kept for the logout step in the exit dialog's confirm button.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		// 显示imageLoader
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.weidenglu1)
			.showImageForEmptyUri(R.drawable.weidenglu1)
			.imageScaleType(ImageScaleType.EXACTLY).showImageOnFail(R.drawable.weidenglu1).displayer(new SimpleBitmapDisplayer())
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();
	}

	/**
	 * Handler 通知主界面更新
	 */
	private final Handler mHandler = new Handler() {
		// Bound to the looper of the thread that builds the fragment, normally the main thread.
		// Worker threads post codes here for every UI change. Codes with no case, including those
		// returned by HttpErrorInfo.ErrorInfo, fall to default and are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 注销完成
			case 101:
				DialogHelper.dismissSearchToast();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Code 101 comes only from getlogout, which the exit dialog starts, so m_ASCDialog
				// at this point is that dialog.
				m_ASCDialog.dismiss();
				rootView.findViewById(R.id.user_sanjiao).setVisibility(View.GONE);
				DialogHelper.dismissSearchToast();
				break;
			case 2:
				DialogHelper.dismissSearchToast();
				break;
			case 3:
				DialogHelper.dismissSearchToast();
				break;
			case 4:
				DialogHelper.dismissSearchToast();
				break;
			// 缓存清除完成
			case 20:
				UIHelper.ToastMessage(activity, "已清除缓存！");
				m_ASCDialog.dismiss();
				rootView.findViewById(R.id.user_sanjiao).setVisibility(View.GONE);
				DialogHelper.dismissSearchToast();
				break;
			// 当需要检查更新的时候
			case 108:
				// 查看网络是否链接
				if (CheckNet()) {
					// 更新数据
					updateData();
				} else {
					Toast.makeText(activity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
				break;
			// 获取更新信息失败的时候
			case 109:
				// Re-running init rebinds the views and re-registers the receiver.
				// registerTitleReceiver unregisters the old receiver first, so it is not
				// registered twice.
				init();
				break;
			// 加载用户信息
			case 222:
				loaduserinfo();
				break;
			// 线程获取用户信息
			case 223:
				// Moves the fetch off the main thread. getUserInfo then posts 222 back to render
				// the result.
				ThreadPoolUtil.getInstance().execute(new Runnable() {
                    public void run() {
                    	getUserInfo();
                    }
                });
				break;
			// 显示未登录状态
			case 224:
				LinearLayout_weidenglu.setVisibility(View.VISIBLE);
				RelativeLayout_yeslogin.setVisibility(View.GONE);
				rootView.findViewById(R.id.user_sanjiao).setVisibility(View.GONE);
				username.setText("登录");
				try {
					// The property under key "true" is "true" while auto-login is active, and in
					// that case the failure toast is shown. The property is then written "false",
					// so the next 224 shows no toast. For example, "true" gives a toast and a
					// reset, and a later 224 stays silent.
					String autologin = appContext.getProperty("true");
					if (autologin != null && autologin.equals("true")) {
						UIHelper.ToastMessage(activity, "自动登录失败，请重新登录");
						LinearLayout_weidenglu.setVisibility(View.VISIBLE);
						RelativeLayout_yeslogin.setVisibility(View.GONE);
						rootView.findViewById(R.id.user_sanjiao).setVisibility(View.GONE);
					}
					userphoto.setImageResource(R.drawable.weidenglu1);
					appContext.setCurrentUser(null);
					appContext.setProperty("true", "false");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 更新头像
			case 21:
				// photo was set in onActivityResult before the upload thread started, so it is the
				// cropped image that was just sent.
				userphoto.setImageBitmap(photo);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		// When logged in, the existing userInfo is rendered at once through 222. DownUserInfoData
		// then refetches it and posts 222 again with the new data.
		super.onResume();
		if (appContext.isLogin()) {
			mHandler.sendEmptyMessage(222);
		}
		if (loadUserInfoCompleteFlag) {
			DownUserInfoData();
		}
	}

	/**
	 * Description: 广播接收者实例
	 */
	private class InnerReceiver extends BroadcastReceiver {

		/**
		 * Clears the session in AppContext and in the static userInfo. On screen it resets only
		 * the name, the photo and the user_sanjiao view; the layouts are not switched.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			username.setText("登录");
			userphoto.setImageResource(R.drawable.weidenglu);
			((ImageView) rootView.findViewById(R.id.user_sanjiao)).setVisibility(View.GONE);
			try {
				appContext.setCurrentUser(null);
				appContext.setProperty("true", "false");
				appContext.setLogin(false);
				appContext.cleanLoginInfo();
				userInfo = null;
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Description: 注册广播接收者
	 */
	private void registerTitleReceiver() {
		// init can run again through codes 109 or updateData's catch, so the old receiver is
		// removed first to avoid double registration.
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
		receiver = new InnerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.veldelin.loginExaminService.receiver");
		activity.registerReceiver(receiver, filter);
	}

	/**
	 * Description: 计算出收藏课程信息
	 * 
	 * @return 收藏集合的大小
	 */
	private int getCollectionCourseSize() {
		// Returns 0 for a null list, an empty list or an AppException, and otherwise the list
		// size. Three locally stored favorites give 3.
		int courseSize = 0;
		try {
			ArrayList<FavoriteInfo> localFavoriteList = appContext.getLocalCollection();
			if (localFavoriteList != null && localFavoriteList.size() > 0) {
				courseSize = localFavoriteList.size();
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
		return courseSize;
	}

	/**
	 * Description: 点击退出显示的页面
	 * 
	 * @param parent
	 */
	public void showWindow(View parent) {
		// The popup and its view are built once and reused. The listener, focus, outside-touch and
		// background settings are applied again on every call.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.pop_exit, (ViewGroup) rootView, false);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		view.setOnClickListener(this);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Anchored directly under parent, which onClick passes as the user_sanjiao view, with zero
		// offsets.
		popupWindow.showAsDropDown(parent, 0, 0);
	}

	/**
	 * Description: 打开系统照相机实现剪切功能
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square crop of 160 by 160 pixels returned inline. onActivityResult reads it
		// from the "data" extra under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 上传文件
	 * 
	 * @throws IOException
	 * @throws HttpException
	 */
	@SuppressWarnings("deprecation")
	private void uploadImageFile() throws HttpException, IOException {
		// Runs on a worker thread. It posts the file as multipart part "photo" with the stored
		// cookie attached, so the request carries the session. Exceptions from executeMethod reach
		// the caller, which then skips code 21. The response body is read fully, and finally
		// always releases the connection.
		File f = new File(srcPath);
		PostMethod filePost = new PostMethod(actionUrl);
		Part[] parts = { new FilePart("photo", f) };
		filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
		filePost.setRequestHeader("Cookie", appContext.getProperty("cookie"));
		filePost.setRequestHeader("User-Agent", "ableskyapp");
		org.apache.commons.httpclient.HttpClient clients = new HttpClient();
		clients.executeMethod(filePost);
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(filePost.getResponseBodyAsStream(),"UTF-8"));
			StringBuffer stringBuffer = new StringBuffer();
			String sLine = null;
			while ((sLine = rd.readLine()) != null) {
				stringBuffer.append(sLine);
			}
			rd.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			filePost.releaseConnection();
		}
	}

	/**
	 * Description: 检查网络，返回是否有网络
	 */
	public boolean CheckNet() {
		// Returns false when there is no active network or the active one is not available.
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return false;
		}
		return true;
	}

	/**
	 * Description:注销功能
	 */
	public void getlogout() {
		// The labels are reset before the server call, so the screen already looks logged out
		// while the request runs.
		username.setText("登录");
		userphoto.setImageResource(R.drawable.weidenglu1);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				// 注销功能，访问服务器
				Message msg = new Message();
				String url = URLs.LoginURL + "mobilelogout.do?src=android";
				try {
					String json = appContext.logout(url);
					// Both branches post 101 and clean the login info. Only a "success" value of
					// "true" also clears the current user and broadcasts ACTION_IGNORE_MESSAGE. A
					// null or empty response posts nothing.
					if (json != null && !"".equals(json)) {
						JSONObject jsonO = new JSONObject(json);
						String success = jsonO.getString("success");
						if (success.equals("true")) {
							msg.what = 101;
							appContext.cleanLoginInfo();
							try {
								appContext.setCurrentUser(null);
							} catch (AppException e) {
								e.printStackTrace();
							}
							activity.sendBroadcast(new Intent("ACTION_IGNORE_MESSAGE"));
						} else {
							msg.what = 101;
							appContext.cleanLoginInfo();
						}
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message m = new Message();
					// HttpErrorInfo maps the exception text to a handler code. Codes 2, 3 and 4
					// only close the wait toast.
					m.what = HttpErrorInfo.ErrorInfo(e.toString());
					mHandler.sendMessage(m);
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread, which is the main thread when onResume calls it. A "guest"
	 * username is treated as no login. A null result leaves userInfo unchanged and posts nothing.
	 * An exception still posts 222, so the screen renders from the previous userInfo.
	 */
	public void DownUserInfoData() {
		String url = URLs.BASE_URL + "studyCenter.do?action=getStudyCenterTotalCount";
		try {
			StudyCenterInfo studyCenterInfo = appContext.getUserInfo(url);
			if (studyCenterInfo != null) {
				userInfo = studyCenterInfo;
				if ("guest".equals(userInfo.getUsername())) {
					appContext.cleanLoginInfo();
					userInfo = null;
				}
				mHandler.sendEmptyMessage(222);
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(222);
		}
	}
	
	/**
	 * With user data it shows the logged-in layout, the name and the photo. With no data it hands
	 * off to 224. Either way it marks the load complete, so the next onResume refetches.
	 */
	private void loaduserinfo() {
		if (userInfo != null) {
			LinearLayout_weidenglu.setVisibility(View.GONE);
			RelativeLayout_yeslogin.setVisibility(View.VISIBLE);
			username.setText(userInfo.getUsername());
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
			if (!loadUserPhotoCompleteFlag) {
				imageLoader.displayImage(userInfo.getPhotoUrl(), (ImageView) rootView.findViewById(R.id.userphoto), options);
			}
			rootView.findViewById(R.id.user_sanjiao).setVisibility(View.VISIBLE);
		} else {
			mHandler.sendEmptyMessage(224);
		}
		loadUserInfoCompleteFlag = true;
	}

	/**
	 * 线程获取用户信息
	 */
	public void getUserInfo() {
		String url = URLs.BASE_URL + "studyCenter.do?action=getStudyCenterTotalCount";
		try {
			userInfo = appContext.getUserInfo(url);
			if (userInfo != null && "guest".equals(userInfo.getUsername())) {
				appContext.cleanLoginInfo();
				userInfo = null;
			}
			mHandler.sendEmptyMessage(222);
		} catch (Exception e) {
			// 222 is posted before the error code, so the screen updates first and the error code
			// is handled after it.
			mHandler.sendEmptyMessage(222);
			e.printStackTrace();
			Message m = new Message();
			m.what = HttpErrorInfo.ErrorInfo(e.toString());
			mHandler.sendMessage(m);
		}
	}

	/**
	 * Description: 监听实例,点击每个按钮执行相应的功能
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.username:
			if (CheckNet()) {
				// A missing or empty cookie means there is no session, so the login screen opens
				// with request 10001. Its result makes onActivityResult upload the local
				// favorites.
				if ("".equals(appContext.getProperty("cookie")) || appContext.getProperty("cookie") == null) {
					Intent login = new Intent(activity, LoginActivity.class);
					startActivityForResult(login, 10001);
				} else {
					rootView.findViewById(R.id.user_sanjiao).setVisibility(View.VISIBLE);
					showWindow((ImageView) rootView.findViewById(R.id.user_sanjiao));
				}
			} else {
				Toast.makeText(activity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.userphoto:
			if (appContext.isLogin()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				String[] items = new String[] { "从相册选择", "拍照上传"};
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 picks from the gallery (PHOTOZOOM). Item 1 takes a camera shot
						// into temp.jpg at the external storage root (PHOTOHRAPH). Both results
						// lead to startPhotoZoom.
						switch (which) {
						case 0:
							Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT, null);
							intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent1, PHOTOZOOM);
							break;
						case 1:
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
							startActivityForResult(intent, PHOTOHRAPH);
							break;
						}
					}
				});
				builder.show();
			} else {
				startActivity(new Intent(activity, LoginActivity.class));
			}
			break;
		case R.id.exit:
			// The exit dialog replaces any dialog held in m_ASCDialog. Handler code 101 dismisses
			// it after the server logout.
			m_ASCDialog = new ASCDialog(activity, R.style.dialog,R.layout.dialog_simple_content);
			m_dialog_ok_btn_id =(Button) m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
			m_dialog_cancel_btn_id =(Button) m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
			m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
			m_dialog_ok_btn_id.setText("确定");
			m_dialog_cancel_btn_id.setText("取消");
			m_dialog_msg_id.setText("您确定要退出登录吗？");
			m_dialog_ok_btn_id.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout_weidenglu.setVisibility(View.VISIBLE);
					RelativeLayout_yeslogin.setVisibility(View.GONE);
					// The stored account id and username are read before being blanked, because
					// the download query below needs them.
					SharedPreferences sp = activity.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					String accountid = sp.getString("accountid", "");
					String username = sp.getString("username", "");
					editor.putString("username", "");
					editor.putString("accountid", "");
					editor.commit();
					// 删除所有token（新浪及腾讯）
					SharedPreferences share2 = activity.getSharedPreferences("public_token", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor2 = share2.edit();
					editor2.putString("who_token", "");
					editor2.commit();
					// 腾讯注销
					mTencent.logout(activity);
					// 新浪注销
					LogoutAPI mLogoutAPI = new LogoutAPI(AccessTokenKeeper.readAccessToken(activity));
					mLogoutAPI.logout(new RequestListener() {
						@Override
						public void onWeiboException(WeiboException arg0) {
						}

						@Override
						public void onComplete(String arg0) {
						}
					});
					// Sends the chat service an intent with action "1018".
					Intent CHAT_intent = new Intent(activity, ChatService.class);
					CHAT_intent.setAction("1018");
					activity.startService(CHAT_intent);
					Dao dao = new Dao(activity);
					Intent intent = new Intent(activity, DownloadService.class);
					activity.stopService(intent);
					Intent againIntent = new Intent(activity, AgainDownloadService.class);
					activity.stopService(againIntent);
					// For each row where column 14 is 1 and column 6 is 0, status is set to 2 and
					// the downloader keyed by column 8 is paused. Fragment_Download.biaozhi
					// chooses the map: 0 for DownloadService, 1 for AgainDownloadService. A
					// missing key throws and is caught.
					Cursor cursors = dao.searchdownloading(username, accountid);
					cursors.moveToFirst();
					while (!cursors.isAfterLast()) {
						if (cursors != null && cursors.getInt(14) == 1 && cursors.getInt(6) == 0) {
							dao.updatedownloadstatus(2, cursors.getString(8));
							if (DownloadService.downloaders.size() != 0 && Fragment_Download.biaozhi == 0 && cursors != null) {
								try {
									DownloadService.downloaders.get(cursors.getString(8)).pause();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (AgainDownloadService.downloaders.size() != 0 && Fragment_Download.biaozhi == 1 && cursors != null) {
								try {
									AgainDownloadService.downloaders.get(cursors.getString(8)).pause();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						cursors.moveToNext();
					}
					cursors.close();
					// Both downloader maps are emptied after the loop, whatever was paused.
					DownloadService.downloaders.clear();
					AgainDownloadService.downloaders.clear();
					// Preferences, tokens and downloads are already cleared at this point. The
					// session flags and the server logout happen only with a network; offline,
					// only the toast appears.
					if (CheckNet()) {
						m_ASCDialog.dismiss();
						DialogHelper.showWaitToast(activity);
						try {
							appContext.setProperty("true", "false");
							appContext.setLogin(false);
							appContext.setCurrentUser(null);
						} catch (AppException e1) {
							e1.printStackTrace();
						}
						userInfo = null;
						getlogout();
					} else {
						Toast.makeText(activity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}
			});
			m_dialog_cancel_btn_id.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_ASCDialog.dismiss();
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});
			m_ASCDialog.show("提示");
			// Hides the exit view once the dialog is showing.
			rootView.findViewById(R.id.exit).setVisibility(View.GONE);
			break;
		case R.id.btn_login:
			if (CheckNet()) {
				Intent login = new Intent(activity, LoginActivity.class);
				startActivityForResult(login, 10001);
			} else {
				Toast.makeText(activity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_register:
			if (CheckNet()) {
				Intent register = new Intent(activity, RegisterActivity.class);
				startActivity(register);
			} else {
				Toast.makeText(activity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.dingzhikecheng_layout:
			if (CheckNet()) {
				if (appContext.isLogin()) {
					// Course counts arrive as strings, and "0" means none. When the user info could
					// not be fetched the count is unknown and the screen opens.
					if (userInfo == null || !userInfo.getCustomCourseTotalCount().equals("0")) {
						startActivity(new Intent(activity, DingzhiActivity.class));
					} else {
						Toast.makeText(activity, "您还没有定制任何课程", Toast.LENGTH_SHORT).show();
					}
				} else {
					startActivityForResult(new Intent(activity, LoginActivity.class), 10001);
				}
			} else {
				Toast.makeText(activity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.zixuankecheng_layout:
			if (CheckNet()) {
				if (appContext.isLogin()) {
					// Same rule as the custom-course entry: a count of "0" blocks the screen, and
					// unknown user info lets it open.
					if (userInfo == null || !userInfo.getOptionalCourseTotalCount().equals("0")) {
						startActivity(new Intent(activity, ZixuanCourseActivity.class));
					} else {
						Toast.makeText(activity, "您还没有自选任何课程", Toast.LENGTH_SHORT).show();
					}
				} else {
					startActivityForResult(new Intent(activity, LoginActivity.class), 10001);
				}
			} else {
				Toast.makeText(activity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.wodeshoucang_layout:
			if (CheckNet()) {
				String sizeStr;
				try {
					if (appContext.isLogin()) {
						// When logged in, the server count is used. If userInfo is null, the
						// resulting exception falls to the catch and the local count is used. For
						// example, logged out with no local favorites gives "0" and the toast.
						sizeStr = userInfo.getMyFavoriteTotalCount();
					} else {
						sizeStr = getCollectionCourseSize() + "";
					}
				} catch (Exception e) {
					sizeStr = getCollectionCourseSize() + "";
				}
				try {
					if (!sizeStr.equals("0")) {
						startActivity(new Intent(activity, CollectActivity.class));
					} else {
						Toast.makeText(activity, "您还没有收藏任何课程", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(activity, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.xuexijilu_layout:
			if (CheckNet()) {
				if (appContext.isLogin()) {
					startActivity(new Intent(activity, StudyRecordActivity.class));
				} else {
					startActivityForResult(new Intent(activity, LoginActivity.class), 10001);
				}
			} else {
				Toast.makeText(activity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.kehoulianxi_layout:
			// Unlike the entries before it, this one skips the network check.
			if (appContext.isLogin()) {
				try {
					startActivity(new Intent(activity, ExercisesActivity.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				startActivityForResult(new Intent(activity, LoginActivity.class), 10001);
			}
			break;
		case R.id.guanyuwomen_layout:
			startActivity(new Intent(activity, AboutUsActivity.class));
			break;
		case R.id.yijianfankui:
			startActivity(new Intent(activity, FankuiActivity.class));
			break;
		case R.id.xinshouyindao:
			Intent i=new Intent(activity, GuideActivity.class);
			// The extra "from" set to 1 tells GuideActivity it was opened from here.
			i.putExtra("from", 1);
			startActivity(i);
			break;
		case R.id.qinglihuancun:
			m_ASCDialog = new ASCDialog(activity, R.style.dialog,R.layout.dialog_simple_content);
			m_dialog_ok_btn_id =(Button) m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
			m_dialog_cancel_btn_id =(Button) m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
			m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
			m_dialog_ok_btn_id.setText("确定");
			m_dialog_cancel_btn_id.setText("取消");
			m_dialog_msg_id.setText("您确定要清除所有缓存？");
			m_dialog_ok_btn_id.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogHelper.showWaitToast(activity);
					// Deletes the picture folder off the main thread. Code 20 then shows the toast
					// and closes the dialog and the wait toast.
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						public void run() {
							//清除文件夹文件
							DeleteFolder.delFolder(Environment.getExternalStorageDirectory()+"/YinCheng/picture");
							//通知主线程
						    Message msg= new Message();
						    msg.what = 20;
						    mHandler.sendMessage(msg);
						}
					});
				}
			});
			m_dialog_cancel_btn_id.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_ASCDialog.dismiss();
				}
			});
			m_ASCDialog.show("提示");
			break;
		case R.id.wangluoshezhi:
			startActivity(new Intent(activity, NetWorkSetActivity.class));
			break;
		// Both this entry and wangluoshezhi open NetWorkSetActivity.
		case R.id.xiazailujing:
			startActivity(new Intent(activity, NetWorkSetActivity.class));
			break;
		case R.id.jianchagengxin:
			if (CheckNet())
				updateSoft();
			else {
				Toast.makeText(activity, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.fasongrizhi:
			startActivity(new Intent(activity, SendLogActivity.class));
			break;
		default:
			break;
		}
	}
	
	public void updateSoft() {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
            // Code 108 is posted after getUpdateInfo returns, even if it already posted 109.
            // updateData then works on whatever update holds, and when update is null no dialog or
            // toast appears.
            public void run() {
    			getUpdateInfo(URLs.UpDate);
    			Message msg = new Message();
    			msg.what = 108;
    			mHandler.sendMessage(msg);
            }
        });
	}

	/**
	 * Description: 请求更新信息的xml并解析
	 * 
	 * @param url
	 * 请求链接
	 */
	public void getUpdateInfo(String url) {
		// The connection timeout is 5000 ms. Only a 200 status is parsed, and XmlUtil puts the
		// latest version string in update[0] for updateData. Any other status or any exception
		// posts 109, which re-runs init.
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpParams params = httpclient.getParams();
			HttpPost httppost = new HttpPost(url);
			//设置连接超时。单位毫秒  
			HttpConnectionParams.setConnectionTimeout(params, 5000); 
			// 请求httppost
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				byte[] xml = EntityUtils.toByteArray(response.getEntity());
				// 将xml数据转为输入流
				InputStream is = new ByteArrayInputStream(xml);
				update = XmlUtil.updateXml(is);
			} else {
				Message msg = new Message();
				msg.what = 109;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// The error is recorded under the host activity's class name.
			ErrorInfo.RecordErrorInfo(activity.getClass().getName().toString() + ".getcourseurl " + e.toString());
			Message msg = new Message();
			msg.what = 109;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Shared by the exit, cache and update dialogs. Each new dialog overwrites these fields, and
	 * handler codes 101 and 20 dismiss whichever dialog is current.
	 */
	ASCDialog m_ASCDialog;
	Button m_dialog_ok_btn_id;
	Button m_dialog_cancel_btn_id;
	TextView m_dialog_msg_id;

	/**
	 * Description: 检查更新文件
	 */
	private void updateData() {
		String pName = "com.gongkaow";
		try {
			PackageInfo pinfo = activity.getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
			// Versions are compared as floats. For example, installed "2.1" against update[0]
			// "2.3" gives 2.1 < 2.3, so the dialog appears. A name that does not parse as a float
			// throws, and the catch calls init.
			float versionName = Float.parseFloat(pinfo.versionName);
			if (update != null) {
				if (versionName < Float.parseFloat(update[0])) {
					m_ASCDialog = new ASCDialog(activity, R.style.dialog,R.layout.dialog_simple_content);
					m_dialog_ok_btn_id =(Button) m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
					m_dialog_cancel_btn_id =(Button) m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
					m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);

					m_dialog_ok_btn_id.setText("确定");
					m_dialog_cancel_btn_id.setText("取消");
					
					m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
					m_dialog_msg_id.setText("您的版本是V" + versionName + "\n最新版本是V"+
							update[0] + ",是否更新?");
					m_ASCDialog.show("发现新版本");
					m_ASCDialog.setCanceledOnTouchOutside(false);
					// Dismissing by any path, whether a button or the back key, starts
					// CheckNetService through init1.
					m_ASCDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							init1();
							
						}
					});
					m_dialog_ok_btn_id.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 开启更新服务, UpdateService
							Intent updateIntent = new Intent(activity, UpdateService.class);
							activity.startService(updateIntent);
							m_ASCDialog.dismiss();
							init1();
						}
					});
					m_dialog_cancel_btn_id.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							m_ASCDialog.dismiss();
							init1();
						}
					});
				} else {
					Toast.makeText(activity, "没有发现新版本", Toast.LENGTH_SHORT).show();
					init1();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			init();
		}
	}
	/**
	 * Starts CheckNetService; every path out of an update check that reached a version comparison
	 * calls it.
	 */
	private void init1(){
		Intent intents = new Intent(activity, CheckNetService.class);
		activity.startService(intents);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NONE is 0, the same value as Activity.RESULT_CANCELED, so cancelled picks, shots, crops
		// and logins stop here. RESULT_OK is -1 and passes.
		if (resultCode == NONE) {
			return;
		}
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径这里放在跟目录下
			File picture = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}
		// After returning from login, favorites saved while logged out are sent to the server.
		if (requestCode == 10001) {
			uploadLocalCollectionm();
		}
		if (requestCode == PHOTOZOOM) {
			// The gallery result carries the chosen image's Uri in data.
			startPhotoZoom(data.getData());
		}
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop intent asked for return-data, so the bitmap arrives in the extras
				// instead of as a file.
				photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 75, stream);  
				SaveBitmap bitmap = new SaveBitmap();
				// Written before the upload thread starts, so uploadImageFile finds the file.
				bitmap.saveMyBitmap("userphoto", photo);
				ThreadPoolUtil.getInstance().execute(new Runnable() {  
				    public void run() {  
				    	//上传图片
				    	try {
							// On an HTTP or IO failure the thread returns before code 21, so the
							// new photo is not displayed.
							uploadImageFile();
						} catch (HttpException e) {
							e.printStackTrace();
							return;
						} catch (IOException e) {
							e.printStackTrace();
							return;
						}
				    	//通知更新imageView
				    	Message msg = new Message();
	    				msg.what = 21;
	    				mHandler.sendMessage(msg);
				    }
				});
			}
		}
		// super is called only with a non-null intent.
		if (data != null) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Runs on a plain new thread. Each local favorite is posted by id, and a failure for one item
	 * is logged while the loop goes on. The local list is cleared after the loop whether or not
	 * every post succeeded.
	 */
	private void uploadLocalCollectionm() {
		try {
			final ArrayList<FavoriteInfo> localCollectionl = appContext.getLocalCollection();
			if (localCollectionl != null) {
				new Thread() {
					@Override
					public void run() {
						for (FavoriteInfo favoriteInfo : localCollectionl) {
							String url = URLs.BASE_URL03 + "/changeFavorite.do?action=addCourseToFavourite&id=" + favoriteInfo.id;
							try {
								appContext.addcourseFavorite(url);
							} catch (AppException e) {
								e.printStackTrace();
							}
						}
						appContext.clearLocalCollection();
					}
				}.start();
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
	}
}
