package com.lb.cycs360.auto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherStartsSplashWhichHandsOverToMainWithMenuAndTabs() {
		String launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
				.getComponent().getClassName();
		assertEquals(SplashActivity.class.getName(), launcher);

		MainActivity main = AppDriver.startApp();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_left_menu) instanceof MenuLeftFragment);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FragmentHome);
		AppDriver.tab(main, 3);
		AppDriver.await(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FragmentMessage);
	}
}
