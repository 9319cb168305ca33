/*
 * Signs the user in with a name and password form, and through overridable steps serves as the
 * base for RegisterActivity. submit validates the input and runs request on a pool thread. The
 * reply goes to handler, which calls onSuccess on the main thread or shows the server's message.
 * getSubmitText, request and onSuccess are the hooks a subclass replaces, and request also records
 * the login when the server reports success.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.gongkaow.R;
import com.veldelin.app.AppContext;
import com.veldelin.app.AppManager;
import com.veldelin.app.entity.CurrentUser;
import com.veldelin.ui.message.ChatService;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 账号登录：成功后记下登录状态，开启登录检查服务和消息服务，返回 RESULT_OK
 */
public class LoginActivity extends Activity {
	protected AppContext appContext;
	private EditText nameEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_form);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		nameEdit = (EditText) findViewById(R.id.account_name);
		passwordEdit = (EditText) findViewById(R.id.account_password);
		Button submit = (Button) findViewById(R.id.account_submit);
		// Subclasses change this text, and the default failure message uses it too.
		submit.setText(getSubmitText());
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/** 提交按钮上的字 */
	protected String getSubmitText() {
		return "登录";
	}

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DialogHelper.dismissSearchToast();
			if (msg.what == 1) {
				// Runs on the main thread, so onSuccess may touch views and finish the activity.
				onSuccess((String) msg.obj);
			} else {
				UIHelper.ToastMessage(LoginActivity.this, (String) msg.obj);
			}
		}
	};

	/** 登录成功：开启登录检查服务，与微信登录一样换到该账号的本地库并开启消息服务，返回 RESULT_OK */
	protected void onSuccess(String message) {
		appContext.startService();
		DatabaseUtil.setInstance();
		startService(new Intent(this, ChatService.class).setAction("1001"));
		setResult(RESULT_OK);
		finish();
	}

	private void submit() {
		// Only the name is trimmed; the password is sent exactly as typed.
		final String username = nameEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			UIHelper.ToastMessage(this, "用户名和密码不能为空");
			return;
		}
		DialogHelper.showWaitToast(this);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				// The default text is the submit text plus a network hint, and it is kept only
				// when request throws; a parsed reply replaces it with the server's message, which
				// may be empty.
				Message msg = handler.obtainMessage(0, getSubmitText() + "失败，请检查网络");
				try {
					JSONObject json = request(username, password);
					msg.what = json.optBoolean("success") ? 1 : 0;
					msg.obj = json.optString("message");
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		});
	}

	/** 在工作线程上向服务器提交，返回服务器的回答 {success, message}；登录成功时记下登录状态 */
	protected JSONObject request(String username, String password) throws Exception {
		// Both values are URL-encoded, so a name such as "a b&c" is sent as a+b%26c.
		JSONObject json = new JSONObject(appContext.login(URLs.LoginURL + "mobilelogin.do?username="
				+ URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")));
		if (json.optBoolean("success")) {
			// Runs on the worker thread before the handler sees the reply, so the login state is
			// stored before onSuccess starts the services.
			saveLogin(username);
		}
		return json;
	}

	/** 与微信登录成功时相同的登录状态 */
	private void saveLogin(String username) throws Exception {
		CurrentUser user = appContext.getCurrentUser();
		String accountid = String.valueOf(user.getAccountId());
		appContext.setProperty("true", "true");
		appContext.setLogin(true);
		appContext.setProperty("isLogin", "true");
		SharedPreferences usersp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		Editor editor = usersp.edit();
		editor.putString("username", username);
		editor.putString("accountid", accountid);
		// commit writes the preferences synchronously; this method runs off the main thread.
		editor.commit();
		appContext.setCurrentUser(user);
	}
}
