/*
 * Exercises the side menu of the main screen. When logged out the header is hidden, and the
 * profile entry asks for a login. When logged in the header shows the stored user, and each entry
 * starts its own screen or a browser intent. The update check goes through MainActivity.upToDate,
 * which the check at start sets to 1; a newer version row inserted into the fake store turns the
 * next tap into an update dialog. Clearing the cache removes other cache files but keeps userbase,
 * and exit asks for confirmation before finishing.
 */
package com.lb.cycs360.auto.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.activity.FeedbackActivity;
import com.lb.cycs360.auto.app.ui.activity.ImagePagerActivity;
import com.lb.cycs360.auto.app.ui.activity.LoginActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.UserInfoActivity;
import com.lb.cycs360.auto.app.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	@Test
	public void menuShowsTheUserAndRunsItsEntries() throws Exception {
		// logged out: the profile entry asks to log in first
		MainActivity main = AppDriver.startApp();
		assertEquals(View.GONE, main.findViewById(R.id.layout_head).getVisibility());
		AppDriver.click(main, R.id.rl_userBase);
		AppDriver.awaitDialog("您目前没有登录?");
		AppDriver.confirmDialog();
		AppDriver.next(main, LoginActivity.class);

		String username = AppDriver.username("mn");
		Map<String, Object> user = AppDriver.account(username, "menu123");
		// Changing the returned map before logging in is what makes the menu show female below, so
		// this map is the row the login reads, and "0" shows as female.
		user.put("sex", "0");
		AppDriver.login(username, "menu123");
		main = AppDriver.startApp();
		assertEquals(user.get("nickname"), AppDriver.text(main, R.id.headPerson));
		assertEquals("女", AppDriver.text(main, R.id.headSex));

		AppDriver.click(main, R.id.iv_headLeft);
		// getNextStartedActivity takes the started intents in order, so each entry is checked
		// right after its own click.
		Intent pager = shadowOf(main).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals("http://203.0.113.12/resources/head/1.png", pager.getStringArrayExtra("image_urls")[0]);
		AppDriver.click(main, R.id.rl_userBase);
		assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		AppDriver.click(main, R.id.rl_feedback);
		assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		AppDriver.click(main, R.id.rl_wangzhan);
		Intent site = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.shop.example", site.getDataString());

		// check for update: the check at start answers the first tap; the installed version is the newest
		MainActivity shown = main;
		AppDriver.await(() -> shown.upToDate == 1);
		AppDriver.click(main, R.id.rl_gengxin);
		assertTrue(AppDriver.toasted("已是最新版本"));
		// The flag goes back to 1 without a tap, so the test waits for that before inserting the
		// newer row; otherwise that check could report "up to date" afterwards.
		main.upToDate = 0;
		AppDriver.await(() -> shown.upToDate == 1);
		Map<String, Object> newer = new LinkedHashMap<>();
		newer.put("version", "99");
		newer.put("versionName", "9.9");
		newer.put("url", "/resources/apk/cycs360-9.9.apk");
		// Version 99 is above the installed one, so the check finds it newer. The row is removed
		// in finally so that later tests sharing the store still see the app as current.
		AppDriver.server().store.insert("version", newer);
		try {
			AppDriver.click(main, R.id.rl_gengxin);
			AppDriver.awaitDialog("发现新版本 9.9");
			// When a newer version is found, the flag stays at 0.
			assertEquals(0, main.upToDate);
		} finally {
			AppDriver.server().store.table("version").remove(newer);
		}

		// clear cache keeps the login
		FileUtils.writeFile(Constant.CACHE_PATH + "team", "cached", false);
		AppDriver.click(main, R.id.rl_clear);
		assertFalse(FileUtils.isFileExist(Constant.CACHE_PATH + "team"));
		assertTrue(FileUtils.isFileExist(Constant.CACHE_PATH + "userbase"));
		assertTrue(AppDriver.toasted("缓存已清除"));

		AppDriver.click(main, R.id.btnExit);
		AppDriver.awaitDialog("确定要退出吗?");
		// The exit dialog on its own must not finish the screen; only confirming it does.
		assertFalse(main.isFinishing());
		AppDriver.confirmDialog();
		assertTrue(main.isFinishing());
	}
}
