/*
 * Binds entries to list rows showing three fixed action labels, a price, a date and a running or
 * paused status. Each row is inflated once and its six text views are cached in a ViewHolder tag.
 * Every bind rewrites all six views, so recycled rows carry nothing over, and no click handling is
 * set up here.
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

public class WelfareRightAdapter extends BaseAdapter {
	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	class ViewHolder {
		TextView txt1;
		TextView txt2;
		TextView txt3;
		TextView txt4;
		TextView txt5;
		TextView txt6;
	}
	public WelfareRightAdapter(Activity context,List<HashMap<String, Object>> list) {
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
			// With a null parent, the row root's layout_* attributes from XML are not applied.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.hv_welfare_right_1,null);
						
			viewHolder.txt1 = (TextView) convertView.findViewById(R.id.tv_item1);
			viewHolder.txt2 = (TextView) convertView.findViewById(R.id.tv_item2);
			viewHolder.txt3 = (TextView) convertView.findViewById(R.id.tv_item3);
			viewHolder.txt4 = (TextView) convertView.findViewById(R.id.tv_item4);
			viewHolder.txt5 = (TextView) convertView.findViewById(R.id.tv_item5);
			viewHolder.txt6 = (TextView) convertView.findViewById(R.id.tv_item6);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag(); 
		}
		HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
		// The first three cells always show the same labels in the gq colour, whatever the row
		// holds.
		viewHolder.txt1.setText("评论");viewHolder.txt1.setTextColor(mContext.getResources().getColor(R.color.gq));
		viewHolder.txt2.setText("查看");
		viewHolder.txt2.setTextColor(mContext.getResources().getColor(R.color.gq));
		viewHolder.txt3.setText("联系");viewHolder.txt3.setTextColor(mContext.getResources().getColor(R.color.gq));
		// jiage and getdate must both be present, and each is shown as its toString() text.
		viewHolder.txt4.setText(map.get("jiage"	).toString());
		viewHolder.txt5.setText(map.get("getdate"	).toString());
		// stopser must parse as an integer. A value of 0 shows "正常" in blue, and any other value,
		// such as 1, shows "暂停" in the gq colour.
		Integer stopser = Integer.valueOf(map.get("stopser").toString());
		if(stopser == 0){
			viewHolder.txt6.setText("正常");
			viewHolder.txt6.setTextColor(mContext.getResources().getColor(R.color.common_top_bar_blue));
		} else {
			viewHolder.txt6.setText("暂停");
			viewHolder.txt6.setTextColor(mContext.getResources().getColor(R.color.gq));
		}

		return convertView;
	}
}
