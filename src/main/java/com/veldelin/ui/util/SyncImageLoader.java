package com.veldelin.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads list images by row: while locked (the list is scrolling) nothing loads, and once a load
 * limit is set only rows inside it load.
 */
public class SyncImageLoader {

	private final Object lock = new Object();
	private boolean mAllowLoad = true;
	private boolean firstLoad = true;
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnImageLoadListener {
		void OnImageLoad(Integer position, Drawable drawable);
	}

	public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
		if (startLoadLimit > stopLoadLimit) {
			return;
		}
		mStartLoadLimit = startLoadLimit;
		mStopLoadLimit = stopLoadLimit;
	}

	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	public void unlock() {
		mAllowLoad = true;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/** Each image waits on its own thread, so a locked list holds no thread of the shared pool. */
	public void loadImage(final Integer position, final String imageUrl, final OnImageLoadListener listener) {
		new Thread() {
			public void run() {
				synchronized (lock) {
					while (!mAllowLoad) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (!firstLoad && (position < mStartLoadLimit || position > mStopLoadLimit)) {
					return;
				}
				final Bitmap bitmap = BitmapManager.downloadBitmap(imageUrl);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						listener.OnImageLoad(position, new BitmapDrawable(bitmap));
					}
				});
			}
		}.start();
	}
}
