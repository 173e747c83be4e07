package com.garmenia.jinmuzhi;

import standin.BackendServer;
import standin.ImServer;

/**
 * Starts the stand-in servers once per test JVM (package standin is kept out of Robolectric's
 * sandbox, see surefire's argLine, so every test shares one instance).
 */
public final class StandIns {

	public static BackendServer backend;
	public static ImServer im;

	private StandIns() {
	}

	public static synchronized void start() {
		if (backend != null) {
			return;
		}
		try {
			backend = new BackendServer(17075);
			backend.start();
			im = new ImServer(5222, backend::checkToken);
			im.setUserInfo(backend::userInfo);
			im.setOnFriends(backend::addFriends);
			im.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
