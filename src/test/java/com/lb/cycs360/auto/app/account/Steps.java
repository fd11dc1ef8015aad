package com.lb.cycs360.auto.app.account;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.util.AESUtils;
import com.lb.cycs360.auto.app.util.FileUtils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Map;

import standin.StandInServer;

/** Small steps shared by the account tests. */
final class Steps {

	private Steps() {
	}

	/** One of the user caches, decrypted with the app's key. */
	static JSONObject cache(String name) throws Exception {
		return new JSONObject(AESUtils.decrypt(Constant.AES, FileUtils.readFile(Constant.CACHE_PATH + name).toString()));
	}

	/** Runs the step while the stand-in answers the endpoint with the plain-text page it gives on an error (500). */
	@SuppressWarnings("unchecked")
	static void failing(String path, Runnable step) throws Exception {
		Field apis = StandInServer.class.getDeclaredField("apis");
		apis.setAccessible(true);
		StandInServer.Api api = ((Map<?, StandInServer.Api>) apis.get(AppDriver.server())).get("/platform_app/" + path);
		AppDriver.server().on(path, request -> {
			throw new IllegalStateException("server error");
		});
		try {
			step.run();
		} finally {
			AppDriver.server().on(path, api);
		}
	}
}
