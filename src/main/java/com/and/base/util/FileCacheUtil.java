package com.and.base.util;

import android.content.Context;

import com.and.base.BaseApplication;

import java.io.File;

/**
 * The app's file cache folder.
 */
public class FileCacheUtil {

	/**
	 * Makes the folder dir in the app's cache directory (external when there is one), once the
	 * BaseApplication has been created.
	 */
	public static File init(String dir) {
		Context context = BaseApplication.getAppContext();
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		File cacheDir = new File(root, dir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}
}
