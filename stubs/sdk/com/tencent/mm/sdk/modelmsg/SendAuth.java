/*
 * Stand-in for the WeChat open SDK (not served by any registry): only what this app calls, so
 * its WeChat sign-in flow can run. It talks to no WeChat client or server.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	/** The answer to an authorisation request: type 1, with the code to exchange for a token. */
	public static class Resp extends BaseResp {
		public String code;

		public Resp() {
		}

		public Resp(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return 1;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("_wxapi_sendauth_resp_token", code);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString("_wxapi_sendauth_resp_token");
		}
	}
}
