/*
 * Stand-in for the Weibo SDK (not served by any registry): only what this app calls. It talks
 * to no Weibo server.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
