/*
 * Stand-in for the WeChat open SDK (not served by any registry): only what this app calls, so
 * its WeChat sign-in flow can run. It talks to no WeChat client or server.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
