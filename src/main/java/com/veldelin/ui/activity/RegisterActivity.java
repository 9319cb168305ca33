package com.veldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.gongkaow.R;
import com.veldelin.app.ApiClient;
import com.veldelin.app.AppContext;
import com.veldelin.app.AppManager;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;
import com.veldelin.ui.util.URLs;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 注册账号：成功后关闭，用新账号登录
 */
public class RegisterActivity extends Activity {
	private AppContext appContext;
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
		submit.setText("注册");
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DialogHelper.dismissSearchToast();
			UIHelper.ToastMessage(RegisterActivity.this, (String) msg.obj);
			if (msg.what == 1) {
				finish();
			}
		}
	};

	private void register() {
		final String username = nameEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		DialogHelper.showWaitToast(this);
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage(0, "注册失败，请检查网络");
				try {
					String url = URLs.BASE_URL + "account.do?action=register&username="
							+ URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
					JSONObject json = new JSONObject(ApiClient.http_get(appContext, url));
					msg.what = json.optBoolean("success") ? 1 : 0;
					msg.obj = json.optString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		});
	}
}
