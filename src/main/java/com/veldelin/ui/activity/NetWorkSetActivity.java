package com.veldelin.ui.activity;

import android.app.Activity;

public class NetWorkSetActivity extends Activity {
}
