/*
 * Sets up each message screen in onCreate: it inflates the subclass's layout, opens the
 * per-account database and wires the header. When the layout has a member list, it fills that list
 * from the stored class members.
 */
package com.veldelin.ui.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.ui.activity.adapter.ClassMemberAdapter;
import com.veldelin.ui.message.db.DatabaseUtil;

/**
 * 消息界面的基类：子类给出布局和标题（为 null 时用布局里的标题），布局里有成员列表时列出班级成员
 */
public abstract class MsgBaseActivity extends Activity {

	/**
	 * Set in onCreate, so subclasses can use it only after super.onCreate has run.
	 */
	protected DatabaseUtil mDatabaseUtil;

	public abstract int getLayoutRes();

	public abstract String getHeaderTitle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before every findViewById below. The layout has to contain header_back,
		// because its listener is set without a check.
		setContentView(getLayoutRes());
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		if (getHeaderTitle() != null) {
			((TextView) findViewById(R.id.header_title)).setText(getHeaderTitle());
		}
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// findViewById gives null when the layout has no member_list, so such screens skip the
		// member query.
		ListView members = (ListView) findViewById(R.id.member_list);
		if (members != null) {
			ClassMemberAdapter adapter = new ClassMemberAdapter(this);
			adapter.setList(mDatabaseUtil.queryAllMembers());
			members.setAdapter(adapter);
		}
	}
}
