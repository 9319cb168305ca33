/*
 * Stand-in for the Weibo SDK (not served by any registry): only what this app calls. It talks
 * to no Weibo server.
 */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {

	private final Oauth2AccessToken token;

	public LogoutAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/** Without a valid token there is no Weibo session to end, which the listener is told. */
	public void logout(RequestListener listener) {
		if (token == null || !token.isSessionValid()) {
			listener.onWeiboException(new WeiboException("no valid access token"));
		} else {
			listener.onComplete("{\"result\":\"true\"}");
		}
	}
}
