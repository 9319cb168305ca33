package com.veldelin.ui.activity;

import android.app.Activity;

public class AboutUsActivity extends Activity {
}
