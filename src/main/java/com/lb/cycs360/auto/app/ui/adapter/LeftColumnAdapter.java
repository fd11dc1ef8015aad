/*
 * Base for the single-column left lists: getView inflates hv_title_left_1 when no view is recycled
 * and hands its tv_item1 TextView, along with the row map, to the subclass's bind. Every row
 * reports id 0.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * 表格左侧固定列: 每行一个单元(hv_title_left_1 的 tv_item1), 由各列表的子类填写内容和点击
 */
public abstract class LeftColumnAdapter extends BaseAdapter {

	protected Activity mContext;
	private List<HashMap<String, Object>> mList;

	public LeftColumnAdapter(Activity context, List<HashMap<String, Object>> list) {
		mContext = context;
		mList = list;
	}

	/** 填写一行的单元 */
	protected abstract void bind(TextView cell, HashMap<String, Object> map);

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
		if (convertView == null) {
			// No ViewHolder is kept, so findViewById runs on each call; bind runs every time, so a
			// recycled cell always gets the current row's text and listener.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hv_title_left_1, parent, false);
		}
		bind((TextView) convertView.findViewById(R.id.tv_item1), mList.get(position));
		return convertView;
	}
}
