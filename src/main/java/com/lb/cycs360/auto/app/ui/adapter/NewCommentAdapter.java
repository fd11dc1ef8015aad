/*
 * Renders a list of comments, each a map with nickname, CDate, CContent and userpic keys, into
 * common_comment_item_layout rows reused through a ViewHolder. The text fields are filled
 * directly, and the avatar is fetched by the shared ImageLoader with one set of display options
 * built in the constructor.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

/**
 * 评论适配器: 头像、昵称、评论时间、评论内容
 */
public class NewCommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, Object>> mList;
	private DisplayImageOptions mOptions;

	public NewCommentAdapter(Context context, List<HashMap<String, Object>> list) {
		mContext = context;
		mList = list;
		// Loading, failure and an empty URI all show head_person_icon. Resetting the view before
		// loading keeps a recycled row from showing the previous commenter's avatar. Images are
		// cached in memory and on disk and fade in over 100 ms.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.common_comment_item_layout, null);
			holder = new ViewHolder();
			holder.head = (CircleImageView) convertView.findViewById(R.id.head);
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.CDate = (TextView) convertView.findViewById(R.id.CDate);
			holder.CContent = (TextView) convertView.findViewById(R.id.CContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = mList.get(position);
		// String.valueOf is used, so a missing key shows the text null instead of throwing.
		holder.nickname.setText(String.valueOf(map.get("nickname")));
		holder.CDate.setText(String.valueOf(map.get("CDate")));
		holder.CContent.setText(String.valueOf(map.get("CContent")));
		// The avatar URL is Constant.HTTP_URL_4 followed by the userpic value, appended as is.
		ImageLoader.getInstance().displayImage(Constant.HTTP_URL_4 + map.get("userpic"), holder.head, mOptions);
		return convertView;
	}

	static class ViewHolder {
		CircleImageView head;
		TextView nickname;
		TextView CDate;
		TextView CContent;
	}
}
