/*
 * Keeps at most one loading dialog in a static field, dismissing any previous one before showing
 * the next. It also builds the exit confirmation, whose confirm button calls AppManager.AppExit.
 */
package com.veldelin.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.app.AppManager;
import com.veldelin.ui.widget.ASCDialog;
import com.veldelin.ui.widget.LoadingDialog;

public class DialogHelper {

	/**
	 * Static, so it can still refer to a dialog whose Activity is gone until dismissSearchToast
	 * clears it.
	 */
	private static LoadingDialog waitDialog;

	/** 显示“正在加载”等待框 */
	public static void showWaitToast(Context context) {
		dismissSearchToast();
		// Showing can throw when the context's window is no longer valid; the error is only
		// printed.
		try {
			waitDialog = new LoadingDialog(context);
			waitDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dismissSearchToast() {
		try {
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared even when dismissing failed, so the next show starts fresh.
		waitDialog = null;
	}

	/** 退出确认框，确定后结束所有界面 */
	public static void showExitDialog(final Activity activity) {
		final ASCDialog dialog = new ASCDialog(activity, R.style.dialog, R.layout.dialog_simple_content);
		((TextView) dialog.findViewById(R.id.dialog_msg_id)).setText("确定要退出吗？");
		Button ok = (Button) dialog.findViewById(R.id.dialog_ok_btn_id);
		Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel_btn_id);
		ok.setText("确定");
		cancel.setText("取消");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				AppManager.getAppManager().AppExit();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show("提示");
	}
}
