package com.lb.cycs360.auto.app.zhaomudetail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Small steps shared by the recruitment detail tests. */
final class Steps {

	private static final AtomicInteger COUNT = new AtomicInteger();

	private Steps() {
	}

	/** A username no other test uses. */
	static String username(String prefix) {
		return prefix + String.format("%05d", System.currentTimeMillis() % 100000) + COUNT.incrementAndGet();
	}

	/** The home tab's recruitment list, once it shows rows. */
	static ListView homeList(MainActivity main) {
		return AppDriver.await(() -> {
			Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.rl_container);
			if (fragment == null || fragment.getView() == null) {
				return null;
			}
			ListView list = (ListView) fragment.getView().findViewById(R.id.content_view);
			return list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
		});
	}

	/** Taps the list row of the project (its "main" area) and returns the detail screen once loaded. */
	@SuppressWarnings("unchecked")
	static ZhaomuDetailActivity openDetail(MainActivity main, String project) {
		ListView list = homeList(main);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (project.equals(((Map<String, Object>) list.getAdapter().getItem(i)).get("project"))) {
				list.getAdapter().getView(i, null, list).findViewById(R.id.main).performClick();
				ZhaomuDetailActivity detail = AppDriver.next(main, ZhaomuDetailActivity.class);
				AppDriver.await(() -> project.equals(text(detail, R.id.project)));
				return detail;
			}
		}
		fail("no row " + project);
		return null;
	}

	/** The row of the stand-in's table with that id. */
	static Map<String, Object> row(String table, String id) {
		return AppDriver.server().store.first(table, "id", id);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The view of a list row, as the adapter draws it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits until the list's adapter shows that many rows. */
	static void awaitRows(ListView list, int rows) {
		AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}

	/** The content of the SweetAlertDialog shown last. */
	static String dialogContent() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? null
				: ((TextView) dialog.findViewById(R.id.content_text)).getText().toString();
	}

	static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
	}

	/** A toast from showCustomToast or TabToast. */
	static boolean toasted(String text) {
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

	/** Hands the result the started screen set back to the screen that started it. */
	static void returnResult(Activity caller, Activity started) {
		assertNotNull(shadowOf(started).getResultIntent());
		shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
	}

	/** Scrolls the list to its end and drags the pull-to-refresh layout up, as a user loads more. */
	static void pullUp(View layout, ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		AppDriver.await(() -> !list.canScrollVertically(1));
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 380; y >= 0; y -= 20) {
			layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}
}
