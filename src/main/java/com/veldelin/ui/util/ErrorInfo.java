/*
 * Appends one line per call, a local timestamp followed by the text, to ASinfo.txt, creating its
 * folders first.
 */
package com.veldelin.ui.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 把错误信息追加到外部存储的日志文件 veldelin/info/ASinfo.txt */
public class ErrorInfo {

	/**
	 * synchronized so lines from two threads do not interleave; any failure, such as storage not
	 * mounted, is printed and the line is lost.
	 */
	public static synchronized void RecordErrorInfo(String info) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), "veldelin/info/ASinfo.txt");
			file.getParentFile().mkdirs();
			FileWriter writer = new FileWriter(file, true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + info + "\n");
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
