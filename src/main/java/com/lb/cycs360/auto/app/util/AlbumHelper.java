/*
 * Reads image rows from the external MediaStore and groups them by bucket, caching the result in
 * one process-wide instance. getHelper keeps the ContentResolver of the first Context it is given
 * and ignores later ones. getImagesBucketList builds the grouping on first use or when refresh is
 * true, and otherwise returns the cached buckets. Rows come newest-modified first and the
 * LinkedHashMap keeps first-seen order, so buckets are ordered by their newest image and each
 * bucket lists its images newest first.
 */
package com.lb.cycs360.auto.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lb.cycs360.auto.app.model.ImageBucket;
import com.lb.cycs360.auto.app.model.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册助手: 从媒体库读取图片, 按相册(文件夹)分组
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private ContentResolver mResolver;
	// 相册编号 -> 相册
	private LinkedHashMap<String, ImageBucket> mBucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Set even when the query gives no cursor, so an empty result is not read again until refresh
	 * is true.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper(Context context) {
		mResolver = context.getContentResolver();
	}

	public static AlbumHelper getHelper(Context context) {
		if (instance == null) {
			instance = new AlbumHelper(context);
		}
		return instance;
	}

	/**
	 * 读取媒体库中的图片, 按相册分组
	 */
	private void buildImagesBucketList() {
		mBucketList.clear();
		String[] columns = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATA };
		Cursor cur = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					String id = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));
					String bucketId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
					String bucketName = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					String path = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
					// Buckets are keyed by BUCKET_ID, not by name, so two folders with the same
					// display name stay apart; bucketName comes from the first row seen.
					ImageBucket bucket = mBucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = bucketName;
						bucket.imageList = new ArrayList<ImageItem>();
						mBucketList.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					item.imageId = id;
					item.imagePath = path;
					bucket.imageList.add(item);
					// count always equals imageList.size(), since both grow together here and a
					// new bucket starts with an empty list.
					bucket.count++;
				}
			} finally {
				cur.close();
			}
		}
		hasBuildImagesBucketList = true;
	}

	/**
	 * 相册列表
	 * @param refresh 是否重新读取媒体库
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A new list on each call, but the ImageBucket objects in it are the ones held in the map,
		// and a rebuild clears the map and creates new ones.
		return new ArrayList<ImageBucket>(mBucketList.values());
	}
}
