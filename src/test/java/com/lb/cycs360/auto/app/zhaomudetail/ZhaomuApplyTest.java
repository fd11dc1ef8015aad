/*
 * Walks "立即投递" on the PROJECT detail through three account states: logged out, logged in without a
 * profile, and logged in with a userinfo row. Each state opens a fresh detail through
 * Steps.openDetail and checks where a tap on layout4 leads. The profile row is written straight
 * into AppDriver.server().store.
 */
package com.lb.cycs360.auto.app.zhaomudetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.LoginActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.UserInfoActivity;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuEmployActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** "立即投递" asks for a login, then for a profile, then opens the application form. */
@RunWith(RobolectricTestRunner.class)
public class ZhaomuApplyTest {

	/**
	 * The project must be on the home list's loaded page, and its id is "8".
	 */
	private static final String PROJECT = "定制礼品电商";

	@Test
	public void applyAsksForLoginThenProfileThenOpensTheForm() {
		MainActivity main = AppDriver.startApp();
		ZhaomuDetailActivity detail = Steps.openDetail(main, PROJECT);
		AppDriver.click(detail, R.id.layout4);
		assertEquals("您目前没有登录?", AppDriver.dialogTitle());
		AppDriver.confirmDialog();
		// Confirming the login prompt finishes the detail before LoginActivity opens.
		assertTrue(detail.isFinishing());
		AppDriver.next(detail, LoginActivity.class);

		// logged in without a profile
		String name = AppDriver.username("zda");
		String userid = AppDriver.login(name, "123456");
		// The earlier detail has finished, so each state opens a new one.
		detail = Steps.openDetail(main, PROJECT);
		AppDriver.click(detail, R.id.layout4);
		assertEquals("请先完善个人基本信息？", AppDriver.dialogContent());
		AppDriver.confirmDialog();
		AppDriver.next(detail, UserInfoActivity.class);

		// The userinfo row keyed by userid gives the account a profile. The test logs in again
		// after inserting it, and the next tap opens the form.
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("userid", userid);
		info.put("edutype", "本科");
		info.put("birthday", "1992-01-01");
		info.put("exper", "1");
		AppDriver.server().store.insert("userinfo", info);
		AppDriver.login(name, "123456");
		detail = Steps.openDetail(main, PROJECT);
		AppDriver.click(detail, R.id.layout4);
		ZhaomuEmployActivity form = AppDriver.next(detail, ZhaomuEmployActivity.class);
		assertEquals(PROJECT, AppDriver.text(form, R.id.project));
		// The form receives the recruitment's id "8" and shows its project name.
		assertEquals("8", form.getIntent().getStringExtra("id"));
	}
}
