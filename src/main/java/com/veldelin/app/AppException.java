package com.veldelin.app;

import com.veldelin.ui.util.ErrorInfo;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The error every ApiClient call throws; its uncaught-exception handler records crashes to the
 * log file that SendLogActivity sends.
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

	public static final byte TYPE_NETWORK = 0x01;
	public static final byte TYPE_HTTP_CODE = 0x03;

	private byte type;
	private int code;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppException() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	private AppException(byte type, int code, Exception excp) {
		super(excp == null ? "http status " + code : excp.toString(), excp);
		this.type = type;
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public int getType() {
		return type;
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException getAppExceptionHandler() {
		return new AppException();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		ErrorInfo.RecordErrorInfo("crash in " + thread.getName() + ": " + trace);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
