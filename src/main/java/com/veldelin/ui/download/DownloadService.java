/*
 * Queues course downloads and runs them one at a time. addCourse asks the server for a course's
 * file details, stores a waiting row in download_info and starts the service. Every start runs
 * next(), which does nothing while either this service's map or AgainDownloadService's holds a
 * downloader, and otherwise starts one row. A Downloader that ends without an exception calls
 * next() again on the main thread, which keeps the queue moving until no row is left and the
 * service stops itself.
 */
package com.veldelin.ui.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.ui.fragment.Fragment_Download;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.URLs;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载课程文件，一次一门：下完（或暂停）一门再开始下一门。download_info 的 downstatus：
 * 0 等待中，1 下载中，2 已暂停；status 1 为已下载完。
 */
public class DownloadService extends Service {

	/** courseid → 它的下载器 */
	public static Map<String, Downloader> downloaders = new HashMap<String, Downloader>();

	/**
	 * 课程详情的“下载”：向服务器问这门课能否下载（文件地址、大小、授权次数），为当前用户存一行
	 * download_info 并开始下载。
	 */
	public static void addCourse(final Context context, final String courseid) {
		// Bound to the caller's looper, so addCourse must be called from a thread that has one,
		// such as the main thread; the toast is shown there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		};
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				String text;
				try {
					JSONObject json = new JSONObject(ApiClient.http_get((AppContext) context.getApplicationContext(),
							URLs.BASE_URL + "download.do?action=getDownloadInfo&courseId=" + courseid));
					SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
					String username = sp.getString("username", "");
					String accountid = sp.getString("accountid", "");
					Dao dao = new Dao(context);
					// A false result from isHasInfors is taken to mean the user already has this
					// course in the download list.
					if (!json.getBoolean("success")) {
						text = json.getString("message");
					} else if (!dao.isHasInfors(courseid, username, accountid)) {
						text = "该课程已在下载列表中";
					} else {
						String location = context.getSharedPreferences("downloadPath", Context.MODE_PRIVATE).getString("path", "")
								+ "/" + courseid + ".mp4";
						List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
						// One row covers the whole file: for size 1048576, endPos is 1048575 and
						// the download starts at byte 0.
						infos.add(new DownloadInfo(0, 0, json.getInt("size") - 1, 0, json.getString("url"), 0,
								json.getString("title"), courseid, "", "", username, json.getInt("timesLeft"), 0, 0,
								"", "", "", courseid, "", "", accountid, location));
						dao.saveInfos(infos);
						context.startService(new Intent(context, DownloadService.class));
						text = "已加入下载列表";
					}
					dao.closeDb();
				} catch (Exception e) {
					// Any failure, whether network or a missing JSON key, ends in the same network
					// message.
					e.printStackTrace();
					text = "网络异常，请检查网络设置";
				}
				handler.obtainMessage(0, text).sendToTarget();
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		next();
		return START_NOT_STICKY;
	}

	/** 这个服务的下载器 */
	Map<String, Downloader> downloaders() {
		return downloaders;
	}

	/** 没有课程在下载时：先续传中断了的（downstatus 1），再开始等待中的（downstatus 0） */
	void next() {
		// Checking both maps keeps a single download running across the two services.
		if (!DownloadService.downloaders.isEmpty() || !AgainDownloadService.downloaders.isEmpty()) {
			return;
		}
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String username = sp.getString("username", "");
		String accountid = sp.getString("accountid", "");
		Dao dao = new Dao(this);
		Cursor cursor = dao.coursedownloading(username, accountid);
		if (!cursor.moveToFirst()) {
			cursor.close();
			cursor = dao.searchinfo(0, username, accountid);
		}
		if (cursor.getCount() > 0) {
			Downloader downloader = new Downloader(this, downloaders(), cursor);
			// Column 8 is courseid; Fragment_Download looks up the downloader by the same key when
			// it pauses a course.
			downloaders().put(cursor.getString(8), downloader);
			dao.updatedownloadstatus(1, cursor.getString(8));
			Fragment_Download.biaozhi = this instanceof AgainDownloadService ? 1 : 0;
			downloader.download();
		} else {
			stopSelf();
		}
		cursor.close();
		dao.closeDb();
	}
}
