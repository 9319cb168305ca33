/*
 * Shows the app name followed by " V" and the version name from AppContext.getPackageInfo; the
 * return button closes the screen.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gongkaow.R;
import com.veldelin.app.AppContext;

/** 关于我们 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " V"
				+ ((AppContext) getApplication()).getPackageInfo().versionName);
		findViewById(R.id.all_return).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
