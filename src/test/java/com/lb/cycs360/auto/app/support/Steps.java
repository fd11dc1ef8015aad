package com.lb.cycs360.auto.app.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Small steps shared by the partner and news tests. */
final class Steps {

	private static final AtomicInteger COUNT = new AtomicInteger();

	private Steps() {
	}

	/** Puts a new account with a profile straight into the stand-in (password 123456); returns its username. */
	static String accountWithProfile() {
		String username = "sp" + String.format("%05d", System.currentTimeMillis() % 100000) + COUNT.incrementAndGet();
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("usrname", username);
		user.put("passwd", "e10adc3949ba59abbe56e057f20f883e");
		user.put("nickname", "邀请人" + COUNT.get());
		user.put("sex", "1");
		user.put("usertype", "0");
		user.put("userpic", "/resources/head/1.png");
		user.put("phonenum", "13900000000");
		user.put("isPhone", "0");
		AppDriver.server().store.insert("users", user);
		user.put("userid", user.get("id"));
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("userid", user.get("id"));
		info.put("edutype", "本科");
		info.put("province", "北京市");
		AppDriver.server().store.insert("userinfo", info);
		return username;
	}

	/** Starts the app and waits until the home tab shows its first rows, as a user sees it. */
	static MainActivity startApp() {
		MainActivity main = AppDriver.startApp();
		AppDriver.await(() -> {
			Fragment segment = main.getSupportFragmentManager().findFragmentById(R.id.rl_container);
			return segment != null && segment.getView() != null && list(segment).getAdapter() != null
					&& list(segment).getAdapter().getCount() > 0;
		});
		return main;
	}

	/** The home tab's list segment ("zhaomu" or "support" radio), once its first rows are shown. */
	static Fragment homeSegment(MainActivity main, int radio) {
		AppDriver.click(main, radio);
		return AppDriver.await(() -> {
			Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.rl_container);
			return fragment != null && fragment.getView() != null && fragment.getClass().getSimpleName()
					.equals(radio == R.id.support ? "FragmentSupport" : "FragmentZhaomu") ? fragment : null;
		});
	}

	static ListView list(Fragment fragment) {
		return (ListView) fragment.getView().findViewById(R.id.content_view);
	}

	/** Waits until the list shows that many rows. */
	static void awaitRows(ListView list, int rows) {
		AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The view of a list row, as the adapter draws it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/** Scrolls the list to its end and drags the list's pull-to-refresh layout up, as a user loads more. */
	static void pullUp(View screen, ListView list) {
		View layout = screen.findViewById(R.id.refresh_view);
		list.setSelection(list.getAdapter().getCount() - 1);
		// the footer shows its last result for a second before it takes a new pull
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 380; y >= 0; y -= 20) {
			layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 0, 0));
		settle();
	}

	/** Lets the short delays the screens post (layout, the list's 100 ms load delay) pass. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Opens a section popup of the partner list by its header and picks the entry ("默认" or one of the array). */
	static void pick(Fragment fragment, int header, int array, String entry) {
		fragment.getView().findViewById(header).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.section_grid);
		int position = "默认".equals(entry) ? 0
				: Arrays.asList(fragment.getResources().getStringArray(array)).indexOf(entry) + 1;
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static NetworkInfo network;

	static void offline() {
		network = connectivity().getActiveNetworkInfo();
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	static void online() {
		shadowOf(connectivity()).setActiveNetworkInfo(network);
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** A toast from showCustomToast. */
	static boolean toasted(String text) {
		return ShadowToast.showedCustomToast(text, R.id.toast_text);
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
