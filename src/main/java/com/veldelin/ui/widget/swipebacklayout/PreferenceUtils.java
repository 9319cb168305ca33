package com.veldelin.ui.widget.swipebacklayout;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {

	public static void setPrefInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}
}
