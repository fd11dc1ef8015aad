/*
 * Checks app start-up end to end: the launcher intent resolves to SplashActivity, the splash hands
 * over to MainActivity with the left menu and home fragments in place, and switching to the
 * message tab and back leaves exactly one list segment in the home container.
 */
package com.lb.cycs360.auto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.SplashActivity;
import com.lb.cycs360.auto.app.ui.fragment.FragmentHome;
import com.lb.cycs360.auto.app.ui.fragment.FragmentMessage;
import com.lb.cycs360.auto.app.ui.fragment.MenuLeftFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsSplashWhichHandsOverToMainWithMenuAndTabs() {
		// Read from the package manager, so it is the manifest's launcher entry that is checked.
		String launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
				.getComponent().getClassName();
		assertEquals(SplashActivity.class.getName(), launcher);

		MainActivity main = AppDriver.startApp();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_left_menu) instanceof MenuLeftFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FragmentHome);
		AppDriver.tab(main, 3);
		// The tab change may commit later, so this waits instead of checking once.
		AppDriver.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FragmentMessage);

		// back on the home tab, its new view holds one list segment, the only one left
		AppDriver.tab(main, 0);
		AppDriver.homeList(main);
		List<Fragment> segments = new ArrayList<>();
		// Counts only added fragments placed in rl_container; entries in the support manager's
		// list may be null.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment != null && fragment.isAdded() && fragment.getId() == R.id.rl_container) {
				segments.add(fragment);
			}
		}
		assertEquals(1, segments.size());
		// The one segment left must have its view directly under the container view.
		assertSame(main.findViewById(R.id.rl_container), segments.get(0).getView().getParent());
	}
}
