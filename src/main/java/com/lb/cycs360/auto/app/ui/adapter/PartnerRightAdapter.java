package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.PartnerActivity;
import com.lb.cycs360.auto.app.ui.activity.R;

import java.util.HashMap;
import java.util.List;

public class PartnerRightAdapter extends BaseAdapter {

	/**
	 * The click handlers cast this to PartnerActivity, so the adapter must be created with that
	 * activity.
	 */
	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	public PartnerRightAdapter(Activity context,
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

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hv_partner_right_1, parent, false);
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
		// final lets the click listeners below capture this row's map.
		final HashMap<String, Object> hash = (HashMap<String, Object>) getItem(position);
		holder.txt1.setText("简介信息");
		holder.txt1.setTextColor(mContext.getResources().getColor(R.color.gq));

		// A pid1 of "1", compared as text, gets no project link.
		if (!hash.get("pid1").toString().equals("1")) {
			holder.txt2.setText("他的项目");
			holder.txt2.setTextColor(mContext.getResources().getColor(R.color.gq));

			holder.txt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((PartnerActivity)mContext).zhaomu(hash.get("pid1").toString());
				}
			});
		} else {
			// 复用的行清掉上一行的项目链接
			holder.txt2.setText("");
			holder.txt2.setOnClickListener(null);
		}

		holder.txt3.setText("他的要求");
		holder.txt3.setTextColor(mContext.getResources().getColor(R.color.gq));

		// 0 shows the female label; any other value shows the male label.
		if (Integer.valueOf(hash.get("sex").toString()) == 0) {
			holder.txt4.setText("女");
		} else {
			holder.txt4.setText("男");
		}

		Integer exper = Integer.valueOf(hash.get("exper").toString());
		// Only codes 0 to 4 have an experience label; any other code clears the cell.
		switch (exper) {
		case 0:
			holder.txt5.setText("1年以内");
			break;
		case 1:
			holder.txt5.setText("1-3年");
			break;
		case 2:
			holder.txt5.setText("3-5年");
			break;
		case 3:
			holder.txt5.setText("5-10年");
			break;
		case 4:
			holder.txt5.setText("10年以上");
			break;
		default:
			holder.txt5.setText("");
			break;
		}
		// Only the first 10 characters are kept. A shorter value throws
		// StringIndexOutOfBoundsException.
		holder.txt6.setText(hash.get("getdate").toString().substring(0, 10));

		// Listeners are set again on every bind, so a recycled row passes the current row's ids.
		holder.txt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PartnerActivity)mContext).personal(hash.get("id").toString());
			}
		});
		
		holder.txt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PartnerActivity)mContext).support(hash.get("pid").toString());
			}
		});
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
