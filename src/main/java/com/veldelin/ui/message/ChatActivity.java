package com.veldelin.ui.message;

import android.app.Activity;

public class ChatActivity extends Activity {
}
