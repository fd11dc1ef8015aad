/*
 * Gives each test a fresh install by deleting the app's files before startup.
 */
package com.lb.cycs360.auto.app.ui;

import java.io.File;

/**
 * Robolectric runs each test with this application in place of BaseApplication: it removes the
 * app's files on external storage first, so that each test starts as a fresh install.
 */
public class TestBaseApplication extends BaseApplication {

	@Override
	public void onCreate() {
		// Runs before super.onCreate, so startup finds no earlier files.
		delete(new File(Constant.CACHE_PATH).getParentFile());
		super.onCreate();
	}

	private static void delete(File file) {
		// Children go first, because a non-empty directory can't be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
