/*
 * Builds the external storage root path with a trailing separator, so callers can append file
 * names to it directly.
 */
package com.lb.cycs360.auto.app.util;

import android.os.Environment;

import java.io.File;

/**
 * SD卡路径
 */
public class SDCardUtils {

	/**
	 * 外部存储根目录, 以分隔符结尾
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}
}
