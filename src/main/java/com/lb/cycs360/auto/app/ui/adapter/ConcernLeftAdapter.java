package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.ConcernActivity;
import com.lb.cycs360.auto.app.ui.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * 我的关注-左侧固定列(服务者): 点击按关注对象的类型(GPath)打开其详情(GId)
 */
public class ConcernLeftAdapter extends BaseAdapter {

	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	public ConcernLeftAdapter(Activity context,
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

		holder.txt.setText(map.get("nickname").toString());
		holder.txt.setTextColor(mContext.getResources().getColor(R.color.gq));
		holder.txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ConcernActivity) mContext).open(map.get("GId")
						.toString(), map.get("GPath").toString());
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView txt;
	}
}
