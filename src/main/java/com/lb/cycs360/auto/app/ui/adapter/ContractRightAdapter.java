/*
 * Binds each map to a six-cell row: three fixed action captions drawn in one colour, the jiage and
 * getdate values, and a status cell whose text and colour come from the numeric stopser field.
 * Rows are recycled through a tag-held holder, and every cell is rewritten on each bind because a
 * reused view keeps the previous row's text and colour. No click handling is attached here.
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

public class ContractRightAdapter extends BaseAdapter {

	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	public ContractRightAdapter(Activity context,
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			// With a null parent, the layout attributes on the XML root are not applied at
			// inflation. The list view supplies the row's layout parameters when it adds the row.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hv_contract_right_1, null);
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

		HashMap<String, Object> map = (HashMap<String, Object>) this
				.getItem(position);

		// These three captions never depend on the row data, yet they are set on every bind
		// together with their colour.
		holder.txt1.setText("评论");
		holder.txt1.setTextColor(mContext.getResources().getColor(R.color.gq));

		holder.txt2.setText("查看");
		holder.txt2.setTextColor(mContext.getResources().getColor(R.color.gq));

		holder.txt3.setText("联系");
		holder.txt3.setTextColor(mContext.getResources().getColor(R.color.gq));

		holder.txt4.setText(map.get("jiage").toString());

		holder.txt5.setText(map.get("getdate").toString());

		// stopser 0 shows the normal label in common_top_bar_blue. Any other number, for example 1
		// or 2, shows the paused label in the captions' colour. Both branches set a colour, so a
		// recycled row never keeps the other state's colour.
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

		return convertView;
	}

	/**
	 * Caches the six cells found once when the row is inflated.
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
