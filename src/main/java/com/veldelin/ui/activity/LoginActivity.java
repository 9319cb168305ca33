package com.veldelin.ui.activity;

import android.app.Activity;

public class LoginActivity extends Activity {
}
