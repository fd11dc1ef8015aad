/*
 * Shows one row per map with province, nickname and date, plus a fixed contact caption. Tapping
 * that caption hands the row's five contact fields to the hosting activity. The activity passed to
 * the constructor must be an EmployActivity, because the click handler casts to it, and the cast
 * runs only on tap.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.EmployActivity;
import com.lb.cycs360.auto.app.ui.activity.R;

import java.util.HashMap;
import java.util.List;

public class EmployRightAdapter extends BaseAdapter {

	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	public EmployRightAdapter(Activity context,
			List<HashMap<String, Object>> list) {
		this.mContext = context;
		this.mList = list;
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

	/**
	 * position is declared final, though only the captured map is read inside the listener.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hv_employ_right_1, parent, false);
			holder.txt1 = (TextView) convertView.findViewById(R.id.tv_item1);
			holder.txt2 = (TextView) convertView.findViewById(R.id.tv_item2);
			holder.txt3 = (TextView) convertView.findViewById(R.id.tv_item3);
			holder.txt4 = (TextView) convertView.findViewById(R.id.tv_item4);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the anonymous listener can capture it. The listener keeps this map
		// until the next bind of the same view attaches a new listener.
		final HashMap<String, Object> map = (HashMap<String, Object>) this
				.getItem(position);

		holder.txt4.setText("联系方式");
		holder.txt4.setTextColor(mContext.getResources().getColor(R.color.gq));

		holder.txt1.setText(map.get("province").toString());

		holder.txt2.setText(map.get("nickname").toString());

		holder.txt3.setText(map.get("GDate").toString());

		// A fresh listener replaces the one left on a recycled view, so a tap always reads the map
		// of the row now shown. All five keys must be present and non-null when tapped, since each
		// value is turned into a String before the call.
		holder.txt4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				((EmployActivity) mContext).contact(map.get("phonenum")
						.toString(), map.get("telnum").toString(), map
						.get("qqnum").toString(),
						map.get("email").toString(), map.get("weibo")
								.toString());

			}
		});

		return convertView;
	}

	/**
	 * Holds the four cells looked up once per inflated row.
	 */
	class ViewHolder {
		TextView txt1;
		TextView txt2;
		TextView txt3;
		TextView txt4;
	}
}
