package com.veldelin.ui.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class DownloadService extends Service {

	/** courseid → 它的下载器 */
	public static Map<String, Downloader> downloaders = new HashMap<String, Downloader>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
