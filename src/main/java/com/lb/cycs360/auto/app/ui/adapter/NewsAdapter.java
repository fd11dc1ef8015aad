package com.lb.cycs360.auto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

/**
 * 新闻适配器
 * 
 */
public class NewsAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> mList;
	private DisplayImageOptions mOptions;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param list
	 */
	public NewsAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.mList = list;
		// Loading, failure and empty-URI states all use the default grid image. Images are cached
		// in memory and on disk and fade in over 100 ms.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_album_grid_image)
				.showImageOnFail(R.drawable.default_album_grid_image)
				.showImageForEmptyUri(R.drawable.default_album_grid_image)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Unlike the other adapters, the id is the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so nothing from an
		// earlier row can carry over.
		View view = LayoutInflater.from(context).inflate(
				R.layout.news_item_layout, null);

		TextView category = (TextView) view.findViewById(R.id.category);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView subhead = (TextView) view.findViewById(R.id.subhead);
		TextView PDate = (TextView) view.findViewById(R.id.PDate);
		TextView readnum = (TextView) view.findViewById(R.id.readnum);

		// All six keys, including "pic", are read; each text key must hold a non-null value.
		HashMap<String, Object> map = mList.get(position);

		category.setText(map.get("category").toString());
		title.setText(map.get("title").toString());
		subhead.setText(map.get("subhead").toString());
		PDate.setText(map.get("PDate").toString());
		readnum.setText(map.get("readnum").toString());

		ImageView image = (ImageView) view.findViewById(R.id.pic);
		// The picture path is appended after the fixed prefix, so the URL is never empty.
		String imageUrl = "http://203.0.113.12/platform_ht"
				+ map.get("pic");
		ImageLoader.getInstance().displayImage(imageUrl, image, mOptions);
		return view;
	}
}
