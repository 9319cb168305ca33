/*
 * Stand-in for the WeChat open SDK (not served by any registry): only what this app calls, so
 * its WeChat sign-in flow can run. It talks to no WeChat client or server.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
