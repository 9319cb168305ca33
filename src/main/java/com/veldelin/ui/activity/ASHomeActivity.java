package com.veldelin.ui.activity;

import android.app.Activity;
import android.database.Cursor;

import org.json.JSONException;

public class ASHomeActivity extends Activity {

	public String buildJson(Cursor cursor) throws JSONException {
		return "";
	}

	public String sendjson(String json, String cookie) {
		return "";
	}
}
