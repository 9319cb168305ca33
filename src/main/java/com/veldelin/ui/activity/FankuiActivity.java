package com.veldelin.ui.activity;

import android.app.Activity;

public class FankuiActivity extends Activity {
}
