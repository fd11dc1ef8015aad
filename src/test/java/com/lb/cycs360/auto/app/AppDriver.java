package com.lb.cycs360.auto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.LoginActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.SplashActivity;
import com.lb.cycs360.auto.app.util.PreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.StandInServer;

/**
 * Drives the app in Robolectric as a user does, against the backend stand-in started in this JVM.
 * Call {@link #server()} or {@link #startApp()} before any app code runs, so that the app's HTTP
 * client picks up the proxy properties that point it at the stand-in.
 */
public final class AppDriver {

	private static StandInServer server;

	private AppDriver() {
	}

	/** The stand-in, started once, with http.proxyHost/http.proxyPort pointing at it. */
	public static synchronized StandInServer server() {
		if (server == null) {
			server = new StandInServer(Paths.get("stubs/data"));
			try {
				int port = server.start(0);
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(port));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** Starts the app from its launcher activity; returns MainActivity once the splash has handed over. */
	public static MainActivity startApp() {
		server();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return next(splash, MainActivity.class);
	}

	/** Runs the main looper, where the stand-in's replies arrive, until the condition holds (10 s at most). */
	public static void await(BooleanSupplier condition) {
		await(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
	}

	/** Runs the main looper until the supplier gives a value other than null, and returns it. */
	public static <T> T await(Supplier<T> value) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			if (result != null) {
				return result;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Creates and resumes the activity that {@code from} starts next (waiting for it), checking its type. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
		assertNotNull(intent.getComponent());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/**
	 * Registers the account on the stand-in when it is new, then logs in through LoginActivity as a
	 * user does; returns the user id the app stored.
	 */
	public static String login(String username, String password) {
		server();
		if (server.store.first("users", "usrname", username) == null) {
			registerOnServer(username, password);
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, username);
		type(login, R.id.password, password);
		Dialog before = ShadowDialog.getLatestDialog();
		click(login, R.id.btnLogin);
		// IS_LOGIN may be left over from an earlier login: wait for this login's own reply
		return await(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog != before
					&& "登录成功".equals(((TextView) dialog.findViewById(R.id.title_text)).getText().toString())
					? PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "CYCS360_USERID") : null;
		});
	}

	private static void registerOnServer(String username, String password) {
		try {
			java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
					+ System.getProperty("http.proxyPort") + "/platform_app/userBase/register.shtml").openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write(("username=" + username + "&password=" + password
					+ "&nickname=" + username.substring(0, Math.min(6, username.length())) + "&sex=1")
					.getBytes("UTF-8"));
			assertEquals(200, connection.getResponseCode());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
