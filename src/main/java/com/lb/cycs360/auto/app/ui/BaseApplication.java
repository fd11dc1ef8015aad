/*
 * Application object that sets up the shared ImageLoader with an unbounded disk cache under
 * Constant.IMAGE_CACHE and installs UnCeHandler as the default handler for uncaught exceptions. It
 * also keeps a list of activities that register themselves, so they can all be closed together.
 */
package com.lb.cycs360.auto.app.ui;

import android.app.Activity;
import android.app.Application;

import com.lb.cycs360.auto.app.util.UnCeHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 应用: 记录打开的界面, 初始化图片加载并注册崩溃处理
 */
public class BaseApplication extends Application {

	/**
	 * Filled by addActivity from each screen's onCreate. Entries are never removed one by one,
	 * only all at once by finishActivity.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(Constant.IMAGE_CACHE)))
				.build();
		ImageLoader.getInstance().init(config);
		Thread.setDefaultUncaughtExceptionHandler(new UnCeHandler(this));
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有界面
	 */
	public void finishActivity() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The list is cleared after the loop rather than inside it, so the for-each iterator is
		// not invalidated while activities are being finished.
		activityList.clear();
	}
}
