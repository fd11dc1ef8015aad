package com.lb.cycs360.auto.app.account;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.util.AESUtils;
import com.lb.cycs360.auto.app.util.FileUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Small steps shared by the account tests. */
final class Steps {

	private static final AtomicInteger COUNT = new AtomicInteger();

	private Steps() {
	}

	/** A username no other test uses (8-10 chars). */
	static String username(String prefix) {
		return prefix + String.format("%05d", System.currentTimeMillis() % 100000) + COUNT.incrementAndGet();
	}

	/** Puts an account straight into the stand-in (as one registered earlier); returns its row. */
	static Map<String, Object> account(String username, String password) throws Exception {
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("usrname", username);
		user.put("passwd", String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)))));
		user.put("nickname", username.substring(0, 6));
		user.put("sex", "1");
		user.put("usertype", "0");
		user.put("userpic", "/resources/head/1.png");
		user.put("phonenum", "13900000000");
		user.put("isPhone", "0");
		AppDriver.server().store.insert("users", user);
		user.put("userid", user.get("id"));
		return user;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The title of the SweetAlertDialog shown last. */
	static String dialogTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
	}

	/** Waits until the last dialog shows the title. */
	static void awaitDialog(String title) {
		try {
			AppDriver.await(() -> title.equals(dialogTitle()));
		} catch (AssertionError e) {
			throw new AssertionError("waiting for dialog \"" + title + "\", shown: \"" + dialogTitle() + "\"");
		}
	}

	static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
	}

	/** A toast from showCustomToast, TabToast or T. */
	static boolean toasted(String text) {
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (toast.getView() != null
					&& text.equals(((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString())) {
				return true;
			}
		}
		return ShadowToast.showedToast(text);
	}

	/** Hands the result the picker set back to the screen that started it. */
	static void returnResult(Activity caller, Activity picker) {
		assertNotNull(shadowOf(picker).getResultIntent());
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/** The view under root that shows the text. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** One of the user caches, decrypted with the app's key. */
	static JSONObject cache(String name) throws Exception {
		return new JSONObject(AESUtils.decrypt(Constant.AES, FileUtils.readFile(Constant.CACHE_PATH + name).toString()));
	}
}
