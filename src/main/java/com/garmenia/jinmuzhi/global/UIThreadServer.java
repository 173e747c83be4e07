/*
 * Hands a Runnable to the UI thread, at once or after a delay in milliseconds.
 */
package com.garmenia.jinmuzhi.global;

/**
 * 把任务交给界面线程执行
 */
public interface UIThreadServer {
	void post(Runnable runnable);

	void postDelayed(Runnable runnable, long timeInMills);
}
