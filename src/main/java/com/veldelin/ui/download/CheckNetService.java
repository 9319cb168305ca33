/*
 * Listens for connectivity changes while the service is alive and, whenever a change arrives with
 * the network available, starts AgainDownloadService to resume queued or interrupted downloads.
 */
package com.veldelin.ui.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.veldelin.app.ApiClient;

/** 网络恢复时续传没下完的课程 */
public class CheckNetService extends Service {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ApiClient.checkNet(context)) {
				startService(new Intent(context, AgainDownloadService.class));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this service.
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
