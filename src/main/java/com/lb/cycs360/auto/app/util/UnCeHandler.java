/*
 * Handles uncaught exceptions for the application passed to the constructor. It starts a toast,
 * appends the crash message and stack to a log file on external storage, posts that file with
 * device details, and deletes it. It then waits three seconds, schedules MainActivity to start one
 * second later through AlarmManager, and finishes the application's activities. The handler that
 * was default at construction is called only when handleException returns false, which happens
 * only for a null throwable.
 */
package com.lb.cycs360.auto.app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.lb.cycs360.auto.app.ui.BaseApplication;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;

public class UnCeHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Captured in the constructor, so it holds whichever handler was default before this one was
	 * installed.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Static so that static postReport can read the stored version; each construction overwrites
	 * it.
	 */
	static BaseApplication application;

	public UnCeHandler(BaseApplication application) {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		UnCeHandler.application = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {

			try {
				// The pause gives the toast thread time to appear before the restart is scheduled
				// and activities finish.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}

			Intent intent = new Intent(
					application.getApplicationContext(),
					MainActivity.class);

			PendingIntent restartIntent = PendingIntent.getActivity(
					application.getApplicationContext(), 0, intent,
					Intent.FLAG_ACTIVITY_NEW_TASK);

			AlarmManager mgr = (AlarmManager) application
					.getSystemService(Context.ALARM_SERVICE);
			// An RTC alarm one second ahead starts MainActivity after this process's activities
			// are finished.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000,
					restartIntent); // 1秒钟后重启应用
			application.finishActivity();
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}

		// A Toast needs a thread with a Looper, so this new thread prepares one and loops to show
		// it.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				T.showLong(application.getApplicationContext(),
						"很抱歉, 程序出现异常, 即将重启...");
				Looper.loop();
			}
		}.start();

		saveCrashInfoToFile(ex);

		sendCrashReportsToServer(application);

		return true;
	}

	/**
	 * Appends (true), so entries pile up until the file is deleted; String.valueOf writes "null"
	 * for a missing message, and any write failure is silently dropped.
	 */
	private void saveCrashInfoToFile(Throwable ex) {
		StackTraceElement[] stack = ex.getStackTrace();
		String message = ex.getMessage();

		final String fileName = "cycs360.log";

		final File file = new File(Environment.getExternalStorageDirectory()
				+ "/CYCS360", fileName);
		try (FileOutputStream fos = new FileOutputStream(file, true)) {
			fos.write("Message:\r\n".getBytes());
			fos.write("---------------------------------------------\r\n"
					.getBytes());
			fos.write(String.valueOf(message).getBytes());
			fos.write("\r\n\r\nStack:\r\n".getBytes());
			fos.write("---------------------------------------------\r\n"
					.getBytes());
			for (int i = 0; i < stack.length; i++) {
				fos.write(stack[i].toString().getBytes());
				fos.write("\r\n".getBytes());
			}
			fos.flush();
		} catch (Exception e) {
		}
	}

	/**
	 * postReport calls FileUtils.readFile on the path before it returns, so the delete happens
	 * after that read.
	 */
	private void sendCrashReportsToServer(Context ctx) {
		final String fileName = "cycs360.log";

		final File file = new File(Environment.getExternalStorageDirectory()
				+ "/CYCS360", fileName);
		
		postReport(Environment.getExternalStorageDirectory()
				+ "/CYCS360/" + fileName);

		// 读取并上传到服务器之后, 删除掉那些已上传的 Crash信息文件
		file.delete();

	}

	/**
	 * If one put throws, the remaining puts are skipped, yet the request is still posted with the
	 * fields already added.
	 */
	public static void postReport(String path) {
		String model = Build.MODEL;
		Integer sdk = Build.VERSION.SDK_INT;
		String release = Build.VERSION.RELEASE;
		final String urlString = "http://203.0.113.12/platform_app/exception/upload.shtml";
		RequestParams params = new RequestParams();
		try {
			params.put("file", FileUtils.readFile(path));
			params.put("model",model);
			params.put("sdk",sdk);
			params.put("release",release);
			params.put("version",PreferencesUtils.getInt(application,"CYCS360_VERSION"));
		} catch (Exception e) {
		}
		// The callbacks run on the main looper and are empty, so the upload's outcome is never
		// used.
		HttpUtils.post(urlString, params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
			}
		});
	}

}
