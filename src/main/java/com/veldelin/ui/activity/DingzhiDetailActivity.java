package com.veldelin.ui.activity;

import android.app.Activity;

import com.veldelin.ui.domain.Custom_courseDetailInfo;
import com.veldelin.ui.domain.Dingzhifenlei;

import java.util.ArrayList;
import java.util.List;

public class DingzhiDetailActivity extends Activity {
	public static List<Dingzhifenlei> dingzhifenleilist = new ArrayList<Dingzhifenlei>();
	public static List<Custom_courseDetailInfo> all_courseDetailList = new ArrayList<Custom_courseDetailInfo>();
	public static List<Custom_courseDetailInfo> no_courseDetailList = new ArrayList<Custom_courseDetailInfo>();
}
