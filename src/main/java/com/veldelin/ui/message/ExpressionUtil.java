package com.veldelin.ui.message;

import android.content.Context;
import android.text.SpannableString;

/** 把消息中的表情代码显示为表情 */
public class ExpressionUtil {

	public static SpannableString getExpressionString(Context context, String str, String zhengze) {
		return new SpannableString(str);
	}
}
