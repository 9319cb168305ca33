/*
 * Loads images for ImageViews from three layers. The first is a static in-memory map shared by all
 * instances, the second is one file per url under YinCheng/picture on external storage, and the
 * third is the network. loadBitmap tags the view with its url and answers from memory at once when
 * it can. Otherwise a pool thread runs downloadBitmap, caches the result and posts it to the main
 * thread, where it is shown only if the view's tag still holds that url.
 */
package com.veldelin.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** 异步加载网络图片，在内存中缓存，并存为文件 */
public class BitmapManager {

	/**
	 * Guarded by synchronizing on the map itself, since pool threads write it; entries are never
	 * removed.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void loadBitmap(final String url, final ImageView imageView) {
		// Set before the early return, so a late result for an earlier url fails the tag check
		// below.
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
				// A failed load leaves the view unchanged and caches nothing, so the next call
				// tries again.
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

	/** 每个地址一个文件，存在 YinCheng/picture 下；已存的不再下载 */
	public static Bitmap downloadBitmap(String url) {
		File file = null;
		try {
			file = new File(Environment.getExternalStorageDirectory() + "/YinCheng/picture",
					URLEncoder.encode(url, "UTF-8"));
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			}
			InputStream in = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting the file keeps a partly written download from being read as cached next
			// time.
			if (file != null) {
				file.delete();
			}
			return null;
		}
	}
}
