/*
 * Registers a new account from the login screen and then logs in with it. Before the real
 * registration, the form is sent with a blank password, with mismatched passwords, with an account
 * the server already holds and under a server error page. After each failure the fields are typed
 * over and the form is sent again on the same screen. The stored user row, the main screen shown
 * after registering and a later login must all agree on the new account.
 */
package com.lb.cycs360.auto.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.LoginActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registerFromLoginThenLogInWithTheNewAccount() throws Exception {
		MainActivity main = AppDriver.startApp();
		AppDriver.click(main, R.id.headPerson);
		LoginActivity login = AppDriver.next(main, LoginActivity.class);
		AppDriver.click(login, R.id.register);
		RegisterActivity register = AppDriver.next(login, RegisterActivity.class);

		// a blank password is asked for as such; the two passwords must match
		String username = AppDriver.username("rg");
		AppDriver.type(register, R.id.username, username);
		// Both fields hold the same spaces, so the password prompt in the toast can only come from
		// a blank check, not from the match check.
		AppDriver.type(register, R.id.password, "   ");
		AppDriver.type(register, R.id.repassword, "   ");
		AppDriver.type(register, R.id.nickname, "小红");
		AppDriver.click(register, R.id.btnRegister);
		assertTrue(AppDriver.toasted("请输入密码"));
		AppDriver.type(register, R.id.password, "pass123");
		AppDriver.type(register, R.id.repassword, "pass124");
		AppDriver.click(register, R.id.btnRegister);
		assertTrue(AppDriver.toasted("输入密码不一致"));

		// a taken account is refused by the server
		AppDriver.type(register, R.id.username, "founder01");
		AppDriver.type(register, R.id.repassword, "pass123");
		AppDriver.click(register, R.id.btnRegister);
		AppDriver.awaitDialog("该账号已存在");
		// The refusal clears the account field, which is why it is typed again before each later
		// attempt.
		assertEquals("", AppDriver.text(register, R.id.username));

		// an error page from the server fails the registration, and the dialog says so
		AppDriver.type(register, R.id.username, username);
		AppDriver.errorPage(() -> {
			AppDriver.click(register, R.id.btnRegister);
			AppDriver.awaitDialog("注册失败");
		});

		AppDriver.type(register, R.id.username, username);
		((RadioButton) register.findViewById(R.id.radioFemale)).setChecked(true);
		AppDriver.click(register, R.id.btnRegister);
		AppDriver.awaitDialog("注册成功");
		Map<String, Object> user = AppDriver.server().store.first("users", "usrname", username);
		assertEquals("小红", user.get("nickname"));
		assertEquals("0", user.get("sex"));
		// After registering, the app goes on to a main screen that already shows the new user,
		// with no separate login.
		MainActivity again = AppDriver.next(register, MainActivity.class);
		assertEquals("小红", AppDriver.text(again, R.id.headPerson));
		assertEquals("女", AppDriver.text(again, R.id.headSex));

		// login returns the user id, so an equal id shows that the new password works for this
		// same row.
		assertEquals(user.get("userid"), AppDriver.login(username, "pass123"));
	}
}
