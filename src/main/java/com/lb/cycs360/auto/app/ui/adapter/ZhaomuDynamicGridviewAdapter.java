/*
 * Feeds a grid of dynamic images from one comma-separated string of file names: the constructor
 * splits it into pics, getCount is the number of names, and each cell loads the server image for
 * its name with options built once.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 项目动态的图片九宫格: imagepic 为逗号分隔的文件名, 每格显示一张服务器上的动态图片
 */
public class ZhaomuDynamicGridviewAdapter extends BaseAdapter {

	private Context mContext;

	private String[] pics;

	private DisplayImageOptions mOptions;

	/**
	 * @param mode 显示模式, 调用处均为 2 (服务器上的动态图片)
	 */
	public ZhaomuDynamicGridviewAdapter(String imagepic, Context context, int mode) {
		mContext = context;
		// String.split drops trailing empty parts, so a,b, gives two cells; a null imagepic throws
		// here.
		pics = imagepic.split(",");

		// No loading or failure image is set; resetting the view before loading keeps a recycled
		// cell from showing the previous picture.
		mOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.resetViewBeforeLoading(true)
		.displayer(new FadeInBitmapDisplayer(100))
		.build();
	}

	@Override
	public int getCount() {
		return pics.length;
	}

	@Override
	public Object getItem(int position) {
		return pics[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_dynamic_gridview_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv);
		// Each cell's URL is a fixed upload path followed by the file name as stored.
		String imageUrl = "http://203.0.113.12/resources/upload/dynamic/" + pics[position];
		ImageLoader.getInstance().displayImage(imageUrl, image, mOptions);//动态图片
		return convertView;
	}

}
