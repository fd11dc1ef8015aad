/*
 * Shows one six-cell row per map and turns the three action captions into buttons. Comment passes
 * the row's pid, view passes its id, and contact passes five contact fields, each to the hosting
 * activity. The constructor's activity must be a MessageJizhangActivity, because every listener
 * casts to it when tapped. Price, date and the stopser status are bound on each call, and all
 * three listeners are replaced then, so a recycled row acts on the map it now shows.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.MessageJizhangActivity;
import com.lb.cycs360.auto.app.ui.activity.R;

import java.util.HashMap;
import java.util.List;

public class JizhangRightAdapter extends BaseAdapter {

	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	public JizhangRightAdapter(Activity context,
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hv_jizhang_right_1, parent, false);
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

		// Declared final so the three anonymous listeners can capture the row's map.
		final HashMap<String, Object> map = (HashMap<String, Object>) this
				.getItem(position);

		holder.txt1.setText("评论");
		holder.txt1.setTextColor(mContext.getResources().getColor(R.color.gq));

		holder.txt2.setText("查看");
		holder.txt2.setTextColor(mContext.getResources().getColor(R.color.gq));

		holder.txt3.setText("联系");
		holder.txt3.setTextColor(mContext.getResources().getColor(R.color.gq));

		holder.txt4.setText(map.get("jiage").toString());

		holder.txt5.setText(map.get("getdate").toString());

		// Code 0 shows the normal label in common_top_bar_blue. Any other number shows the paused
		// label in the captions' colour. Setting the colour in both branches resets whatever a
		// recycled row carried.
		Integer stopser = Integer.valueOf(map.get("stopser").toString());
		if (stopser == 0) {
			holder.txt6.setText("正常");
			holder.txt6.setTextColor(mContext.getResources().getColor(
					R.color.common_top_bar_blue));
		} else {
			holder.txt6.setText("暂停");
			holder.txt6.setTextColor(mContext.getResources()
					.getColor(R.color.gq));
		}

		// comment receives the pid key, while the view action below uses the id key. Each key must
		// be non-null when tapped.
		holder.txt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				((MessageJizhangActivity) mContext).comment(map.get("pid")
						.toString());
				
			}
		});
		holder.txt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				((MessageJizhangActivity) mContext).personal(map.get("id")
						.toString());
				
			}
		});
		
		// The five contact fields are read at tap time, so each must be present and non-null then,
		// or toString throws.
		holder.txt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				((MessageJizhangActivity) mContext).contact(map.get("phonenum")
						.toString(), map.get("telnum").toString(), map
						.get("qqnum").toString(),
						map.get("email").toString(), map.get("weibo")
								.toString());

			}
		});

		return convertView;
	}

	/**
	 * Caches the six cells found when the row was inflated.
	 */
	class ViewHolder {
		TextView txt1;
		TextView txt2;
		TextView txt3;
		TextView txt4;
		TextView txt5;
		TextView txt6;
	}
}
