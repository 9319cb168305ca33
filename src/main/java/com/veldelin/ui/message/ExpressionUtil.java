/*
 * Turns every match of the zhengze regular expression in str into an ImageSpan showing the same
 * expression drawable, leaving the characters unchanged. Each match loads its own drawable and
 * gives it its intrinsic bounds, which ImageSpan needs in order to draw. With no match, the plain
 * string comes back.
 */
package com.veldelin.ui.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.gongkaow.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 把消息中的表情代码显示为表情 */
public class ExpressionUtil {

	public static SpannableString getExpressionString(Context context, String str, String zhengze) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = Pattern.compile(zhengze).matcher(str);
		while (matcher.find()) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.expression);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a match from joining the
			// image.
			spannableString.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
