package com.veldelin.ui.util;

/**
 * Maps an exception's text to the handler code the screens act on: 2 when the server can't be
 * reached, 3 when it timed out, 4 for any other failure.
 */
public class HttpErrorInfo {

	public static int ErrorInfo(String error) {
		if (error.contains("ConnectException") || error.contains("UnknownHost")
				|| error.contains("NoRouteToHost")) {
			return 2;
		}
		if (error.contains("Timeout")) {
			return 3;
		}
		return 4;
	}
}
