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

public class RegRightAdapter extends BaseAdapter {

	/**
	 * Holds the host activity; it is used to inflate rows and read colours.
	 */
	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	public RegRightAdapter(Activity context, List<HashMap<String, Object>> list) {
		mContext = context;
		mList = list;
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

		// The first bind inflates hv_reg_right_1 and caches its six text views in the tag.
		// Recycled rows reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hv_reg_right_1, null);
			holder.txt1 = (TextView) convertView.findViewById(R.id.tv_item1);
			holder.txt2 = (TextView) convertView.findViewById(R.id.tv_item2);
			holder.txt3 = (TextView) convertView.findViewById(R.id.tv_item3);
			holder.txt4 = (TextView) convertView.findViewById(R.id.tv_item4);
			holder.txt5 = (TextView) convertView.findViewById(R.id.tv_item5);
			holder.txt6 = (TextView) convertView.findViewById(R.id.tv_item6);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> hash = (HashMap<String, Object>) getItem(position);

		// The first three cells are fixed labels, set again on every bind.
		holder.txt1.setText("评论");
		holder.txt1.setTextColor(mContext.getResources().getColor(R.color.gq));

		holder.txt2.setText("查看");
		holder.txt2.setTextColor(mContext.getResources().getColor(R.color.gq));

		holder.txt3.setText("联系");
		holder.txt3.setTextColor(mContext.getResources().getColor(R.color.gq));

		// "jiage" and "getdate" are shown unchanged, so both must be non-null.
		holder.txt4.setText(hash.get("jiage").toString());
		holder.txt5.setText(hash.get("getdate").toString());

		// "stopser" must parse as an int. 0 means normal, shown in blue. Any other value means
		// paused, shown in gq. Both branches set text and colour, so a recycled row never keeps
		// the previous status.
		Integer stopser = Integer.valueOf(hash.get("stopser").toString());

		if (stopser == 0) {
			holder.txt6.setText("正常");
			holder.txt6.setTextColor(mContext.getResources().getColor(
					R.color.common_top_bar_blue));
		} else {
			holder.txt6.setText("暂停");
			holder.txt6.setTextColor(mContext.getResources().getColor(R.color.gq));
		}

		return convertView;
	}

	class ViewHolder {
		TextView txt1;
		TextView txt2;
		TextView txt3;
		TextView txt4;
		TextView txt5;
		TextView txt6;
	}
}
