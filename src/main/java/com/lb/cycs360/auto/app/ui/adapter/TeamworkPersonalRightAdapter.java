/*
 * Binds member rows to a list: an intro link, optional project and requirement links, sex, an
 * experience range and a date. Each link calls a method on the hosting activity, which must be a
 * TeamworkPersonalActivity, with an id taken from the row's map. Rows are recycled through a
 * ViewHolder tag, so each bind overwrites only the texts and listeners it sets.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.TeamworkPersonalActivity;

import java.util.HashMap;
import java.util.List;

public class TeamworkPersonalRightAdapter extends BaseAdapter {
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
	public TeamworkPersonalRightAdapter(Activity context,List<HashMap<String, Object>> list) {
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
			convertView=LayoutInflater.from(mContext).inflate(R.layout.hv_teamwork_personal_right_1,parent,false);
			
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
		final HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);

			// The intro link is always shown, and its listener is replaced on each bind so it
			// opens this row's id.
			viewHolder.txt1.setText("简介信息");
			viewHolder.txt1.setTextColor(mContext.getResources().getColor(R.color.gq));
			viewHolder.txt1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TeamworkPersonalActivity)mContext).personal(map.get("id").toString());
				}
			});
			// When pid1 equals "1", the project link is hidden by clearing its text. equals()
			// compares the stored object itself, so only a String "1" matches.
			if(!map.get("pid1").equals("1")){
				viewHolder.txt2.setText("他的项目");
				viewHolder.txt2.setTextColor(mContext.getResources().getColor(R.color.gq));
				// The holder is copied into a final local so the anonymous listener can read the
				// cell's current text when clicked.
				final ViewHolder holder = viewHolder;
				holder.txt2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A recycled row can keep a listener from an earlier bind after its text
						// was cleared, so a click does nothing unless the cell still has text.
						if(holder.txt2.getText().toString().trim().length()>0){
							((TeamworkPersonalActivity)mContext).zhaomu(map.get("pid1").toString());
						}
					}
				});
			} else {
				viewHolder.txt2.setText("");
			}
			// pid follows the same rule: "1" clears the requirement link, and any other value
			// shows it and sends clicks to support with pid.
			if(!map.get("pid").equals("1")) {
				viewHolder.txt3.setText("他的要求");
				viewHolder.txt3.setTextColor(mContext.getResources().getColor(R.color.gq));
				final ViewHolder holder = viewHolder;
				holder.txt3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(holder.txt3.getText().toString().trim().length()>0){
							((TeamworkPersonalActivity)mContext).support(map.get("pid").toString());
						}
					}
				});
			} else {
				viewHolder.txt3.setText("");
			}
			// Only a stored String "0" shows the female text; any other value shows the male text.
			if(map.get("sex").equals("0")){
				viewHolder.txt4.setText("女");
			} else {
				viewHolder.txt4.setText("男");
			}
			// exper must parse as an integer. Codes 0 to 4 set a range text, and with any other
			// code the view keeps whatever text it had.
			Integer exper = Integer.valueOf(map.get("exper").toString());
			switch (exper) {
			case 0:viewHolder.txt5.setText("1年以内");break;
			case 1:viewHolder.txt5.setText("1-3年");break;
			case 2:viewHolder.txt5.setText("3-5年");break;
			case 3:viewHolder.txt5.setText("5-10年");break;
			case 4:viewHolder.txt5.setText("10年以上");break;
			}
			// getdate is shown as stored and must be present.
			viewHolder.txt6.setText(map.get("getdate").toString()	);

		return convertView;
	}
}
