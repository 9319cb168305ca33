/*
 * Downloads the update package in one pool-thread task per start. It fetches the update XML again
 * and takes the package address from the parsed values. It then streams that file to external
 * storage under the address's last path segment. Any failure is written to the error log, and the
 * service stops itself whether or not the download finished.
 */
package com.veldelin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.veldelin.app.AppContext;
import com.veldelin.ui.util.ErrorInfo;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.URLs;
import com.veldelin.ui.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** 下载新版本的安装包到存储卡 veldelin/ 下 */
public class UpdateService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final AppContext appContext = (AppContext) getApplication();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				try {
					// 再取一次版本信息，[1] 是安装包地址
					String xml = appContext.getUpdateInfo(URLs.UpDate);
					String url = XmlUtil.updateXml(new ByteArrayInputStream(xml.getBytes("UTF-8")))[1];
					// The file name is the text after the last slash, so an address ending in
					// /app-2.apk is saved as app-2.apk. mkdirs creates the folder if it is
					// missing.
					File apk = new File(Environment.getExternalStorageDirectory(), "veldelin/" + url.substring(url.lastIndexOf('/') + 1));
					apk.getParentFile().mkdirs();
					InputStream in = new URL(url).openStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					ErrorInfo.RecordErrorInfo("UpdateService " + e.toString());
				}
				stopSelf();
			}
		});
		// Not sticky: the download runs once per start, and the system does not restart the
		// service if the process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
