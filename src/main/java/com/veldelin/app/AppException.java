/*
 * Serves two roles. The static factories create the checked exception thrown by ApiClient:
 * http(code) for a non-200 status, or network(e) wrapping any other failure.
 * getAppExceptionHandler instead creates an uncaught-exception handler. That handler writes the
 * thread name and stack trace through ErrorInfo, then passes the crash to whatever default handler
 * existed when it was created.
 */
package com.veldelin.app;

import com.veldelin.ui.util.ErrorInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The error every ApiClient call throws; its uncaught-exception handler records crashes to the
 * log file that SendLogActivity sends.
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

	/**
	 * Set only by the no-argument constructor; on instances made by http or network it stays null.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppException() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	private AppException(String message, Exception cause) {
		super(message, cause);
	}

	public static AppException http(int code) {
		return new AppException("http status " + code, null);
	}

	public static AppException network(Exception e) {
		return new AppException(e.toString(), e);
	}

	public static AppException getAppExceptionHandler() {
		return new AppException();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		ErrorInfo.RecordErrorInfo("crash in " + thread.getName() + ": " + trace);
		// Passing the crash on keeps the platform's normal crash handling after logging; with no
		// earlier handler, the crash is only recorded.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
