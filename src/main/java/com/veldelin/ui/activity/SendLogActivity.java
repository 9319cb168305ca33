/*
 * Shows where the device log file sits on external storage and lets the user mail it with a
 * summary of the phone. onCreate inflates the layout and calls init. init resolves the log file,
 * shows its path or hides the send button and title, and wires the send and back controls. A click
 * on send builds a send intent whose body comes from getPhoneParameter and hands it to a chooser.
 * onResume and onPause report the screen to the analytics agent in matching pairs.
 */
package com.veldelin.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.ui.util.UIUtils;
import com.veldelin.ui.widget.swipebacklayout.PreferenceUtils;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackActivity;
import com.veldelin.ui.widget.swipebacklayout.SwipeBackLayout;
import com.gongkaow.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 发送日志
 *
 */
@SuppressLint("NewApi")
public class SendLogActivity extends SwipeBackActivity {
	/**
	 * Null until init finds external storage mounted; the send handler attaches the file only when
	 * this is set.
	 */
	private File logFile;
	private Button button;
	private TextView textView;
	/**
	 * Assigned on each getPhoneParameter call and read only there.
	 */
	private TelephonyManager tm;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = getLayoutInflater().inflate(R.layout.sendlog_activity, null);
		// From KitKat on, the main layout is shifted down by the status bar height so its content
		// starts below the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			view.findViewById(R.id.mainLayout).setPadding(0, UIUtils.getStatusBarHeight(this), 0, 0);
		}
		setContentView(view);
		init();
	}

	private void init() {
		// Swipe-back is tracked from the left edge only, and 1 is stored under "key_tracking_mode"
		// in preferences.
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		PreferenceUtils.setPrefInt(getApplicationContext(),	"key_tracking_mode", 1);
		
		button = (Button) findViewById(R.id.log_btn);
		textView = (TextView) findViewById(R.id.rizhilujin);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// logFile is only assigned when external storage is mounted; otherwise the text, button
		// and title keep their layout defaults.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File sdacrd = Environment.getExternalStorageDirectory();
			logFile = new File(sdacrd.getAbsolutePath()
					+ "/veldelin/info/ASinfo.txt");
			// A missing file removes the send button, so no send can start; when storage is
			// unmounted the button stays and a send goes out with no attachment.
			if(!logFile.exists()){
				textView.setText("日志文件不存在");
				button.setVisibility(View.GONE);
				tv_title.setVisibility(View.INVISIBLE);
			}else{
			textView.setText(logFile.getAbsolutePath());
			}
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Recipient, body and subject are set before the stream, so a send without a
					// log still carries the phone summary.
					Intent intent = new Intent(Intent.ACTION_SEND);
					String[] tos = { "feedback@support.example" };
					intent.putExtra(Intent.EXTRA_EMAIL, tos);
					intent.putExtra(Intent.EXTRA_TEXT, getPhoneParameter());
					intent.putExtra(Intent.EXTRA_SUBJECT, "Android日志");
					// Attaches the log file from external storage, when it is mounted, as the
					// stream of the send intent.
					if (logFile != null) {
						intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(logFile));
					}
					// Each setType replaces the previous type, so the intent goes out as
					// "text/plain".
					intent.setType("message/rfc882");
					intent.setType("text/plain");
					startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SendLogActivity.this, "日志发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		

		// The back area only closes this activity; no state is saved.
		LinearLayout all_return = (LinearLayout) findViewById(R.id.all_return);
		all_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	/**
	 * Builds the one-line text for the mail body from the network in use, the telephony network
	 * type, the model, the OS release and external storage sizes in whole gigabytes.
	 */
	@SuppressLint("NewApi")
	private String getPhoneParameter() {
		String netstate=null;
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The raw int from getNetworkType goes into the text as a number, not a name.
		int type = tm.getNetworkType();
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without a mobile radio (or without Wi-Fi) has no network info of that type.
		android.net.NetworkInfo mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null && android.net.NetworkInfo.State.CONNECTED == mobile.getState()) {
			netstate = "gprs";
		}
		// Wi-Fi is checked after mobile, so when both are connected the text says "wifi"; when
		// neither is, netstate stays null and prints as "null".
		android.net.NetworkInfo wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && android.net.NetworkInfo.State.CONNECTED == wifi.getState()) {
			netstate = "wifi";
		}
		long sdavaiable=0;
		long sdtotal=0;
		try {
			File path = Environment.getExternalStorageDirectory(); 
			StatFs stat = new StatFs(path.getPath()); 
			long blockSize = stat.getBlockSize(); 
			long availableBlocks = stat.getAvailableBlocks(); 
			long blocks = stat.getBlockCount(); 
			// Integer division truncates to whole GiB: 3,000,000 free blocks of 4096 bytes is
			// 12,288,000,000 bytes, which gives 12,000,000, then 11718, then 11.
			sdavaiable=(availableBlocks*blockSize/1024/1024/1024);
			sdtotal=( blocks * blockSize/1024/1024/1024);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Fields are joined with semicolons as label:value or label=value pairs, in a fixed order.
		return "使用网络:" + netstate + ";网络类型:" + type + ";手机型号:"
				+ android.os.Build.MODEL + ";系统版本:" + android.os.Build.VERSION.RELEASE+";SD卡总容量="+sdtotal+"G;SD卡可用容量="+sdavaiable+"G";
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the agent can time the visit.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
