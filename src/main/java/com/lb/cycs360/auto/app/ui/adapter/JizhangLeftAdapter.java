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

/**
 * 我申请的找会计服务-左侧固定列(服务者): 点击打开该会计服务详情(pid)
 */
public class JizhangLeftAdapter extends BaseAdapter {

	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	public JizhangLeftAdapter(Activity context,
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

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hv_title_left_1, null);
			holder.txt = (TextView) convertView.findViewById(R.id.tv_item1);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, Object> map = (HashMap<String, Object>) this
				.getItem(position);

		holder.txt.setText(map.get("getname").toString());
		holder.txt.setTextColor(mContext.getResources().getColor(R.color.gq));
		holder.txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MessageJizhangActivity) mContext).detail(map.get("pid")
						.toString());
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView txt;
	}
}
