package com.veldelin.ui.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CheckNetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
