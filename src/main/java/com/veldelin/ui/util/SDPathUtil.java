/*
 * Builds a new list on every call. The primary external storage comes first when it is mounted,
 * followed by each secondary app-specific directory that getExternalFilesDirs reports.
 */
package com.veldelin.ui.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.LinkedList;

/** 列出可用的存储位置：内置存储卡在前，其后是外置SD卡 */
public class SDPathUtil {

	private final Context context;

	private SDPathUtil(Context context) {
		this.context = context;
	}

	public static SDPathUtil getInstance(Context context) {
		return new SDPathUtil(context);
	}

	public LinkedList<SDPath> getSDPaths() {
		LinkedList<SDPath> paths = new LinkedList<SDPath>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			paths.add(new SDPath(Environment.getExternalStorageDirectory().getPath(), "内置存储卡"));
		}
		File[] dirs = context.getExternalFilesDirs(null);
		// Index 0 is the primary storage's own directory, already covered above, so the loop
		// starts at 1; a null entry is storage that is not available now.
		for (int i = 1; i < dirs.length; i++) {
			if (dirs[i] != null) {
				// A number is added only when there are two or more secondary entries; for
				// example, three dirs give labels ending in 1 and 2.
				paths.add(new SDPath(dirs[i].getPath(), "外置SD卡" + (dirs.length > 2 ? i : "")));
			}
		}
		return paths;
	}
}
