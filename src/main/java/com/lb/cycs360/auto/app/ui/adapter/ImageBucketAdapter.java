/*
 * Lists photo albums for the picker: setData swaps in a list of ImageBucket and refreshes the
 * view, and getView shows each bucket's name, image count and a cover taken from its first image.
 * Rows reuse their views through a ViewHolder kept in the view tag.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.model.ImageBucket;
import com.lb.cycs360.auto.app.ui.activity.PickPhotoCategoryActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表适配器: 封面、相册名、图片数
 */
public class ImageBucketAdapter extends BaseAdapter {

	private Activity mContext;
	/**
	 * Starts empty, so getCount is 0 until setData is called; setData keeps the caller's list
	 * itself rather than a copy.
	 */
	private List<ImageBucket> mDataList = new ArrayList<ImageBucket>();

	public ImageBucketAdapter(Activity context) {
		mContext = context;
	}

	public void setData(List<ImageBucket> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_bucket, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageBucket bucket = mDataList.get(position);
		holder.name.setText(bucket.bucketName);
		// The count gets the 张 suffix, so a bucket with 12 images shows 12张.
		holder.count.setText(bucket.count + "张");
		// 封面为相册第一张图片, 加载前显示默认图
		holder.image.setImageBitmap(PickPhotoCategoryActivity.mPhotoBitmap);
		// The placeholder set just above replaces a recycled row's old cover until loading ends;
		// an album with no images keeps only the placeholder.
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).imagePath, holder.image);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView count;
	}
}
