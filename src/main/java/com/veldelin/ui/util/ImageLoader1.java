/*
 * Passes each DisplayImage call to its own BitmapManager; the memory cache is static, so all
 * loaders share it.
 */
package com.veldelin.ui.util;

import android.content.Context;
import android.widget.ImageView;

/** 显示网络图片 */
public class ImageLoader1 {

	private final BitmapManager bitmapManager = new BitmapManager();

	/**
	 * The context is not used.
	 */
	public ImageLoader1(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		bitmapManager.loadBitmap(url, imageView);
	}
}
