package com.garmenia.fundation.synimage.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.and.base.util.ImageLoadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * Shows images through Universal Image Loader, caching them in memory and on disk.
 */
public class ImageLoader {

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/** Universal Image Loader is the app's (see ImageLoadUtil), so the context is not kept. */
	public ImageLoader(Context context) {
	}

	/**
	 * @param isLoadOnlyFromCache true shows the image only if it is already in the memory cache
	 */
	public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
		com.nostra13.universalimageloader.core.ImageLoader loader = ImageLoadUtil.getLoader();
		if (isLoadOnlyFromCache) {
			List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(url,
					loader.getMemoryCache());
			if (!cached.isEmpty()) {
				imageView.setImageBitmap(cached.get(0));
			}
			return;
		}
		loader.displayImage(url, imageView, options);
	}

	/** Empties the memory cache. */
	public void clearCache() {
		com.nostra13.universalimageloader.core.ImageLoader loader =
				com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.clearMemoryCache();
		}
	}
}
