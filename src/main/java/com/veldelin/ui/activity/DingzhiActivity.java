package com.veldelin.ui.activity;

import android.app.Activity;

import com.veldelin.ui.domain.Dingzhi_CourseInfo;

import java.util.ArrayList;
import java.util.List;

public class DingzhiActivity extends Activity {
	public static List<Dingzhi_CourseInfo> dingzhiList = new ArrayList<Dingzhi_CourseInfo>();
}
