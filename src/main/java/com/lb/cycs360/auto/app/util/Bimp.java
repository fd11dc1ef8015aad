/*
 * Holds selected image paths in one static list that every caller reads and changes directly.
 */
package com.lb.cycs360.auto.app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片: 相册选中的图片路径, 供发布动态时读取和上传
 */
public class Bimp {

	public static List<String> drr = new ArrayList<String>();
}
