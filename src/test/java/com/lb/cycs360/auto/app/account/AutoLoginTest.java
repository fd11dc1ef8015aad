/*
 * Checks that the app logs in again with the stored account when it starts. After one login, each
 * later startApp writes the employ_state cache again. Rows put into the server's store in the
 * meantime, an application and a profile, must then show up in the userbase, userinfo and
 * employ_state caches and in the IS_USERINFO and CYCS360_TAB_MESSAGE flags.
 */
package com.lb.cycs360.auto.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.util.FileUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

	@Test
	public void startLogsInAgainWithTheStoredAccountAndRefreshesTheCaches() throws Exception {
		String username = AppDriver.username("al");
		// login registers the new name first, so the account exists on the server.
		String userid = AppDriver.login(username, "auto123");
		// a new user has nothing new, neither at log in nor at the auto-login at start
		assertFalse(PreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), "CYCS360_TAB_MESSAGE"));
		// Removing the cache first makes the wait below see a file written by this start, not one
		// left over.
		FileUtils.deleteFile(Constant.CACHE_PATH + "/employ_state");
		AppDriver.startApp();
		AppDriver.await(() -> FileUtils.isFileExist(Constant.CACHE_PATH + "/employ_state"));
		assertFalse(PreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), "CYCS360_TAB_MESSAGE"));
		// Both caches are removed so the second start must write them again; the userbase check
		// below then proves it was written anew.
		FileUtils.deleteFile(Constant.CACHE_PATH + "/userbase");
		FileUtils.deleteFile(Constant.CACHE_PATH + "/employ_state");
		assertFalse(PreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), "IS_USERINFO"));
		// meanwhile the user applied to a project and filled in a profile
		Map<String, Object> application = new LinkedHashMap<>();
		application.put("pid", "none");
		application.put("userid", userid);
		// Rows go straight into the server's store without passing through the app, as if made
		// elsewhere.
		AppDriver.server().store.insert("zhaomu_employ", application);
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("userid", userid);
		info.put("edutype", "本科");
		AppDriver.server().store.insert("userinfo", info);

		// A second start, whose login reply must now carry the new rows.
		AppDriver.startApp();
		AppDriver.await(() -> FileUtils.isFileExist(Constant.CACHE_PATH + "/employ_state"));
		assertEquals(username, Steps.cache("userbase").getString("usrname"));
		assertEquals("本科", Steps.cache("userinfo").getString("edutype"));
		assertEquals(1, Steps.cache("employ_state").getInt("zhaomu2"));
		assertTrue(PreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), "IS_USERINFO"));
		assertTrue(PreferencesUtils.getBoolean(RuntimeEnvironment.getApplication(), "CYCS360_TAB_MESSAGE"));
	}
}
