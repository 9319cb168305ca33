/*
 * Lets the user type feedback and submit it. The click handler trims and checks the text, shows a
 * wait toast and sends the text on a pool thread. The reply comes back to mHandler, which closes
 * the activity on success or keeps it open with a failure toast.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.gongkaow.R;
import com.veldelin.app.AppContext;
import com.veldelin.ui.util.DialogHelper;
import com.veldelin.ui.util.ErrorInfo;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.util.ThreadPoolUtil;
import com.veldelin.ui.util.UIHelper;

import org.json.JSONObject;

/** 意见反馈 */
public class FankuiActivity extends Activity {
	private EditText content;
	private AppContext appContext;

	/**
	 * Code 1 carries the server's message, and any other code means failure.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			DialogHelper.dismissSearchToast();
			// 1: 提交成功，显示服务器的提示并返回
			if (msg.what == 1) {
				UIHelper.ToastMessage(FankuiActivity.this, (String) msg.obj);
				finish();
			} else {
				UIHelper.ToastMessage(FankuiActivity.this, "提交失败，请稍后再试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui);
		appContext = (AppContext) getApplication();
		content = (EditText) findViewById(R.id.fankui_content);
		findViewById(R.id.all_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.fankui_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String text = content.getText().toString().trim();
				if (StringUtils.isEmpty(text)) {
					UIHelper.ToastMessage(FankuiActivity.this, "请输入您的意见");
					return;
				}
				DialogHelper.showWaitToast(FankuiActivity.this);
				ThreadPoolUtil.getInstance().execute(new Runnable() {
					public void run() {
						// A fresh Message has what 0, so unless the reply parses and success is
						// true, the handler takes the failure branch.
						Message msg = new Message();
						try {
							JSONObject json = new JSONObject(appContext.feedBack(text));
							if (json.optBoolean("success")) {
								msg.what = 1;
								msg.obj = json.optString("message");
							}
						} catch (Exception e) {
							// Exceptions are only recorded; the message still goes out so the wait
							// toast is dismissed.
							ErrorInfo.RecordErrorInfo("FankuiActivity.feedBack " + e.toString());
						}
						mHandler.sendMessage(msg);
					}
				});
			}
		});
	}
}
