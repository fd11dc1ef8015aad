/*
 * Shows the images of one album in a grid and lets the user tick them. A tap flips the item's
 * isSelected flag, counts it in selectTotal, and records or drops its path in the public map,
 * keyed by imageId. The selection cap also counts images already held in Bimp.drr; when the cap is
 * reached, the handler gets message 0 and nothing changes. After each accepted tap, the
 * TextCallback, if one is set, receives the new total.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lb.cycs360.auto.app.model.ImageItem;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.activity.PickPhotoCategoryActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.util.Bimp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册图片适配器: 点击图片选中或取消, 已选图片的路径保存在 map 中
 */
public class ImageGridAdapter extends BaseAdapter {

	private Activity mContext;
	private List<ImageItem> mDataList;
	private Handler mHandler;
	private TextCallback textcallback = null;
	/**
	 * Counts the images ticked through this adapter; it drives both the cap check and the
	 * callback.
	 */
	private int selectTotal = 0;
	// 图片编号 -> 已选图片路径
	public Map<String, String> map = new HashMap<String, String>();

	public interface TextCallback {
		public void onListen(int count);
	}

	public ImageGridAdapter(Activity context, List<ImageItem> list, Handler handler) {
		mContext = context;
		mDataList = list;
		mHandler = handler;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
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
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.isselected = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageItem item = mDataList.get(position);
		holder.image.setImageBitmap(PickPhotoCategoryActivity.mPhotoBitmap);
		ImageLoader.getInstance().displayImage("file://" + item.imagePath, holder.image);
		holder.isselected.setImageResource(item.isSelected ? R.drawable.ic_takephoto_album_img_selected
				: R.drawable.ic_takephoto_album_img_select_nor);
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with 7 paths in Bimp.drr and 2 ticked here, a further tap succeeds only
				// if 9 is below Constant.MAX_SELECT_IMAGE_COUNT; unticking is always allowed.
				if (item.isSelected) {
					// 取消选中
					item.isSelected = false;
					selectTotal--;
					map.remove(item.imageId);
				} else if (Bimp.drr.size() + selectTotal < Constant.MAX_SELECT_IMAGE_COUNT) {
					// 选中, 连同已选图片最多10张
					item.isSelected = true;
					selectTotal++;
					map.put(item.imageId, item.imagePath);
				} else {
					mHandler.sendEmptyMessage(0);
					return;
				}
				holder.isselected.setImageResource(item.isSelected ? R.drawable.ic_takephoto_album_img_selected
						: R.drawable.ic_takephoto_album_img_select_nor);
				if (textcallback != null) {
					textcallback.onListen(selectTotal);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		ImageView isselected;
	}
}
