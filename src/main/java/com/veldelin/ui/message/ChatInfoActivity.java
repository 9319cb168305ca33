/*
 * Gives MsgBaseActivity the activity_chatinfo layout and a null header title.
 */
package com.veldelin.ui.message;

import com.gongkaow.R;

public class ChatInfoActivity extends MsgBaseActivity {

	@Override
	public int getLayoutRes() {
		return R.layout.activity_chatinfo;
	}

	@Override
	public String getHeaderTitle() {
		return null;
	}

}
