package com.and.base.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoadUtil {

	private static Context appContext;

	/**
	 * Keeps the application context. Universal Image Loader itself is set up on first use (see
	 * getLoader), so a configuration the app gives it after this call takes effect.
	 */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/** Universal Image Loader, with its default configuration when the app has given none. */
	public static ImageLoader getLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(appContext));
		}
		return loader;
	}
}
