/*
 * Fills the right-hand columns of the received-invitation table from the same row maps as the left
 * column: getnum goes in the first cell, tappable and coloured gq, and bdate in the second. A tap
 * hands the row's id to the hosting TeamworkActivity's personal, so the context must be that
 * activity.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.TeamworkActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 收到创业邀请-右侧列: 邀请人数(点击查看邀请人)、发布日期
 */
public class TeamworkRightAdapter extends BaseAdapter {
	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	class ViewHolder {
		TextView txt1;//邀请人数
		TextView txt2;//发布日期
	}
	public TeamworkRightAdapter(Activity context,List<HashMap<String, Object>> list) {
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
			convertView=LayoutInflater.from(mContext).inflate(R.layout.hv_teamwork_right_1,parent,false);
			viewHolder.txt1 = (TextView) convertView.findViewById(R.id.tv_item1);
			viewHolder.txt2 = (TextView) convertView.findViewById(R.id.tv_item2);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag(); 
		}
		// The map is final so the click listener can capture it; the listener is replaced on every
		// bind, so a recycled row opens its current row.
		final HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);

		// getnum, id and bdate must all be non-null, or toString throws.
		viewHolder.txt1.setText(map.get("getnum").toString());
		viewHolder.txt1.setTextColor(mContext.getResources().getColor(R.color.gq));
		viewHolder.txt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((TeamworkActivity)mContext).personal(map.get("id").toString());
			}
		});
		viewHolder.txt2.setText(map.get("bdate").toString());

		return convertView;
	}
}
