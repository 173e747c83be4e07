package com.garmenia.jinmuzhi.ui.search.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Bitmaps by key, up to an eighth of the heap (sizes in KB). */
public class BitmapLRUCache extends LruCache<String, Bitmap> {

	public BitmapLRUCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}
}
