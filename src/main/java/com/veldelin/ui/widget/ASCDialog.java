package com.veldelin.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.gongkaow.R;

/** 以给定布局为内容的对话框，show(title) 时显示标题 */
public class ASCDialog extends Dialog {

	public ASCDialog(Context context, int theme, int layout) {
		super(context, theme);
		setContentView(layout);
	}

	public void show(String title) {
		TextView titleView = (TextView) findViewById(R.id.dialog_title_id);
		if (titleView != null) {
			titleView.setText(title);
		}
		show();
	}
}
