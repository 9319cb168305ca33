package com.veldelin.ui.util;

public class StringUtils {

	/** null、空串或只含空白时为 true */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	public static int toInt(String str, int defValue) {
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
			return defValue;
		}
	}
}
