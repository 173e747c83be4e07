/*
 * Holds one process-wide cached thread pool that every request runs on.
 */
package com.garmenia.fundation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool the requests run on.
 */
public class DefaultThreadPool {

	private static DefaultThreadPool instance;
	/**
	 * A cached pool starts a new thread when none is idle and reuses idle threads.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Synchronized so two threads cannot create separate instances.
	 */
	public static synchronized DefaultThreadPool getInstance() {
		if (instance == null) {
			instance = new DefaultThreadPool();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
