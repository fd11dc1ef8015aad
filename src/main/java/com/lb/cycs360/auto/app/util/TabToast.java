/*
 * Shows a short Toast centred on the screen with no offset.
 */
package com.lb.cycs360.auto.app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中显示的提示
 */
public class TabToast {

	public static void makeText(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
