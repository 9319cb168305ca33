package com.veldelin.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** 异步加载网络图片，并在内存中缓存 */
public class BitmapManager {

	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void loadBitmap(final String url, final ImageView imageView) {
		imageView.setTag(url);
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = downloadBitmap(url);
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					cache.put(url, bitmap);
				}
				mainHandler.post(new Runnable() {
					public void run() {
						// The view may have been rebound to another url meanwhile.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	public static Bitmap downloadBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
