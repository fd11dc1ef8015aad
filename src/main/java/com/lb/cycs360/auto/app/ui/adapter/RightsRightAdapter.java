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

public class RightsRightAdapter extends BaseAdapter {

	/**
	 * Holds the host activity; it is used to inflate rows and read colours.
	 */
	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	public RightsRightAdapter(Activity context,
			List<HashMap<String, Object>> list) {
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

		// The first bind inflates hv_rights_right_1 and caches six text views in the tag. Recycled
		// rows reuse them.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hv_rights_right_1, null);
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

		// Three fixed labels, written again on every bind.
		holder.txt1.setText("评论");
		holder.txt1.setTextColor(mContext.getResources().getColor(R.color.gq));

		holder.txt2.setText("查看");
		holder.txt2.setTextColor(mContext.getResources().getColor(R.color.gq));

		holder.txt3.setText("联系");
		holder.txt3.setTextColor(mContext.getResources().getColor(R.color.gq));

		// Price and date text are shown as stored, so both keys must hold non-null values.
		holder.txt4.setText(hash.get("jiage").toString());
		holder.txt5.setText(hash.get("getdate").toString());

		// "stopser" must parse as an int. Only 0 shows the normal label in blue; every other value
		// shows paused in gq. Text and colour are both set each time, so recycled rows never keep
		// old state.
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
