/*
 * Shared helper for the account tests: it reads a user cache file from the app's cache path,
 * decrypts it with the app's AES key constant and parses the result as JSON.
 */
package com.lb.cycs360.auto.app.account;

import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.util.AESUtils;
import com.lb.cycs360.auto.app.util.FileUtils;

import org.json.JSONObject;

/** Small steps shared by the account tests. */
final class Steps {

	private Steps() {
	}

	/** One of the user caches, decrypted with the app's key. */
	static JSONObject cache(String name) throws Exception {
		return new JSONObject(AESUtils.decrypt(Constant.AES, FileUtils.readFile(Constant.CACHE_PATH + name).toString()));
	}
}
