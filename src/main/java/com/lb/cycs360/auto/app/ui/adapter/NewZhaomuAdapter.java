package com.lb.cycs360.auto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

/**
 * 最新招募适配器
 * 
 */
public class NewZhaomuAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, Object>> mList;
	private DisplayImageOptions mOptions;

	public NewZhaomuAdapter(Context context,
			List<HashMap<String, Object>> list) {
		mContext = context;
		mList = list;

		// Loading, failure and empty-URI states all show the same default head.
		// resetViewBeforeLoading clears a recycled row's old picture before the new one arrives.
		// Images fade in over 100 ms and are cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_person_icon)
				.showImageOnFail(R.drawable.head_person_icon)
				.showImageForEmptyUri(R.drawable.head_person_icon)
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The first bind inflates the row and stores its ViewHolder as the tag. Recycled rows
		// reuse those lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.common_zhaomu_new_item_layout, null);
			holder = new ViewHolder();
			holder.head = (CircleImageView) convertView
					.findViewById(R.id.head);
			holder.project = (TextView) convertView
					.findViewById(R.id.project);
			holder.prostate = (TextView) convertView
					.findViewById(R.id.prostate);
			holder.province1 = (TextView) convertView
					.findViewById(R.id.province1);
			holder.zpnum = (TextView) convertView
					.findViewById(R.id.zpnum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> hash = mList.get(position);
		holder.project.setText(hash.get("project").toString());
		holder.prostate.setText(hash.get("prostate").toString());
		// The map key is "province", while the view id is province1.
		holder.province1.setText(hash.get("province").toString());
		holder.zpnum.setText(hash.get("zpnum").toString());
		// The host prefix means this URL is never empty, so the empty-URI placeholder is never
		// chosen from here.
		String imageUrl = "http://203.0.113.12"
				+ hash.get("userpic");
		ImageLoader.getInstance().displayImage(imageUrl,
				holder.head, mOptions);

		return convertView;
	}

	static class ViewHolder {
		TextView project;
		TextView prostate;
		CircleImageView head;
		TextView province1;
		TextView zpnum;
	}
}
