/*
 * Registers an account by reusing LoginActivity's form and submit flow, changing only the button
 * text, the request and the success step.
 */
package com.veldelin.ui.activity;

import com.veldelin.app.ApiClient;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 注册账号（与登录同一个表单）：成功后关闭，用新账号登录
 */
public class RegisterActivity extends LoginActivity {

	@Override
	protected String getSubmitText() {
		return "注册";
	}

	@Override
	protected JSONObject request(String username, String password) throws Exception {
		// Replaces the login request, so saveLogin is never called and no login state is stored.
		return new JSONObject(ApiClient.http_get(appContext, URLs.BASE_URL + "account.do?action=register&username="
				+ URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")));
	}

	@Override
	protected void onSuccess(String message) {
		// Shows the server's message and closes without setting a result, unlike login.
		UIHelper.ToastMessage(this, message);
		finish();
	}
}
