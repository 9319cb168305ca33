/*
 * Polls through a main-thread Handler. Message 1 runs check, which asks the server on a pool
 * thread. If the reply's online flag is false, check posts message 2, which broadcasts and stops
 * the service. Otherwise it schedules the next message 1 one interval later. The destroyed flag
 * and removeMessages keep a destroyed service from polling again.
 */
package com.veldelin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.veldelin.app.AppContext;
import com.veldelin.ui.util.ThreadPoolUtil;

import org.json.JSONObject;

/**
 * 登录检查：定时通过 getonline 询问服务器会话是否还在，不在时广播
 * "com.veldelin.loginExaminService.receiver"（学习中心收到后回到未登录状态）
 */
public class CoreService extends Service {
	/** 检查间隔 */
	private static final long INTERVAL = 60 * 1000;
	private boolean destroyed = false;

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 检查
			case 1:
				if (!destroyed)
					check();
				break;
			// 会话已失效
			case 2:
				sendBroadcast(new Intent("com.veldelin.loginExaminService.receiver"));
				stopSelf();
				break;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start drops any queued check and checks at once, so repeated starts do not stack up
		// queued checks.
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);
		return START_STICKY;
	}

	private void check() {
		final AppContext appContext = (AppContext) getApplication();
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				try {
					// A missing online field counts as offline, since optBoolean defaults to
					// false. A failed request or a non-JSON reply falls into the catch and is
					// retried after the interval.
					if (!new JSONObject(appContext.getonline()).optBoolean("online")) {
						handler.sendEmptyMessage(2);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessageDelayed(1, INTERVAL);
			}
		});
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		handler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
