/*
 * Stand-in for the Weibo SDK (not served by any registry): only what this app calls. It talks
 * to no Weibo server.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
