package com.veldelin.ui.message;

import android.app.Activity;
import android.os.Bundle;

/** 消息界面的基类：子类给出布局和标题 */
public abstract class MsgBaseActivity extends Activity {

	public abstract int getLayoutRes();

	public abstract String getHeaderTitle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutRes());
	}
}
