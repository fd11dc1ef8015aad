/*
 * Binds one row per update entry of a recruiting project, recycling row views the same way through
 * a ViewHolder. Each item's date fills month, day and relative-time labels, and its text and photo
 * grid are shown or hidden. Tapping a photo opens the pager through imageBrower, and tapping the
 * row opens the update detail activity. getView has no try block, so a missing key or a malformed
 * date throws to the caller.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.ImagePagerActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDynamicDetailActivity;
import com.lb.cycs360.auto.app.ui.view.NoScrollGridView;
import com.lb.cycs360.auto.app.util.DateUtils;

import java.util.HashMap;
import java.util.List;

public class ZhaomuDynamicAdapter extends BaseAdapter{
	
	
	private Context mContext;
	private List<HashMap<String, Object>> mList;
	
	
	public ZhaomuDynamicAdapter(Context context,List<HashMap<String, Object>> list){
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
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.zhaomu_dynamic_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ddate = (TextView)convertView.findViewById(R.id.ddate);
			viewHolder.content = (TextView)convertView.findViewById(R.id.content);
			viewHolder.gridView = (NoScrollGridView)convertView.findViewById(R.id.gridView);
			viewHolder.imagenum = (TextView)convertView.findViewById(R.id.imagenum);
			viewHolder.mMain = (LinearLayout)convertView.findViewById(R.id.main);
			viewHolder.ri = (TextView)convertView.findViewById(R.id.ri);
			viewHolder.yue = (TextView)convertView.findViewById(R.id.yue);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		final HashMap<String,Object> map = mList.get(position);
		
		
		// ddate needs at least 10 characters shaped like yyyy-MM-dd; the month digits minus one
		// give toMonth a zero-based index, so "11" becomes 10.
		String ddate = map.get("ddate").toString();
		viewHolder.yue.setText(DateUtils.toMonth(Integer.valueOf(ddate.substring(5, 7))-1));
		viewHolder.ri.setText(ddate.substring(8, 10));
		
		if(map.get("content").toString().length()>0){
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.content.setText(map.get("content").toString());	//动态的内容	
		}else{
			viewHolder.content.setVisibility(View.GONE);
		}
		
		
		// imagenum is parsed from its string form; a positive count shows the grid and caption,
		// otherwise both are hidden so a recycled row drops the previous item's photos.
		Integer num = Integer.valueOf(map.get("imagenum").toString());
		if(num>0){
			viewHolder.gridView.setVisibility(View.VISIBLE);
			viewHolder.imagenum.setVisibility(View.VISIBLE);
			viewHolder.gridView.setAdapter(new ZhaomuDynamicGridviewAdapter(map.get("imagepic").toString(), mContext, 2));
			viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						imageBrower(position, map.get("imagepic").toString());//照片浏览
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			viewHolder.imagenum.setText("共  "+map.get("imagenum")+"张照片");		
		}else{
			viewHolder.gridView.setVisibility(View.GONE);
			viewHolder.imagenum.setVisibility(View.GONE);
		}
		
	
	
	
		viewHolder.ddate.setText(DateUtils.fromToday(map.get("ddate").toString()));//动态时间
		
		// Unlike the project list, the whole item map is passed as "filter", and the context must
		// be an Activity for the transition cast.
		viewHolder.mMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("filter", map);
				Intent intent = new Intent();
				intent.setClass(mContext, ZhaomuDynamicDetailActivity.class);
				if(bundle!=null)
					intent.putExtras(bundle);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Prefixes each comma-separated file name with the upload directory and opens the pager at the
	 * tapped grid position; for "x.png,y.png", tapping the first thumbnail sends two URLs and
	 * index 0.
	 */
	private void imageBrower(Integer position, String imagepic) {
		String[] pic = imagepic.split(",");
		
		String[] urls = new String[pic.length];
		for(int i=0;i<pic.length;i++){
			String imageUrl = "http://203.0.113.12/resources/upload/dynamic/"+pic[i];
			urls[i] = imageUrl;
		}
		
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	
	
	/**
	 * Child views are found once at inflation and reused on every recycle.
	 */
	static class ViewHolder{
		TextView imagenum,ddate,ri,yue,content;
		NoScrollGridView gridView;
		LinearLayout mMain;
	}
	
	

}
