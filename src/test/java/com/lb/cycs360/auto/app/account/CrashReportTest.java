/*
 * Drives a crash from start to finish: it starts the app, lets an exception escape a plain worker
 * thread, and then checks three effects of the default uncaught-exception handler. It waits for a
 * crash row on the fake server whose file field carries the exception's message. It checks that no
 * log file is left in the app folder on external storage. It checks that a restart of the main
 * screen is scheduled through the AlarmManager while the running screen finishes.
 */
package com.lb.cycs360.auto.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.util.UnCeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void uncaughtExceptionIsLoggedPostedAndTheAppRestarts() throws Exception {
		// the app's folder on the SD card, made by its caches once it has been used
		new File(Environment.getExternalStorageDirectory(), "CYCS360").mkdirs();
		MainActivity main = AppDriver.startApp();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UnCeHandler);
		// a crash on a worker thread, which has no Looper, goes to the app's handler
		String message = "crash " + AppDriver.username("cr");
		Thread worker = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		worker.start();
		// join returns only after the thread has died, and by then its uncaught exception has
		// passed through the default handler; the upload to the server is awaited separately
		// below.
		worker.join();

		// Rows are matched on the message, which holds a unique username, so crash rows left by
		// other tests in the shared store are not picked up.
		List<Map<String, Object>> reports = AppDriver.awaitAny(() -> AppDriver.server().store.where("crash",
				row -> String.valueOf(row.get("file")).contains(message)));
		// The file field must name this class, where the lambda threw, so it carries the trace and
		// not just the message.
		assertTrue(String.valueOf(reports.get(0).get("file")).contains("CrashReportTest"));
		assertEquals("1", reports.get(0).get("version"));
		assertNotNull(reports.get(0).get("model"));
		// The path is the same app folder made at the top, so this checks that cycs360.log is not
		// left there once the report has been handled.
		assertFalse(new File(Environment.getExternalStorageDirectory() + "/CYCS360", "cycs360.log").exists());

		// The alarm's PendingIntent is unwrapped through its shadow to the intent it saved, and
		// that intent's component must be the main screen.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		assertEquals(MainActivity.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());
		// Finishing is checked on the screen taken from startApp, which the handler ends while the
		// alarm brings up a new main screen.
		assertTrue(main.isFinishing());
	}
}
