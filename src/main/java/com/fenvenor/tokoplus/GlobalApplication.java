/*
 * Holds app-wide state. onCreate stores the running Application in a static field so the static
 * getters can hand out a Context, and getImageLoader lazily builds one Volley image loader over a
 * byte-sized in-memory bitmap cache. Both static getters return null until onCreate has run.
 */
package com.fenvenor.tokoplus;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class GlobalApplication extends Application {

	private static GlobalApplication instance;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static GlobalApplication getGlobalApplicationContext() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	// One image loader for the whole app, with a memory cache of an eighth of the heap
	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			// The limit is in bytes, so a 64 MB heap gives an 8 MB cache.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Counts each bitmap in bytes, the same unit as the limit above.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
			mImageLoader = new ImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	public boolean isLowMemoryDevice() {
		// getMemoryClass is in megabytes, so any heap under 32 MB counts as low.
		return ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass() < 32;
	}
}
