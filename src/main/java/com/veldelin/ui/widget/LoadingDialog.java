package com.veldelin.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gongkaow.R;

/** “正在加载”等待框 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.dialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(40, 30, 40, 30);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("正在加载...");
		text.setTextColor(Color.DKGRAY);
		layout.addView(text);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
}
