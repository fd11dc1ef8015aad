/*
 * Binds recruitment entries to list rows showing a date, a hiring count, a new-items count, a
 * service status and a toggle action. Rows are inflated once per recycled view and their five text
 * views are cached in a ViewHolder tag. Both clickable cells call back into the hosting activity,
 * which must be a TeamActivity, passing this row's id along with a value from the same map.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.TeamActivity;

import java.util.HashMap;
import java.util.List;

public class TeamRightAdapter extends BaseAdapter {
	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	class ViewHolder {
		TextView txt1;
		TextView txt2;//招聘数量
		TextView txt3;
		TextView txt4;//暂停服务
		TextView txt5;//操作
	}
	public TeamRightAdapter(Activity context,List<HashMap<String, Object>> list) {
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
			convertView=LayoutInflater.from(mContext).inflate(R.layout.hv_team_right_1,parent,false);
			viewHolder.txt1 = (TextView) convertView.findViewById(R.id.tv_item1);
			viewHolder.txt2 = (TextView) convertView.findViewById(R.id.tv_item2);
			viewHolder.txt3 = (TextView) convertView.findViewById(R.id.tv_item3);
			viewHolder.txt4 = (TextView) convertView.findViewById(R.id.tv_item4);
			viewHolder.txt5 = (TextView) convertView.findViewById(R.id.tv_item5);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag(); 
		}
		final HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);

		// bdate and zpnum are shown as stored, and each must be present because toString() is
		// called on it.
		viewHolder.txt1.setText(""	+map.get("bdate").toString());
		viewHolder.txt2.setText(""	+map.get("zpnum").toString());
		viewHolder.txt3.setText(map.get("getnew").toString()	);
		// Blue is set first so a recycled row starts from it again, and it changes to the gq
		// colour only when the count isn't zero.
		viewHolder.txt3.setTextColor(mContext.getResources().getColor(R.color.common_top_bar_blue));
		// getnew is stored as an Integer, so its text is compared with "0".
		if(!map.get("getnew").toString().equals("0"))
		{
			viewHolder.txt3.setTextColor(mContext.getResources().getColor(R.color.gq));
		}
		// When stopser is "0", the status cell shows "正常" and the action cell offers "暂停" in
		// opposite colours. Any other value swaps both the texts and the colours.
		if(map.get("stopser").toString().equals("0")){
			viewHolder.txt4.setText("正常");
			viewHolder.txt5.setText("暂停");
			viewHolder.txt4.setTextColor(mContext.getResources().getColor(R.color.common_top_bar_blue));
			viewHolder.txt5.setTextColor(mContext.getResources().getColor(R.color.gq));
		} else {
			viewHolder.txt4.setText("暂停");
			viewHolder.txt5.setText("正常");
			viewHolder.txt4.setTextColor(mContext.getResources().getColor(R.color.gq));
			viewHolder.txt5.setTextColor(mContext.getResources().getColor(R.color.common_top_bar_blue));
		}

		// Tapping the new-items count passes the row's id and its getnum value to the activity.
		viewHolder.txt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TeamActivity)mContext).getnum(map.get("id").toString(),map.get("getnum").toString());		
			}
		});
		// The action cell passes the row's id and its current stopser value, the same value that
		// chose the labels above.
		viewHolder.txt5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TeamActivity)mContext).setStopser(map.get("id").toString(),map.get("stopser").toString());		
			}
		});
		return convertView;
	}
}
