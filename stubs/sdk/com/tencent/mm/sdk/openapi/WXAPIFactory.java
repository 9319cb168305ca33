/*
 * Stand-in for the WeChat open SDK (not served by any registry): only what this app calls, so
 * its WeChat sign-in flow can run. It talks to no WeChat client or server.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	/** The api hands an authorisation response found in the intent's extras to the handler. */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null || extras.getInt("_wxapi_command_type") != 1) {
					return false;
				}
				handler.onResp(new SendAuth.Resp(extras));
				return true;
			}
		};
	}
}
