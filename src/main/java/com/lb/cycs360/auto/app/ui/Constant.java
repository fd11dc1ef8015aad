/*
 * Shared application constants: server base URLs, keys for the config table, SD-card cache
 * directories, intent extra names and image-picker limits, plus one static mutable map for
 * selected images. The path constants are built once, when the class loads, from
 * SDCardUtils.getSDCardPath().
 */
package com.lb.cycs360.auto.app.ui;

import com.lb.cycs360.auto.app.model.ImageItem;
import com.lb.cycs360.auto.app.util.SDCardUtils;

import java.io.File;
import java.util.Map;

public class Constant {

	// 设置AESKEY
	public static final String AES = "YOUR_AES_KEY";
	
	// 正式链接
   public static final String HTTP_URL_4 = "http://203.0.113.10";
	public static final String HTTP_URL_3 = "http://203.0.113.10/platform_ht";
	/**
	 * Activities append a relative path straight onto this value, for example the type extra
	 * followed by "/apply.shtml", so it keeps its trailing slash.
	 */
	public static final String HTTP_URL_1 = "http://203.0.113.10/platform_app/";
	
	// 存储在config表中的key值
	public static final String CYCS360_SHORTCUT = "CYCS360_SHORTCUT";
	public static final String CYCS360_USERID = "CYCS360_USERID";
	public static final String CYCS360_PASSWORD = "CYCS360_PASSWORD";
	public static final String CYCS360_NICKNAME = "CYCS360_NICKNAME";
	public static final String CYCS360_CURRENTTAB_INDEX = "CYCS360_CURRENTTAB_INDEX";
	public static final String CYCS360_VERSION = "CYCS360_VERSION";
	public static final String IS_LOGIN = "IS_LOGIN";
	public static final String IS_USERINFO = "IS_USERINFO";
	
	/** SD缓存 */
	public static final String CACHE_PATH = SDCardUtils.getSDCardPath() + "CYCS360" + File.separator + "tempdata" + File.separator;
	public static final String IMAGE_CACHE = SDCardUtils.getSDCardPath() + "CYCS360" + File.separator + "imageCache" + File.separator;
	public static final String DETAIL_CACHE = SDCardUtils.getSDCardPath() + "CYCS360" + File.separator + "tempdata" + File.separator + "detail" + File.separator;
	
	/** 相册一张图片 */
	public static final int ALBUM_IMAGE_GRIDVIEW_DISPLAYTYPE_SINGLE = 0x01;

	
	/**
	 * extra
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	public static final String EXTRA_ALBUM_NAME = "name";

	/**
	 * Activity
	 */
	public static final int ALBUM_PREVIEW_BACK = 3;
	public static final int MAX_SELECT_IMAGE_COUNT = 10;

	/**
	 * Static and null at first, so every reader must handle null; its value is shared by all code
	 * that uses this class.
	 */
	public static Map<Integer, ImageItem> imagelist = null;
	
	
}
