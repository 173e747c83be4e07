package com.garmenia.jinmuzhi;

import standin.BackendServer;

/**
 * Starts the stand-in servers once per test JVM (package standin is kept out of Robolectric's
 * sandbox, see surefire's argLine, so every test shares one instance).
 */
public final class StandIns {

	public static BackendServer backend;

	private StandIns() {
	}

	public static synchronized void start() {
		if (backend != null) {
			return;
		}
		try {
			backend = new BackendServer(17075);
			backend.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
