/*
 * Helpers the partner tests use to reach the home tab's segments and act on their lists, each one
 * waiting until the screen holds what the next step reads. startApp comes first. homeSegment then
 * switches segment and returns the fragment, list takes its content_view, and tapRow clicks a row
 * through the list's own item-click path. accountWithProfile writes the account and its profile
 * row directly through AppDriver.server().store, so login can use them.
 */
package com.lb.cycs360.auto.app.support;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;

import java.util.LinkedHashMap;
import java.util.Map;

/** Small steps shared by the partner and news tests. */
final class Steps {

	private Steps() {
	}

	/** Puts a new account with a profile straight into the stand-in (password 123456); returns its username. */
	static String accountWithProfile() {
		// AppDriver.account creates the account, and the userid from its result links the userinfo
		// row to it.
		String username = AppDriver.username("sp");
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("userid", AppDriver.account(username, "123456").get("userid"));
		info.put("edutype", "本科");
		info.put("province", "北京市");
		AppDriver.server().store.insert("userinfo", info);
		// Only the username is returned. The caller logs in with it and "123456" to get the
		// userid.
		return username;
	}

	/** Starts the app and waits until the home tab shows its first rows, as a user sees it. */
	static MainActivity startApp() {
		MainActivity main = AppDriver.startApp();
		AppDriver.homeList(main);
		return main;
	}

	/** The home tab's list segment ("zhaomu" or "support" radio), once its first rows are shown. */
	static Fragment homeSegment(MainActivity main, int radio) {
		AppDriver.click(main, radio);
		// The await gets null until rl_container holds the fragment class for this radio with its
		// view created, so the previous segment's fragment is never returned. Any radio other than
		// R.id.support expects FragmentZhaomu.
		return AppDriver.await(() -> {
			Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.rl_container);
			return fragment != null && fragment.getView() != null && fragment.getClass().getSimpleName()
					.equals(radio == R.id.support ? "FragmentSupport" : "FragmentZhaomu") ? fragment : null;
		});
	}

	static ListView list(Fragment fragment) {
		// getView is non-null here only because homeSegment waited for the view.
		return (ListView) fragment.getView().findViewById(R.id.content_view);
	}

	static void tapRow(ListView list, int position) {
		// Passing the row view, its position and the adapter's id reaches the list's
		// OnItemClickListener as a real tap would.
		list.performItemClick(AppDriver.row(list, position), position, list.getAdapter().getItemId(position));
	}
}
