/*
 * Stand-in for the Weibo SDK (not served by any registry): only what this app calls. It talks
 * to no Weibo server.
 */
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

/** A Weibo access token as the app keeps it. */
public class Oauth2AccessToken {
	private String uid = "";
	private String token = "";
	private long expiresTime;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token);
	}
}
