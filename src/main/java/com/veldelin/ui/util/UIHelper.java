package com.veldelin.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/** 左半部分着色，右半部分保持默认颜色 */
	public static SpannableString parseActiveReply(String leftText, String rightText) {
		SpannableString sp = new SpannableString(leftText + " " + rightText);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#23b5eb")), 0, leftText.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}
}
