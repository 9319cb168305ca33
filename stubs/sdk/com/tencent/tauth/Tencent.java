/*
 * Stand-in for the QQ connect SDK (not served by any registry): only what this app calls. It
 * holds no QQ session, so logging out has nothing to end.
 */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {


	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void logout(Context context) {
	}
}
