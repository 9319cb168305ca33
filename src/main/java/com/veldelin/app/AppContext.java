/*
 * Sets up process-wide state when the app starts: it stores itself in static fields, installs a
 * default uncaught-exception handler, and works out screen size, density, a tablet flag, scale
 * factors and a list page size. Other code reads these statics, so they hold real values only
 * after onCreate has run. Login flags are kept in memory, while key/value settings go through
 * AppConfig and server calls go to ApiClient, with this object passed as the context. Local
 * favourites are a serialized ArrayList in the private file "localc", and the current user is kept
 * in "currentuser", both through saveObject and readObject. collectCourse decides whether a course
 * is saved on the server or locally.
 */
package com.veldelin.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.gongkaow.R;
import com.veldelin.app.entity.CourseList;
import com.veldelin.app.entity.CurrentUser;
import com.veldelin.app.entity.FindCourseTag;
import com.veldelin.app.entity.IndexBannerList;
import com.veldelin.app.entity.MyshoolBean;
import com.veldelin.service.CoreService;
import com.veldelin.ui.domain.CourseCatalogInfo;
import com.veldelin.ui.domain.CourseInfo;
import com.veldelin.ui.domain.FavoriteInfo;
import com.veldelin.ui.domain.KnowledgeBaseInfo;
import com.veldelin.ui.domain.Newschoolinfo;
import com.veldelin.ui.domain.StudyCenterInfo;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.JsonUtil;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.util.URLs;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Static fields here are shared by the whole process and are overwritten each time initUiParams
 * runs.
 */
public class AppContext extends Application {
	private static AppContext instance;
	public static AppContext context;
	/**
	 * Portrait sizes in pixels: after initUiParams, SCREEN_WIDTH is always the shorter side and
	 * SCREEN_HEIGHT the longer one.
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;
	public static float SCALE_X = 0.0f;
	public static float SCALE_Y = 0.0f;
	public static float SCALE_X_ALL = 0.0f;
	public static int STATUSBAR_HEIGHT = 25;
	public static boolean isPad = false;
	/**
	 * Stays 10 unless initDefaultPageSize finds a screen larger than 480x800.
	 */
	public static int DEFAULT_PAGE_SIZE = 10;
	public String CUR_ACTIVITY = "";
	public static float DENSITY; // 当前dpi下，1dp相当于多少px
	public static int DENSITY_DPI;
	private static float xdpi; // x方向每英寸点数
	private static float ydpi; // y方向每英寸点数
	public static String cookie = null;

	private DatabaseUtil databaseUtil;
	public List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Held in memory only; setLogin and cleanLoginInfo are the only writers shown.
	 */
	private boolean login = false;
	private boolean errorLogin = false;

	/**
	 * Set by startService and reused by stopService, which stops whatever intent was stored last.
	 */
	private Intent coreService;

	/**
	 * Returns the object stored by onCreate; if called before onCreate has run, it creates and
	 * keeps a new AppContext instead.
	 */
	public static AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Both statics are assigned before any other setup, so code run later from this method
		// already gets this object back from getInstance or context.
		context = this;
		instance = this;
		databaseUtil = DatabaseUtil.getInstance(this);

		// Becomes the handler for every thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		initUiParams();
	}

	public void startService() {
		coreService = new Intent(getApplicationContext(), CoreService.class);
		startService(coreService);
	}

	public void stopService() {
		stopService(coreService);
	}

	public Context getContext() {
		return getApplicationContext();
	}

	public void initUiParams() {
		DisplayMetrics display = getContext().getResources()
				.getDisplayMetrics();
		SCREEN_WIDTH = display.widthPixels;
		SCREEN_HEIGHT = display.heightPixels;
		// Swaps width and height when they are read in landscape, so 1920x1080 is stored as
		// 1080x1920 and the later sums do not depend on rotation.
		if (SCREEN_WIDTH > SCREEN_HEIGHT) {
			int t = SCREEN_WIDTH;
			SCREEN_WIDTH = SCREEN_HEIGHT;
			SCREEN_HEIGHT = t;
		}

		DENSITY = getContext().getResources().getDisplayMetrics().density;
		DENSITY_DPI = getContext().getResources().getDisplayMetrics().densityDpi;
		xdpi = getContext().getResources().getDisplayMetrics().xdpi;
		ydpi = getContext().getResources().getDisplayMetrics().ydpi;
		// 屏幕对角线超过6英寸视为平板
		if (Math.sqrt((SCREEN_WIDTH * SCREEN_WIDTH) / (xdpi * xdpi)
				+ (SCREEN_HEIGHT * SCREEN_HEIGHT) / (ydpi * ydpi)) > 6) {
			isPad = true;
		} else {
			isPad = false;
		}
		// On tablets SCALE_X is fixed at 1.0. On phones it is the width relative to 480 px, so a
		// 1080 px width gives 2.25.
		if (isPad) {
			SCALE_X = 1.0f;
		} else {
			SCALE_X = (float) SCREEN_WIDTH / 480;
		}
		// Unlike SCALE_X, this is always width/480, even on tablets. SCALE_Y compares height with
		// 800 px, so 1920 gives 2.4.
		SCALE_X_ALL = (float) SCREEN_WIDTH / 480;
		SCALE_Y = (float) SCREEN_HEIGHT / 800;
		initDefaultPageSize();
	}

	private void initDefaultPageSize() {
		// Screens at most 480x800 keep the current value. 240*height/dpi turns the height into
		// pixels at 240 dpi, and 92 is taken as the height of one row.
		if (SCREEN_WIDTH > 480 || SCREEN_HEIGHT > 800) {
			// The rows a screen holds are rounded up to the next ten. For 1920 px at 480 dpi:
			// 460800/480=960, 960/92=10.4, giving 20. For 2560 px at 320 dpi: 1920/92=20.9,
			// giving 30.
			DEFAULT_PAGE_SIZE = (int) (Math.ceil(240.0 * SCREEN_HEIGHT
					/ DENSITY_DPI / 92 / 10)) * 10;
			if (DEFAULT_PAGE_SIZE < 10) {
				DEFAULT_PAGE_SIZE = 10;
			}
		}
	}

	/**
	 * Clears the in-memory flag and also removes the stored username, password, cookie and isLogin
	 * keys, so a saved login is not found on the next start either.
	 */
	public void cleanLoginInfo() {
		login = false;
		removeProperty("username", "password", "cookie", "isLogin");
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(Boolean isLogin) {
		this.login = isLogin;
	}

	public boolean isErrorLogin() {
		return errorLogin;
	}

	public void setErrorLogin(boolean errorLogin) {
		this.errorLogin = errorLogin;
	}

	/**
	 * Creates a random UUID the first time and stores it under APP_UNIQUEID. Later calls return
	 * the same id until that property is removed.
	 */
	public String getAppId() {
		String uniqueID = getProperty("APP_UNIQUEID");
		if (StringUtils.isEmpty(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			setProperty("APP_UNIQUEID", uniqueID);
		}
		return uniqueID;
	}

	/** 设置属性值 */
	public void setProperties(Properties ps) {
		AppConfig.getAppConfig(this).set(ps);
	}

	/** 获取所有属性值 */
	public Properties getProperties() {
		return AppConfig.getAppConfig(this).get();
	}

	/** 设置单个属性值 */
	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	/** 获取单个属性值 */
	public String getProperty(String key) {
		AppConfig ac = AppConfig.getAppConfig(this);
		return ac.get(key);
	}

	/** 清除属性 */
	public void removeProperty(String... key) {
		AppConfig.getAppConfig(this).remove(key);
	}

	/** 获取PackageInfo对象 */
	public PackageInfo getPackageInfo() {
		// Never returns null. If the package lookup fails, an empty PackageInfo with default field
		// values is returned.
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	/** 登录 */
	public String login(String urlpath) throws AppException {
		return ApiClient.login(this, urlpath);
	}

	public String publicLogin(String urlpath, String encryptStr)
			throws AppException {
		return ApiClient.publicLogin(this, urlpath, encryptStr);
	}

	/** 添加收藏 */
	public String addcourseFavorite(String url) throws AppException {
		return ApiClient.addcourseFavorite(this, url);
	}

	/** 立即学习判断课程状态 */
	public String getcourseurl(String url) throws AppException {
		return ApiClient.getcourseurl(this, url);
	}

	/** 立即购买 */
	public String buycourse(String url) throws AppException {
		return ApiClient.buycourse(this, url);
	}

	/** 获取课程本身数据详情 */
	public CourseInfo getCourseInfo(String url) throws Exception {
		return ApiClient.getCourseInfo(this, url);
	}

	/** 获取课程开始学习时间 */
	public String getStudyHistory(String url) throws AppException {
		return ApiClient.getStudyHistory(this, url);
	}

	public String getDingzhicourse_info(String url) throws AppException {
		return ApiClient.getDingzhicourse_info(this, url);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public StudyCenterInfo getUserInfo(String url) throws AppException {
		return ApiClient.getUserInfo(this, url);
	}

	public String getTest(String urlpath) throws AppException {
		return ApiClient.getTest(this, urlpath);
	}

	/** 获取定制课程id */
	public String getcustom_courseinfo(String url) throws AppException {
		return ApiClient.getcustom_courseinfo(this, url);
	}

	/** 搜索 */
	public String search(String url) throws AppException {
		return ApiClient.search(this, url);
	}

	/** 课程详情 */
	public String getCourseDetail(String url) throws AppException {
		return ApiClient.getCourseDetail(this, url);
	}

	/**
	 * Also returns true while a network is still connecting. It returns false when there is no
	 * active network.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 删除收藏
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public String delectcourseFavorite(String url) throws AppException {
		return ApiClient.delectcourseFavorite(this, url);
	}

	/**
	 * 获取收藏夹列表
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public String getFavoritelist(String url) throws AppException {
		return ApiClient.getFavoritelist(this, url);
	}

	/**
	 * 退出账户
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public String logout(String url) throws AppException {
		return ApiClient.logout(this, url);
	}

	/**
	 * 获取版本信息
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public String getUpdateInfo(String url) throws AppException {
		return ApiClient.getUpdateInfo(this, url);
	}

	/**
	 * 获取知识库
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public String getKnowledgeBase(String url) throws AppException {
		return ApiClient.getKnowledgeBase(this, url);
	}

	/**
	 * 判断是否在线
	 * 
	 * @return
	 * @throws AppException
	 */
	public String getonline() throws AppException {
		return ApiClient.getonline(this);
	}

	/**
	 * 意见反馈
	 * 
	 * @param msg
	 * @return
	 * @throws AppException
	 */
	public String feedBack(String msg) throws AppException {
		return ApiClient.feedBack(this, msg);
	}

	/**
	 * 保存对象到缓存
	 * 
	 * @param ser
	 * @param file
	 * @return
	 */
	public boolean saveObject(Serializable ser, String file) {
		// Returns true only when the write and the flush both succeed. Errors while closing are
		// ignored and do not change the result.
		boolean isSave = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces the whole file on each save, so the new object overwrites the
			// old one.
			fos = openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			isSave = true;
		} catch (Exception e) {
			e.printStackTrace();
			// 保存出错
		} finally {
			try {
				// The object stream is closed before the file stream it wraps, and each close has
				// its own try so one failure does not skip the other.
				if (oos != null) {
					oos.close();
				}
			} catch (Exception e) {
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
		return isSave;
	}

	/**
	 * 从缓存中获取指定的实体对象
	 * 
	 * @param file
	 * @return
	 */
	public Serializable readObject(String file) {
		// Returns null both when the file does not exist and when reading or deserializing fails,
		// so callers cannot tell the two apart. Callers cast the result without checking its type.
		Serializable ser = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			ser = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
			ser = null;
			// 没存入
		} catch (Exception e) {
			ser = null;
			e.printStackTrace();
			// 反序列化失败
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (Exception e) {
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
		return ser;
	}

	public boolean getLocalCollectioSizeIsFull() {
		String key = "localc";
		ArrayList<FavoriteInfo> list = (ArrayList<FavoriteInfo>) readObject(key);
		// The local list counts as full at 100 or more entries. A missing or unreadable file
		// counts as not full.
		if (list != null && list.size() >= 100) {
			return true;
		}
		return false;
	}

	/**
	 * 本地收藏
	 * 
	 * @throws AppException
	 */
	public boolean saveLocalCollection(KnowledgeBaseInfo baseInfo)
			throws AppException {
		boolean isContant = false;
		FavoriteInfo info = new FavoriteInfo();
		info.courseDescription = baseInfo.description;
		// Both courseId and id come from Integer.parseInt(baseInfo.id), so an id that is not a
		// number throws NumberFormatException out of this method.
		info.courseId = Integer.parseInt(baseInfo.id);
		info.courseName = baseInfo.title;
		info.organizationName = baseInfo.screenName;
		info.providerName = baseInfo.username;
		info.coursePhoto = baseInfo.coursePhoto;
		info.courseType = baseInfo.serviceType;
		info.id = Integer.parseInt(baseInfo.id);

		String key = "localc";
		ArrayList<FavoriteInfo> list = (ArrayList<FavoriteInfo>) readObject(key);
		// An empty list takes the else branch, like a missing one, and is replaced by a new
		// one-element list.
		if (list != null && list.size() > 0) {
			// isContant ends true only if no entry has the same id, because a match sets it to
			// false and breaks. With stored ids [3, 7], adding 7 gives false and 5 gives true, and
			// 5 is appended.
			for (FavoriteInfo favoriteInfo : list) {
				if (info.id == favoriteInfo.id) {
					isContant = false;
					break;
				} else {
					isContant = true;
				}
			}
			if (isContant) {
				list.add(info);
			}
			// The list is written back even when nothing was added.
			saveObject(list, key);

		} else {
			list = new ArrayList<FavoriteInfo>();
			list.add(info);
			saveObject(list, key);
			isContant = true;
		}
		return isContant;
	}

	/**
	 * 判断本地收藏是否可以添加此课程（未包含时返回true）
	 * 
	 * @throws AppException
	 */
	public boolean saveLocalCollectionContants(KnowledgeBaseInfo baseInfo)
			throws AppException {
		// Builds the same FavoriteInfo as saveLocalCollection, including the parseInt calls that
		// can throw. Only its id is used below.
		boolean isContant = true;
		FavoriteInfo info = new FavoriteInfo();
		info.courseDescription = baseInfo.description;
		info.courseId = Integer.parseInt(baseInfo.id);
		info.courseName = baseInfo.title;
		info.organizationName = baseInfo.screenName;
		info.providerName = baseInfo.username;
		info.coursePhoto = baseInfo.coursePhoto;
		info.courseType = baseInfo.serviceType;
		info.id = Integer.parseInt(baseInfo.id);

		String key = "localc";
		ArrayList<FavoriteInfo> list = (ArrayList<FavoriteInfo>) readObject(key);
		// Nothing is written here. The result is true when no stored entry has this id, so a
		// missing or empty list gives true.
		if (list != null) {
			for (FavoriteInfo favoriteInfo : list) {
				if (info.id == favoriteInfo.id) {
					isContant = false;
					break;
				} else {
					isContant = true;
				}
			}
		}
		return isContant;
	}

	/**
	 * 收藏课程，同 SearchAllActivity.addcourseFavorite：登录后收藏到服务器（会话失效时存本地），未登录时
	 * 存本地收藏。在工作线程上调用，返回要提示的文字
	 */
	public String collectCourse(KnowledgeBaseInfo info) {
		try {
			// A user who is not logged in saves locally, and the 100-entry limit is checked first.
			if (!isLogin()) {
				return saveLocal(info, getLocalCollectioSizeIsFull());
			}
			if (!isNetworkConnected()) {
				return getString(R.string.network_not_connected);
			}
			// The course id goes into the URL as a query parameter. The server reply must be JSON
			// with a "message" field, or the catch below returns the failure text.
			String s = new JSONObject(addcourseFavorite(URLs.BASE_URL03
					+ "/changeFavorite.do?action=addCourseToFavourite&id=" + info.id)).getString("message");
			// A server that reports the session has expired leads to a local save. false is
			// passed, so the 100-entry limit is not checked on this path.
			if (s.equalsIgnoreCase("notLogin")) {
				return saveLocal(info, false);
			}
			if (s.equalsIgnoreCase("courseId is not number")) {
				return "课件不存在";
			}
			// Any message other than these is returned unchanged as the text to show.
			return "success".equals(s) ? "收藏成功" : s;
		} catch (Exception e) {
			e.printStackTrace();
			return "收藏失败";
		}
	}

	/** 本地收藏；已满100门时只判断是否已收藏 */
	private String saveLocal(KnowledgeBaseInfo info, boolean full) throws AppException {
		// When the list is full nothing is written. The full-list message is shown only for a
		// course that is not stored yet, and a stored one gets the already-collected text.
		if (full) {
			return saveLocalCollectionContants(info) ? getString(R.string.collection_size_full) : "您已经收藏了!";
		}
		return saveLocalCollection(info) ? "收藏成功" : "您已经收藏了!";
	}

	/**
	 * 获取本地收藏列表
	 * 
	 * @return
	 * @throws AppException
	 */
	public ArrayList<FavoriteInfo> getLocalCollection() throws AppException {
		String key = "localc";
		// Returns null when nothing has been stored yet, after clearLocalCollection, or when the
		// file cannot be read.
		return (ArrayList<FavoriteInfo>) readObject(key);
	}

	/**
	 * 清除本地收藏列表
	 */
	public void clearLocalCollection() {
		// Deletes the file itself, so the next readObject call on "localc" returns null.
		deleteFile("localc");
	}

	/**
	 * 推荐
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public IndexBannerList getRecommendCourse(String url) throws AppException {
		IndexBannerList indexBannerList;
		// Network errors (AppException) are passed to the caller. Only a parse failure is caught,
		// and it gives an empty IndexBannerList.
		String result = ApiClient.getRecommendCourse(this, url);
		try {
			indexBannerList = JsonUtil.parseRecommendCourse(result);
		} catch (Exception e) {
			indexBannerList = new IndexBannerList();
			e.printStackTrace();
		}
		return indexBannerList;
	}

	/**
	 * 我的学校学生
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public List<String> getMySchoolListID(String url) throws AppException {
		String myschoolJson = ApiClient.getMySchoolListID(this, url);
		List<String> courseIds = null;
		try {
			// Returns null, not an empty list, when the JSON cannot be parsed.
			courseIds = JsonUtil.getMySchoolListID(myschoolJson);
		} catch (Exception e) {
			courseIds = null;
			e.printStackTrace();
		}
		return courseIds;

	}

	/**
	 * 我的学校
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public MyshoolBean getMySchool(String url) throws AppException {

		// Uses the same ApiClient request as getMySchoolListID but parses the reply into a
		// MyshoolBean, and gives null when parsing fails.
		String myschoolJson = ApiClient.getMySchoolListID(this, url);
		MyshoolBean schoolBean = null;
		try {
			schoolBean = JsonUtil.MyShooldata(myschoolJson);
		} catch (Exception e) {
			schoolBean = null;
			e.printStackTrace();
		}
		return schoolBean;

	}

	/**
	 * 我的学校信息
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public Newschoolinfo getMySchoolListInfo(String url) throws AppException {
		String myschoolJson = ApiClient.getMySchoolListInfo(this, url);
		Newschoolinfo myInfo;
		try {
			// A parse failure gives an empty Newschoolinfo, never null.
			myInfo = JsonUtil.getMySchoolListInfo(myschoolJson);
		} catch (Exception e) {
			myInfo = new Newschoolinfo();
			e.printStackTrace();
		}
		return myInfo;

	}

	/**
	 * 我的课程列表内
	 * 
	 */
	public List getCourseCatalogInfoList(String url) throws AppException {
		String myCourseCatalogInfoListJson = ApiClient
				.getCourseCatalogInfoList(this, url);
		List<CourseCatalogInfo> catalogList;
		try {
			// A parse failure gives null, so callers must check for it before use.
			catalogList = JsonUtil
					.myCourseCatalogInfoList(myCourseCatalogInfoListJson);
		} catch (Exception e) {
			catalogList = null;
			e.printStackTrace();
		}
		return catalogList;

	}

	/**
	 * 免费课程
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public CourseList getFreeCourse(String url) throws AppException {
		String result = ApiClient.getFreeCourse(this, url);
		CourseList freeCourses;
		try {
			// A parse failure gives an empty CourseList.
			freeCourses = JsonUtil.parseCourse(result);
		} catch (Exception e) {
			freeCourses = new CourseList();
			e.printStackTrace();
		}
		return freeCourses;
	}

	/**
	 * isOut是否允许页面跳转
	 * 
	 * @throws AppException
	 */
	public String isOut(String urlpath) throws AppException {
		return ApiClient.isOut(this, urlpath);
	}

	/**
	 * 获取定制分类列表
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public String getDingzhifenlei(String url) throws AppException {
		return ApiClient.getDingzhifenlei(this, url);
	}

	/**
	 * 获取当前登录用户
	 * 
	 * @return
	 * @throws Exception
	 */
	public CurrentUser getCurrentUser() throws Exception {
		return ApiClient.getCurrentUser(this, URLs.GET_CURRENT_USER);
	}

	public boolean setCurrentUser(CurrentUser currentUser) throws AppException {
		String key = "currentuser";
		// Overwrites any user saved before. Returns false if the file could not be written.
		return saveObject(currentUser, key);
	}

	public CurrentUser getCurrentUserLocal() {
		String key = "currentuser";
		// Returns null if no user was ever saved or the file cannot be read.
		return (CurrentUser) readObject(key);
	}

	public void TaskTigger() throws AppException {
		ApiClient.TaskTigger(this);
	}

	/**
	 * 获取tag
	 */
	public List<FindCourseTag> getTagList() throws AppException {
		return ApiClient.getTagList(this);
	}

	public String setStudyProgressForClient(String json) throws AppException {
		return ApiClient.setStudyProgressForClient(this, json);
	}

	public String saveQuestion(String url) throws AppException {
		// Sends a plain GET to the given URL and returns the response text.
		return ApiClient.http_get(this, url);
	}

}
