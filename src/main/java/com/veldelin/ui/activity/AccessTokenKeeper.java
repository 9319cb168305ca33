/*
 * Rebuilds a Sina Weibo access token from the app's private preferences file, reading the uid,
 * token and expiry time stored under fixed keys.
 */
package com.veldelin.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/** 保存在本地的新浪微博 token */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	/**
	 * Always returns a new token object; keys that were never written come back as empty strings
	 * and zero rather than null.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(pref.getString("uid", ""));
		token.setToken(pref.getString("access_token", ""));
		token.setExpiresTime(pref.getLong("expires_in", 0));
		return token;
	}
}
