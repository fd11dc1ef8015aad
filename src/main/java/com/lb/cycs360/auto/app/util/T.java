/*
 * Shows a long-duration Toast with the given message.
 */
package com.lb.cycs360.auto.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class T {

	public static void showLong(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
