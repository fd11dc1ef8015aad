/*
 * Test helper that drives the app in Robolectric, with the app's HTTP traffic routed to a local
 * StandInServer through the JVM proxy properties. Server replies reach the app as main-looper
 * tasks, so most helpers go through await, which steps the looper until a condition holds. Shared
 * static state is the single server, the NetworkInfo saved by offline and a counter for usernames.
 * Other helpers point the app's client at a failing or unreachable port for a block of steps and
 * then restore it. Accounts are made either by inserting rows into the server's store or by
 * posting to its register endpoint.
 */
package com.lb.cycs360.auto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lb.cycs360.auto.app.ui.activity.LoginActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.SplashActivity;
import com.lb.cycs360.auto.app.ui.view.pulltorefresh.PullToRefreshScrollView;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.StandInServer;

/**
 * Drives the app in Robolectric as a user does, against the backend stand-in started in this JVM.
 * Call {@link #server()} or {@link #startApp()} before any app code runs, so that the app's HTTP
 * client picks up the proxy properties that point it at the stand-in.
 */
public final class AppDriver {

	/**
	 * Makes usernames differ within this JVM even when two are made in the same millisecond.
	 */
	private static final AtomicInteger COUNT = new AtomicInteger();

	/**
	 * Created once and then shared by every later caller in this JVM, together with its store.
	 */
	private static StandInServer server;

	/**
	 * The last active network that offline() saw; online() puts it back, and it stays null if
	 * offline never saw one.
	 */
	private static NetworkInfo network;

	private AppDriver() {
	}

	/** The stand-in, started once, with http.proxyHost/http.proxyPort pointing at it. */
	public static synchronized StandInServer server() {
		// synchronized together with the null check means the server starts only once, even if
		// tests call this from more than one thread.
		if (server == null) {
			server = new StandInServer(Paths.get("stubs/data"));
			try {
				// Port 0 lets the system pick a free port, which is then published as the proxy
				// port for the app and for post().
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
		// setup() runs create, start and resume; next then waits for the splash to start
		// MainActivity and builds that from the same intent.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return next(splash, MainActivity.class);
	}

	/** Switches MainActivity to a bottom tab (0 home, 1 news, 2 services, 3 messages) and lets it show. */
	public static MainActivity tab(MainActivity main, int index) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// Idling the main looper runs the pending tab change and fragment transaction before this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** MainActivity from the app's start, switched to the message tab. */
	public static MainActivity messageTab() {
		return tab(startApp(), 3);
	}

	/** The home tab's list segment's list, once it shows rows. */
	public static ListView homeList(MainActivity main) {
		// Returns null until the fragment, its view and a non-empty adapter all exist, which keeps
		// await looping; content_view is assumed to be a ListView.
		return await(() -> {
			Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.rl_container);
			if (fragment == null || fragment.getView() == null) {
				return null;
			}
			ListView list = (ListView) fragment.getView().findViewById(R.id.content_view);
			return list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
		});
	}

	/** Runs the main looper, where the stand-in's replies arrive, until the condition holds (10 s at most). */
	public static void await(BooleanSupplier condition) {
		// Maps false to null so that the null check of the Supplier version drives the loop.
		await(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
	}

	/** Runs the main looper until the supplier gives a value other than null, and returns it. */
	public static <T> T await(Supplier<T> value) {
		// The deadline uses wall-clock time. Each pass idles the looper, checks the value and then
		// sleeps 20 ms so the app's background HTTP threads can post their replies. For example, a
		// reply that arrives after about 1.2 s is seen after roughly 60 passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			// The value is checked before the deadline, so a value that turns up on the last pass
			// is still returned.
			if (result != null) {
				return result;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws an AssertionError, so the loop never ends by returning null.
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper until the supplier gives a list that is not empty (rows of the stand-in), and returns it. */
	public static <T> List<T> awaitAny(Supplier<List<T>> rows) {
		return await(() -> {
			List<T> found = rows.get();
			// rows.get() must return a list, never null, because isEmpty is called on it.
			return found.isEmpty() ? null : found;
		});
	}

	/** Lets the app's delayed handlers run for that long; always true, to be used in an await condition as well. */
	public static boolean idle(long millis) {
		// idleFor advances Robolectric's clock and runs the tasks that fall due, without real
		// waiting; returning true lets a condition chain it with &&.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return true;
	}

	/** Creates and resumes the activity that {@code from} starts next (waiting for it), checking its type. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the queue, so a later call sees the
		// following start.
		Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
		assertNotNull(intent.getComponent());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity is built from the started intent, so its extras reach it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The detail the activity started, with filter.id (checked when given); returns that id. */
	public static String assertOpens(Activity from, Class<?> type, String id) {
		Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The filter extra must be a Map; a missing id becomes the string null through
		// String.valueOf.
		String filterId = String.valueOf(((Map<?, ?>) intent.getSerializableExtra("filter")).get("id"));
		if (id != null) {
			assertEquals(id, filterId);
		}
		return filterId;
	}

	/** Hands the result the started screen set back to the screen that started it. */
	public static void returnResult(Activity caller, Activity started) {
		// The started screen must have set a result with data; receiveResult then delivers it to
		// the caller's onActivityResult.
		assertNotNull(shadowOf(started).getResultIntent());
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the listener at once, but any HTTP work it starts still needs await.
	 */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Throws if no view has the id, and the view must be a TextView or a subclass of it.
	 */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static boolean shown(Activity activity, int id) {
		// Only VISIBLE counts; INVISIBLE and GONE give false, and the visibility of parent views
		// is not checked.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The view under root that shows the text. */
	public static View withText(View root, String text) {
		View found = find(root, text);
		if (found == null) {
			fail("no view shows \"" + text + "\"");
		}
		return found;
	}

	/**
	 * Depth-first search in view order; the first view whose whole text equals the argument wins.
	 */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The view of a list (or grid) row, as the adapter draws it. */
	public static View row(AdapterView<?> list, int position) {
		// Builds a fresh row view with no view to reuse, so it works for positions that are not on
		// screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits until the list's adapter shows that many rows. */
	public static void awaitRows(ListView list, int rows) {
		// Needs the count to be exactly equal; a list that goes past that number keeps waiting
		// until the timeout.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}

	/** Scrolls the list to its end and drags its pull-to-refresh layout up, as a user loads more. */
	public static void pullUp(ListView list) {
		pull(list, -1);
	}

	/** Scrolls the list to its top and drags its pull-to-refresh layout down, as a user refreshes. */
	public static void pullDown(ListView list) {
		pull(list, 1);
	}

	/**
	 * direction -1 moves the finger up and +1 moves it down. Example: a layout 1000 px high starts
	 * at y 500 and moves 40 px per step for 20 steps, ending at 1300 for a pull down or at -300
	 * for a pull up. All events share one timestamp.
	 */
	private static void pull(ListView list, int direction) {
		list.setSelection(direction < 0 ? list.getAdapter().getCount() - 1 : 0);
		// the layout shows its last result for a second before it takes a new pull
		idle(1100);
		// Assumes the list's direct parent is the pull-to-refresh layout.
		View layout = (View) list.getParent();
		long now = SystemClock.uptimeMillis();
		float y = layout.getHeight() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 20; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y + direction * 40 * i, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y + direction * 800, 0));
		// the lists' handlers wait 100 ms before loading
		idle(200);
	}

	/** Drags a message table up from its end, as a finger does, to load its next page. */
	public static void pullUpTable(Activity activity) {
		PullToRefreshScrollView pull = (PullToRefreshScrollView) activity.findViewById(R.id.pull_refresh_scrollview);
		// The large offset takes the scroll view to its bottom before the drag starts.
		pull.getRefreshableView().scrollTo(0, 100000);
		long now = SystemClock.uptimeMillis();
		// The finger goes down at 600 and moves up through 300 to 0; each event is recycled after
		// it is dispatched.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 600 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 0 }, { MotionEvent.ACTION_UP, 0 } }) {
			MotionEvent event = MotionEvent.obtain(now, now, step[0], 10, step[1], 0);
			pull.dispatchTouchEvent(event);
			event.recycle();
		}
		// Right after the gesture, the view must not be left in its refreshing state.
		assertFalse(pull.isRefreshing());
	}

	/** Runs the steps while every request of the app's HTTP client gets this reply, as from a failing server. */
	public static void answering(int status, String body, Runnable steps) {
		HttpServer failing;
		try {
			// Port 0 picks a free port; the JDK HttpServer answers every path with the same status
			// and body.
			failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		failing.createContext("/", exchange -> {
			byte[] reply = body.getBytes(StandardCharsets.UTF_8);
			// The header carries the exact body length, then the exchange is closed so the client
			// sees a complete reply.
			exchange.sendResponseHeaders(status, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		failing.start();
		try {
			through(failing.getAddress().getPort(), steps);
		} finally {
			// Stopped with no delay even if the steps throw, so no server outlives the call.
			failing.stop(0);
		}
	}

	/** Runs the steps while a gateway's HTML error page, not JSON, answers every request of the app's HTTP client. */
	public static void errorPage(Runnable steps) {
		answering(502, "<html><body><h1>502 Bad Gateway</h1></body></html>", steps);
	}

	/** Runs the steps while the app's HTTP client reaches no server (a closed port): each request fails to connect. */
	public static void unreachable(Runnable steps) {
		through(9, steps);
	}

	private static void through(int port, Runnable steps) {
		// Only the app's HttpUtils client is redirected; the system properties stay as they are,
		// so post() still reaches the StandInServer.
		HttpUtils.getClient().setProxy("127.0.0.1", port);
		try {
			steps.run();
		} finally {
			// Restoring reads http.proxyPort, so server() must have run before; parsing a missing
			// property throws.
			HttpUtils.getClient().setProxy("127.0.0.1", Integer.parseInt(System.getProperty("http.proxyPort")));
		}
	}

	/** Opens a filter popup by its header under the screen and picks the entry ("默认" or one of the items). */
	public static void choose(View screen, int header, String entry) {
		screen.findViewById(header).performClick();
		// Takes the latest popup window shown, so the header click must open it synchronously.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AdapterView<?> entries = (AdapterView<?>) popup.findViewById(
				popup.findViewById(R.id.section_grid).getVisibility() == View.VISIBLE ? R.id.section_grid : R.id.section_list);
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			// Adapter items are compared with equals, so they must be the entry strings
			// themselves; the click passes no view and the position as the id.
			if (entry.equals(entries.getAdapter().getItem(i))) {
				entries.performItemClick(null, i, i);
				return;
			}
		}
		fail("no filter entry " + entry);
	}

	/** The entry of the message tab's grid at that position, once shown. */
	public static View messageEntry(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.layout);
		// getChildAt counts only visible children, so the position holds while the grid is not
		// scrolled; a null child keeps await looping.
		return await(() -> grid.getChildAt(position));
	}

	public static void tapMessageEntry(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.layout);
		// The item click uses id 0.
		grid.performItemClick(messageEntry(main, position), position, 0);
	}

	/** The index of the first row of a message table whose data holds the value, once the rows have come. */
	public static int tableRowOf(Activity activity, String key, Object value) {
		return tableRowOf(activity.getWindow().getDecorView(), key, value);
	}

	public static int tableRowOf(View root, String key, Object value) {
		// Searches only the right-hand list, contentListViewRight, whose items must be Maps. Both
		// sides go through String.valueOf, so 5 and "5" match. The result is an adapter index.
		return await(() -> {
			ListView list = (ListView) root.findViewById(R.id.contentListViewRight);
			for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (String.valueOf(value).equals(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get(key)))) {
					return i;
				}
			}
			return null;
		});
	}

	/** The shown row of one of a message table's lists, once there. */
	public static View tableRow(Activity activity, int listId, int index) {
		return tableRow(activity.getWindow().getDecorView(), listId, index);
	}

	public static View tableRow(View root, int listId, int index) {
		return await(() -> {
			ListView list = (ListView) root.findViewById(listId);
			// The index counts the list's visible children, not adapter positions.
			return list == null ? null : list.getChildAt(index);
		});
	}

	/** The title of the SweetAlertDialog shown last, or null when none is showing. */
	public static String dialogTitle() {
		return dialogText(R.id.title_text);
	}

	/** The content of the SweetAlertDialog shown last, or null when none is showing. */
	public static String dialogContent() {
		return dialogText(R.id.content_text);
	}

	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when no dialog exists or the last one has been dismissed, which lets await keep
		// polling.
		return dialog == null || !dialog.isShowing() ? null : text(dialog.getWindow().getDecorView(), id);
	}

	/** Waits until the last dialog shows the title. */
	public static void awaitDialog(String title) {
		try {
			await(() -> title.equals(dialogTitle()));
		} catch (AssertionError e) {
			throw new AssertionError("waiting for dialog \"" + title + "\", shown: \"" + dialogTitle() + "\"");
		}
	}

	public static void confirmDialog() {
		// Does not check that the dialog is showing, and throws if no dialog exists.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
	}

	/** A toast with the text: a plain one, or one from showCustomToast or TabToast (common_toast). */
	public static boolean toasted(String text) {
		// ShadowToast finds plain text toasts; custom toasts are matched by the text of their
		// toast_text view.
		if (ShadowToast.showedToast(text)) {
			return true;
		}
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			View custom = toast.getView() == null ? null : toast.getView().findViewById(R.id.toast_text);
			if (custom != null && text.equals(((TextView) custom).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	/** Takes the device off the network, as far as the app's checks see. */
	public static void offline() {
		NetworkInfo active = connectivity().getActiveNetworkInfo();
		// Saved only when a network is active, so a second offline() call keeps the network saved
		// by the first.
		if (active != null) {
			network = active;
		}
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	/** Brings back the network {@link #offline()} took away. */
	public static void online() {
		shadowOf(connectivity()).setActiveNetworkInfo(network);
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** A username no other test uses (8-10 chars). */
	public static String username(String prefix) {
		// Example: prefix al, a clock ending in 12345 and counter 7 give al123457 with 8
		// characters; from the tenth name the counter adds a digit, and a count above 999 goes
		// past 10 characters.
		return prefix + String.format("%05d", System.currentTimeMillis() % 100000) + COUNT.incrementAndGet();
	}

	/** Puts an account straight into the stand-in (as one registered earlier); returns its row. */
	public static Map<String, Object> account(String username, String password) {
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("usrname", username);
		try {
			// Stores the lowercase hex MD5 of the UTF-8 password; %032x puts back the leading
			// zeros that BigInteger drops.
			user.put("passwd", String.format("%032x", new BigInteger(1,
					MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8)))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		// A username shorter than 6 characters throws here.
		user.put("nickname", username.substring(0, 6));
		user.put("sex", "1");
		user.put("usertype", "0");
		user.put("userpic", "/resources/head/1.png");
		user.put("phonenum", "13900000000");
		user.put("isPhone", "0");
		server().store.insert("users", user);
		// The id is read back from the same map after insert and copied into userid.
		user.put("userid", user.get("id"));
		return user;
	}

	/**
	 * A new account (password 123456, sex 1 male or 0 female, nickname the username's last 6 characters)
	 * registered through the stand-in's endpoint of the registration form; returns its username.
	 */
	public static String register(String prefix, String sex) {
		String username = username(prefix);
		// The nickname is the last 6 characters, so al123457 gives 123457; post fails the test
		// unless the server answers success.
		register(username, "123456", username.substring(username.length() - 6), sex);
		return username;
	}

	private static void register(String username, String password, String nickname, String sex) {
		post("userBase/register.shtml", "username", username, "password", password, "nickname", nickname, "sex", sex);
	}

	/** The user id of the account on the stand-in. */
	public static String userid(String username) {
		// Throws if no users row has that usrname, and gives the string null if the row has no
		// userid.
		return String.valueOf(server().store.first("users", "usrname", username).get("userid"));
	}

	/** Posts a form (field names and values, in turn) to an endpoint of the stand-in, which must answer success. */
	public static void post(String path, String... fields) {
		// Called first so that http.proxyPort is set before the URL is built from it.
		server();
		StringBuilder form = new StringBuilder();
		// Fields go in name and value pairs, and an odd count throws; only values are URL-encoded,
		// so a and "x y" become a=x+y.
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		try {
			// Connects straight to the server's port under /platform_app/, not through the app's
			// client.
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
					+ System.getProperty("http.proxyPort") + "/platform_app/" + path).openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
			// A non-2xx status makes getInputStream throw, which ends up as an
			// IllegalStateException; a 2xx reply must contain "success":true.
			try (InputStream in = connection.getInputStream()) {
				String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(reply, reply.contains("\"success\":true"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Registers the account on the stand-in when it is new, then logs in through LoginActivity as a
	 * user does; returns the user id the app stored.
	 */
	public static String login(String username, String password) {
		server();
		// Registers only when the store has no users row with that usrname; the nickname is the
		// first at most 6 characters.
		if (server.store.first("users", "usrname", username) == null) {
			register(username, password, username.substring(0, Math.min(6, username.length())), "1");
		}
		// A fresh LoginActivity on every call, filled in and submitted as a user would.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, username);
		type(login, R.id.password, password);
		// The dialog shown before the click, so that the wait below needs a new one.
		Dialog before = ShadowDialog.getLatestDialog();
		click(login, R.id.btnLogin);
		// IS_LOGIN may be left over from an earlier login: wait for this login's own reply
		return await(() -> ShadowDialog.getLatestDialog() != before && "登录成功".equals(dialogTitle())
				? PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "CYCS360_USERID") : null);
	}
}
