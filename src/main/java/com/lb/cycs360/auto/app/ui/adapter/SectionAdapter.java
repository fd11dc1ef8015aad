/*
 * Lists the choices of a category filter popup: each section_item row shows a string, and the row
 * at the position given at construction is drawn in common_top_bar_blue with its check mark shown.
 * No setter changes the selection, so it stays fixed for the adapter's life.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;

import java.util.ArrayList;

/**
 * 分类筛选弹出框的条目适配器: 选中的条目高亮并打勾
 */
public class SectionAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mItems;
	/** 选中的条目位置 */
	private int mSelectedPos;

	/**
	 * @param items 分类条目
	 * @param selectedPos 选中的条目位置
	 * @param secindex 分类类型指示(各分类的条目显示方式相同)
	 */
	public SectionAdapter(Context context, ArrayList<String> items, int selectedPos, int secindex) {
		this.mContext = context;
		this.mItems = items;
		// A position outside 0 to getCount()-1, such as -1, leaves every row unhighlighted.
		this.mSelectedPos = selectedPos;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.section_item, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.check = (ImageView) convertView.findViewById(R.id.checkimg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text.setText(mItems.get(position));
		// Both branches set the colour and the check visibility, since a recycled row may carry
		// the other state; INVISIBLE keeps the check's space so the texts stay aligned.
		if (position == mSelectedPos) {
			holder.text.setTextColor(mContext.getResources().getColor(R.color.common_top_bar_blue));
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.text.setTextColor(0xFF696969);
			holder.check.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView text;
		ImageView check;
	}
}
