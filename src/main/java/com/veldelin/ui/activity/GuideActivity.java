package com.veldelin.ui.activity;

import android.app.Activity;

public class GuideActivity extends Activity {
}
