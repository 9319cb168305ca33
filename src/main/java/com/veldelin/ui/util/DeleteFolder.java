/*
 * Deletes a path depth-first, removing children before the folder itself, because a non-empty
 * directory cannot be deleted. listFiles is null for a plain file, so such a path deletes only
 * that file.
 */
package com.veldelin.ui.util;

import java.io.File;

public class DeleteFolder {

	/** 删除文件夹及其中的所有文件 */
	public static void delFolder(String folderPath) {
		delete(new File(folderPath));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
