package com.veldelin.ui.activity;

import android.app.Activity;

public class CourseDetailActivity_New extends Activity {
}
