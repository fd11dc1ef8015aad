/*
 * Asks the home-screen launcher, by broadcast, to add or remove a shortcut to this app's launch
 * intent. The shortcut is labelled with the application label that getTitle reads. hasShortcut
 * checks for one by querying the launcher's favorites content provider for a row with that title.
 */
package com.lb.cycs360.auto.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import com.lb.cycs360.auto.app.ui.activity.R;

public class Shortcut {
	public static final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
	public static final String UNINSTALL_SHORTCUT_ACTION = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	public static void createShortcut(Context mContext) {
		Intent shortcut = new Intent(INSTALL_SHORTCUT_ACTION);
		Intent shortcutIntent = mContext.getPackageManager()
				.getLaunchIntentForPackage(mContext.getPackageName());
		Parcelable icon = Intent.ShortcutIconResource.fromContext(mContext,
				R.drawable.ic_launcher);
		// duplicate=false asks the launcher not to add a second shortcut of the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getTitle(mContext));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		mContext.sendBroadcast(shortcut);
	}

	public static void delShortcut(Context mContext) {
		Intent shortcut = new Intent(UNINSTALL_SHORTCUT_ACTION);
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getTitle(mContext));
		// Removal sends the same name and launch intent used at creation, so the launcher can
		// match the shortcut.
		Intent shortcutIntent = mContext.getPackageManager()
				.getLaunchIntentForPackage(mContext.getPackageName());
		// 设置删除的快捷方式
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		mContext.sendBroadcast(shortcut);
	}

	public static boolean hasShortcut(Context mContext) {
		boolean result = false;
		String uriStr;
		// Below FROYO the older launcher provider authority is queried, otherwise launcher2.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			uriStr = "content://com.android.launcher.settings/favorites?notify=true";
		else
			uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
		Uri CONTENT_URI = Uri.parse(uriStr);
		// A null cursor or zero rows gives false, and the cursor is closed whenever one is
		// returned.
		Cursor c = mContext.getContentResolver().query(CONTENT_URI, null,
				"title=?", new String[] { getTitle(mContext) }, null);
		if (c != null && c.getCount() > 0) {
			result = true;
		}
		if (c != null) {
			c.close();
		}
		return result;
	}

	/**
	 * Returns null if looking up the label throws.
	 */
	private static String getTitle(Context mContext) {
		String title = null;
		try {
			final PackageManager pm = mContext.getPackageManager();
			title = pm
					.getApplicationLabel(
							pm.getApplicationInfo(mContext.getPackageName(),
									PackageManager.GET_META_DATA)).toString();

		} catch (Exception e) {
		}
		return title;
	}
}
