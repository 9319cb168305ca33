package com.veldelin.ui.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ChatService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
