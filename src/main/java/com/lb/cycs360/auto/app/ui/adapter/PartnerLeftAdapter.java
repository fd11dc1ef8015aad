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
 * 发出创业邀请-左侧固定列: 申请人称呼
 */
public class PartnerLeftAdapter extends BaseAdapter {
	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	class ViewHolder {
		TextView txt;
	}
	public PartnerLeftAdapter(Activity context,List<HashMap<String, Object>> list) {
		mContext = context;
		mList  = list;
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
		ViewHolder viewHolder;		
		if(convertView==null)
		{
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.hv_title_left_1,null);
			viewHolder.txt = (TextView) convertView.findViewById(R.id.tv_item1);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag(); 
		}
		HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);

		viewHolder.txt.setText(map.get("getname").toString());

		return convertView;
	}
}
