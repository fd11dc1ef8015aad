/*
 * Walks the login screen opened from the side menu. Starting logged out, it checks that the button
 * enables, that account and password lengths are checked locally, and what happens with a wrong
 * password, a server error page and finally a correct login. After success it checks the stored
 * preferences and the decrypted userbase cache. Then a main screen opened fresh from the login
 * must show the cached nickname, user type and sex.
 */
package com.lb.cycs360.auto.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.LoginActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void logInFromTheSideMenuCheckingFieldsAndPassword() throws Exception {
		String username = AppDriver.username("lg");
		Map<String, Object> user = AppDriver.account(username, "secret1");
		MainActivity main = AppDriver.startApp();
		assertEquals("立即登录", AppDriver.text(main, R.id.headPerson));
		AppDriver.click(main, R.id.headPerson);
		LoginActivity login = AppDriver.next(main, LoginActivity.class);
		// Opening the login finishes the main screen, so the end of the test takes a new
		// MainActivity started from the login screen.
		assertTrue(main.isFinishing());

		// an empty field keeps the button off; a short account is refused before anything is sent
		AppDriver.type(login, R.id.username, username);
		assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
		// A three-character account: once both fields have text the button turns on, but the tap
		// must be refused by length, with the minimum of six given in the toast below.
		AppDriver.type(login, R.id.username, "abc");
		AppDriver.type(login, R.id.password, "secret1");
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		AppDriver.click(login, R.id.btnLogin);
		assertTrue(AppDriver.toasted("账号长度不少于6位"));
		AppDriver.type(login, R.id.username, username);
		// Five characters is one short of the six the toast asks for, so this tap sends nothing
		// either.
		AppDriver.type(login, R.id.password, "12345");
		AppDriver.click(login, R.id.btnLogin);
		assertTrue(AppDriver.toasted("密码不能小于6位"));

		AppDriver.type(login, R.id.password, "secret2");
		AppDriver.click(login, R.id.btnLogin);
		AppDriver.awaitDialog("用户名或密码错误");
		// A wrong password clears the password field and leaves IS_LOGIN false.
		assertEquals("", AppDriver.text(login, R.id.password));
		assertFalse(PreferencesUtils.getBoolean(login, "IS_LOGIN"));

		// an error page from the server fails the login, and the dialog says so
		AppDriver.type(login, R.id.username, username);
		AppDriver.type(login, R.id.password, "secret1");
		AppDriver.errorPage(() -> {
			AppDriver.click(login, R.id.btnLogin);
			AppDriver.awaitDialog("登录失败");
		});

		AppDriver.type(login, R.id.username, username);
		AppDriver.type(login, R.id.password, "secret1");
		AppDriver.click(login, R.id.btnLogin);
		AppDriver.awaitDialog("登录成功");
		// The stored user id must be the one the fake server gave the account.
		assertEquals(user.get("userid"), PreferencesUtils.getString(login, "CYCS360_USERID"));
		// Reading userbase back through Steps.cache means the login must have written it encrypted
		// with the app's key.
		assertEquals(username, Steps.cache("userbase").getString("usrname"));

		// back on the main screen the menu shows the cached user
		MainActivity again = AppDriver.next(login, MainActivity.class);
		assertEquals(user.get("nickname"), AppDriver.text(again, R.id.headPerson));
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_head).getVisibility());
		assertEquals("创业者", AppDriver.text(again, R.id.headUserType));
		assertEquals("男", AppDriver.text(again, R.id.headSex));
	}
}
