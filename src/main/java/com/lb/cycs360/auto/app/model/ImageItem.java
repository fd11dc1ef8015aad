/*
 * Serializable record of one album picture: its media library id, its file path, and whether the
 * user has currently selected it.
 */
package com.lb.cycs360.auto.app.model;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imageId; // 媒体库中的编号
	public String imagePath; // 图片文件路径
	public boolean isSelected = false; // 是否已选
}
