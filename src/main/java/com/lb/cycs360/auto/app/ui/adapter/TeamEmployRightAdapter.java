/*
 * Fills list rows from string-keyed maps, one per applicant, showing sex, age, an experience
 * range, education, an arrival date, a read or unread status and a "查看" link. getView reuses
 * recycled rows through a ViewHolder tag and rewrites all seven text views on each bind, so no
 * value from an earlier row survives. The context must be a TeamEmployActivity, because the link's
 * click handler casts it and calls its personal method with the row's id.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.TeamEmployActivity;

import java.util.HashMap;
import java.util.List;

public class TeamEmployRightAdapter extends BaseAdapter {
	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	class ViewHolder {
		TextView txt1;//性别
		TextView txt2;//年龄
		TextView txt3;//工作年限
		TextView txt4;//文化程度
		TextView txt5;//到岗日期
		TextView txt6;
		TextView txt7;
	}
	public TeamEmployRightAdapter(Activity context,List<HashMap<String, Object>> list) {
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
			// Inflating against the parent without attaching it gives the row the layout params
			// declared in XML.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.hv_team_employ_right_1,parent,false);
						
			viewHolder.txt1 = (TextView) convertView.findViewById(R.id.tv_item1);
			viewHolder.txt2 = (TextView) convertView.findViewById(R.id.tv_item2);
			viewHolder.txt3 = (TextView) convertView.findViewById(R.id.tv_item3);
			viewHolder.txt4 = (TextView) convertView.findViewById(R.id.tv_item4);
			viewHolder.txt5 = (TextView) convertView.findViewById(R.id.tv_item5);
			viewHolder.txt6 = (TextView) convertView.findViewById(R.id.tv_item6);
			viewHolder.txt7 = (TextView) convertView.findViewById(R.id.tv_item7);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag(); 
		}
		// The map is final so the click listener created below can read this row's id when it is
		// tapped.
		final HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);

		// sex is stored as an Integer, so its text is compared with "0".
		if(map.get("sex").toString().equals("0")) {
			viewHolder.txt1.setText("女");
		} else {
			viewHolder.txt1.setText("男");
		}
		viewHolder.txt2.setText(map.get("age").toString()	);
		// exper must parse as an integer. Codes 0 to 4 map to ranges such as 2 giving "3-5年", and
		// any other code clears the text so a recycled row doesn't show a stale range.
		Integer exper = Integer.valueOf(map.get("exper").toString());

        switch (exper) {
		case 0:viewHolder.txt3.setText("1年以内");break;   
		case 1:viewHolder.txt3.setText("1-3年");break;   
		case 2:viewHolder.txt3.setText("3-5年");break;   
		case 3:viewHolder.txt3.setText("5-10年");break;   
		case 4:viewHolder.txt3.setText("10年以上");break;  
		default:viewHolder.txt3.setText("");break;
		}
		viewHolder.txt4.setText(map.get("edutype").toString()	);
		viewHolder.txt5.setText(map.get("GDate").toString()	);
		// A state of 0 shows the unread text in the gq colour; any other number, such as 1, shows
		// the read text in text_color.
		Integer state = Integer.valueOf(map.get("state").toString());
		if(state==0){
			viewHolder.txt6.setText("未读");
			viewHolder.txt6.setTextColor(mContext.getResources().getColor(R.color.gq));
		} else {
			viewHolder.txt6.setText("已读");
			viewHolder.txt6.setTextColor(mContext.getResources().getColor(R.color.text_color));
		}
		viewHolder.txt7.setText("查看");viewHolder.txt7.setTextColor(mContext.getResources().getColor(R.color.gq));
		// Each bind sets a new listener that replaces the old one, so a recycled row always opens
		// the id of the row it now shows.
		viewHolder.txt7.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((TeamEmployActivity)mContext).personal(map.get("id").toString());
			}
		});
		return convertView;
	}
}
