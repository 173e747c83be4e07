package com.and.base;

import android.app.Application;
import android.content.Context;

/**
 * Base of the app's Application: keeps the application context for the base utilities.
 */
public class BaseApplication extends Application {

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	/** The application context, set in onCreate. */
	public static Context getAppContext() {
		return appContext;
	}
}
