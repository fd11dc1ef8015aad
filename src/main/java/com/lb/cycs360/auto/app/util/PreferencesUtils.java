/*
 * Typed get and put helpers over one private SharedPreferences file named by PREFERENCE_NAME.
 * Every write uses commit(), which writes synchronously and returns whether it succeeded, and each
 * call fetches the preferences again from the Context.
 */
package com.lb.cycs360.auto.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置存取
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "CYCS360";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		// A missing key reads as null here, as 0 in getInt and as false in getBoolean, so a stored
		// 0 or false can't be told apart from a missing key.
		return getPreferences(context).getString(key, null);
	}

	public static boolean putInt(Context context, String key, int value) {
		return getPreferences(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return getPreferences(context).getInt(key, 0);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static boolean removeSharedPreferenceByKey(Context context, String key) {
		return getPreferences(context).edit().remove(key).commit();
	}
}
