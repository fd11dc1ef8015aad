package com.lb.cycs360.auto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.util.PreferencesUtils;

import java.util.HashMap;
import java.util.List;

/**
 * One row per message category. The row's position, not its data, decides which stored count
 * controls the new-item tip.
 */
public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, Object>> mList;
	
	public MessageAdapter(Context context,List<HashMap<String, Object>> list){
		mContext=context;
		mList=list;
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

		// A new row inflates once and caches its four child views in a ViewHolder kept as the
		// view's tag. Recycled rows only read that tag, so they must come from this method.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_item, null);
			holder.mIv=(ImageView)convertView.findViewById(R.id.iv);
			holder.mTips=(ImageView)convertView.findViewById(R.id.tips);
			holder.mTv=(TextView)convertView.findViewById(R.id.tv);
			holder.mNum=(TextView)convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String,Object> hash=mList.get(position);
		holder.mTv.setText(hash.get("tv").toString());
		// "iv" holds a drawable resource id. It may be an Integer or a numeric string, since it is
		// parsed from its text.
		holder.mIv.setBackgroundResource(Integer.valueOf(hash.get("iv").toString()).intValue());
		holder.mNum.setText(hash.get("num").toString());
		
		// Every map needs non-null "tv", "iv" and "num", and "num" must parse as an int.
		Integer num=Integer.valueOf(hash.get("num").toString());
		
		// The tip is shown while the current count differs from the last stored count
		switch (position) {
		// Positions 0 to 5 each use a fixed preference key. A count of 0 hides the tip whatever is
		// stored. equals compares values, whereas == on Integer objects can fail above 127.
		// Example: num 5 with stored 3 shows the tip; num 3 with stored 3 hides it.
		case 0:
			Integer zhaomu1=PreferencesUtils.getInt(mContext, "CYCS360_ZHAOMU1");
			if(num!=0){
				if(!Integer.valueOf(hash.get("num").toString()).equals(zhaomu1)){
					holder.mTips.setVisibility(View.VISIBLE);
				}else{
					holder.mTips.setVisibility(View.GONE);
				}
			}else{
				holder.mTips.setVisibility(View.GONE);
			}
			break;
		case 1:
			if(num!=0){
				Integer zhaomu2=PreferencesUtils.getInt(mContext, "CYCS360_ZHAOMU2");
				if(!Integer.valueOf(hash.get("num").toString()).equals(zhaomu2)){
					holder.mTips.setVisibility(View.VISIBLE);
				}else{
					holder.mTips.setVisibility(View.GONE);
				}
			}else{
				holder.mTips.setVisibility(View.GONE);
			}
			break;
		case 2:
			if(num!=0){
				Integer support1=PreferencesUtils.getInt(mContext, "CYCS360_SUPPORT1");
				if(!Integer.valueOf(hash.get("num").toString()).equals(support1)){
					holder.mTips.setVisibility(View.VISIBLE);
				}else{
					holder.mTips.setVisibility(View.GONE);
				}
			}else{
				holder.mTips.setVisibility(View.GONE);
			}
			break;
		case 3:
			if(num!=0){
				Integer support2=PreferencesUtils.getInt(mContext, "CYCS360_SUPPORT2");
				if(!Integer.valueOf(hash.get("num").toString()).equals(support2)){
					holder.mTips.setVisibility(View.VISIBLE);
				}else{
					holder.mTips.setVisibility(View.GONE);
				}
			}else{
				holder.mTips.setVisibility(View.GONE);
			}
			break;
		case 4:
			if(num!=0){
				Integer service=PreferencesUtils.getInt(mContext, "CYCS360_SERVICE");
				if(!Integer.valueOf(hash.get("num").toString()).equals(service)){
					holder.mTips.setVisibility(View.VISIBLE);
				}else{
					holder.mTips.setVisibility(View.GONE);
				}
			}else{
				holder.mTips.setVisibility(View.GONE);
			}
			break;
		case 5:
			if(num!=0){
				Integer guanzhu=PreferencesUtils.getInt(mContext, "CYCS360_GUANZHU");
				if(!Integer.valueOf(hash.get("num").toString()).equals(guanzhu)){
					holder.mTips.setVisibility(View.VISIBLE);
				}else{
					holder.mTips.setVisibility(View.GONE);
				}
			}else{
				holder.mTips.setVisibility(View.GONE);
			}
			break;
		// Rows after position 5 never change the tip's visibility.
		default:
			break;
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView mIv;
		ImageView mTips;
		TextView mTv;
		TextView mNum;
	}

}
