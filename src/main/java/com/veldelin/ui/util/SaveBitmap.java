/*
 * Writes a bitmap as a PNG named after bitName in a fixed folder, creating the folder first and
 * printing any write error.
 */
package com.veldelin.ui.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveBitmap {

	/** 保存为 /mnt/sdcard/veldelin/name.png */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) {
		File f = new File("/mnt/sdcard/veldelin/" + bitName + ".png");
		f.getParentFile().mkdirs();
		try {
			FileOutputStream fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality value 100 is ignored; an existing file with the same
			// name is overwritten.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
