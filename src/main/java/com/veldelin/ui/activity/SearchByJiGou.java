package com.veldelin.ui.activity;

import android.app.Activity;

import com.veldelin.app.entity.FindCourseByOrganizationBean;

import java.util.ArrayList;
import java.util.List;

public class SearchByJiGou extends Activity {
	public static List<FindCourseByOrganizationBean> sfinfo = new ArrayList<FindCourseByOrganizationBean>();
}
