/*
 * Binds recruiting-project rows in a list, one HashMap item per row, recycling row views through a
 * ViewHolder kept as each row's tag. getView fills the project text, six benefit tags picked by
 * keyword match and a state icon. It loads the avatar through ImageLoader and shows the first
 * entry of the item's JSONArray of updates with its photo grid, when there is one. Tapping a photo
 * goes through imageBrower to a pager activity, and tapping the row opens the detail activity with
 * the item's id. The context must be an Activity, because the row click casts it to apply a
 * transition.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.ImagePagerActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;
import com.lb.cycs360.auto.app.ui.view.CircleImageView;
import com.lb.cycs360.auto.app.ui.view.NoScrollGridView;
import com.lb.cycs360.auto.app.util.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhaomuAdapter extends BaseAdapter{
	
	private Context mContext;
	
	
	/**
	 * Held by reference, not copied; every getView reads it by position, so the caller owns it and
	 * must keep it in step with what the list shows.
	 */
	private List<HashMap<String, Object>> mList;
	
	private DisplayImageOptions mOptions;
	
	
	public ZhaomuAdapter(Context context,List<HashMap<String, Object>> list){
		mContext = context;
		
		mList = list;
		
		// One set of avatar options for all rows: the head icon shows while loading, on failure
		// and for an empty URI, images are cached in memory and on disk, and resetting before load
		// clears a recycled row's old avatar before the new one fades in over 100 ms.
		mOptions = new DisplayImageOptions.Builder()
		
		.showImageOnLoading(R.drawable.head_person_icon)
		.showImageOnFail(R.drawable.head_person_icon)
		.showImageForEmptyUri(R.drawable.head_person_icon)
		
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.resetViewBeforeLoading(true)
		.displayer(new FadeInBitmapDisplayer(100))
		.build();
		
		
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
		// Every row reports id 0, so items cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// A row is inflated and its child views looked up only the first time; a recycled row gets
		// its holder back from the tag.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.zhaomu_item_layout, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.project = (TextView)convertView.findViewById(R.id.project);
			viewHolder.proInfo = (TextView)convertView.findViewById(R.id.proInfo);
			viewHolder.proState = (TextView)convertView.findViewById(R.id.proState);
			viewHolder.province = (TextView)convertView.findViewById(R.id.province);
			viewHolder.gq = (TextView)convertView.findViewById(R.id.gq);
			viewHolder.qq = (TextView)convertView.findViewById(R.id.qq);
			viewHolder.xc = (TextView)convertView.findViewById(R.id.xc);
			viewHolder.fl = (TextView)convertView.findViewById(R.id.fl);
			viewHolder.jm = (TextView)convertView.findViewById(R.id.jm);
			viewHolder.hz = (TextView)convertView.findViewById(R.id.hz);
			viewHolder.iv_state = (ImageView)convertView.findViewById(R.id.iv_state);
			viewHolder.iv_head = (CircleImageView)convertView.findViewById(R.id.iv_head);
			viewHolder.zpnum = (TextView)convertView.findViewById(R.id.zpnum);
			viewHolder.layout = (LinearLayout)convertView.findViewById(R.id.layout);
			viewHolder.content = (TextView)convertView.findViewById(R.id.content);
			viewHolder.gridView = (NoScrollGridView)convertView.findViewById(R.id.gridView);
			viewHolder.imagenum = (TextView)convertView.findViewById(R.id.imagenum);
			viewHolder.ddate = (TextView)convertView.findViewById(R.id.ddate);
			viewHolder.main = (FrameLayout)convertView.findViewById(R.id.main);
			viewHolder.ri = (TextView)convertView.findViewById(R.id.ri);
			viewHolder.yue = (TextView)convertView.findViewById(R.id.yue);
			viewHolder.readnum = (TextView)convertView.findViewById(R.id.readnum);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Every key read with toString below must be present and non-null, or getView throws
		// before reaching the try block.
		final HashMap<String,Object> map = mList.get(position);
		
		// Names longer than 10 characters are cut to their first 10, with no ellipsis.
		String project = map.get("project").toString();
		if(project.length()>10)
		project = project.substring(0, 10);
		
		viewHolder.project.setText(project);//项目简称
		
		viewHolder.zpnum.setText(map.get("zpnum").toString());//职位数
		
		viewHolder.proInfo.setText(map.get("proinfo").toString());//项目详情
		viewHolder.proState.setText("项目"+map.get("prostate").toString());//项目状态
		viewHolder.province.setText(map.get("province").toString());//项目地址

		viewHolder.readnum.setText("浏览"+map.get("readnum")+"次");//浏览次数
		
		// Each of the six tags is shown on its own when its keyword occurs anywhere in this
		// string, so one string can show several tags; each else branch hides the tag again on a
		// recycled row.
		String zptreat = map.get("zptreat").toString();
		
		if(zptreat.indexOf("股权")>=0){
			viewHolder.gq.setText("股权");
			viewHolder.gq.setVisibility(View.VISIBLE);
		}else{
			viewHolder.gq.setVisibility(View.GONE);
		}
		if(zptreat.indexOf("期权")>=0){
			viewHolder.qq.setText("期权");
			viewHolder.qq.setVisibility(View.VISIBLE);
		}else{
			viewHolder.qq.setVisibility(View.GONE);
		}
		if(zptreat.indexOf("薪酬")>=0){
			viewHolder.xc.setText("薪酬");
			viewHolder.xc.setVisibility(View.VISIBLE);
		}else{
			viewHolder.xc.setVisibility(View.GONE);
		}
		if(zptreat.indexOf("福利")>=0){
			viewHolder.fl.setText("福利");
			viewHolder.fl.setVisibility(View.VISIBLE);
		}else{
			viewHolder.fl.setVisibility(View.GONE);
		}
		if(zptreat.indexOf("加盟")>=0){
			viewHolder.jm.setText("加盟");
			viewHolder.jm.setVisibility(View.VISIBLE);
		}else{
			viewHolder.jm.setVisibility(View.GONE);
		}
		if(zptreat.indexOf("合作")>=0){
			viewHolder.hz.setText("合作");
			viewHolder.hz.setVisibility(View.VISIBLE);
		}else{
			viewHolder.hz.setVisibility(View.GONE);
		}
		
		// Values 1 to 5 each pick a state drawable as the icon background and 0 hides the icon; a
		// non-numeric value throws NumberFormatException outside the try.
		Integer state = Integer.valueOf(map.get("ZState").toString());//职位状态
		// a recycled row may have hidden the state icon
		viewHolder.iv_state.setVisibility(View.VISIBLE);
		if(state==0){
			viewHolder.iv_state.setVisibility(View.GONE);
		}else 	if(state==1){
			viewHolder.iv_state.setBackgroundResource(R.drawable.z);
		}else 	if(state==2){
			viewHolder.iv_state.setBackgroundResource(R.drawable.rq);
		}else 	if(state==3){
			viewHolder.iv_state.setBackgroundResource(R.drawable.yz);
		}else 	if(state==4){
			viewHolder.iv_state.setBackgroundResource(R.drawable.ry);
		}else if(state==5){
			viewHolder.iv_state.setBackgroundResource(R.drawable.tj);
		}
		
		
		// The stored userpic is a path appended to a fixed host, and ImageLoader loads it
		// asynchronously into the avatar view.
		String imageUrl = "http://203.0.113.12"+map.get("userpic");
		ImageLoader.getInstance().displayImage(imageUrl, viewHolder.iv_head,mOptions);//头像
		
		// Only the first update is shown, and an empty array hides the whole update block.
		final JSONArray arr = (JSONArray)map.get("dynamic");
		
		try {
			if(arr.length()>0){
				viewHolder.layout.setVisibility(View.VISIBLE);
				final JSONObject obj = arr.getJSONObject(0);
				
				String ddate = obj.getString("ddate");//最新一条动态
				// ddate needs at least 10 characters, with the month at indices 5-6 and the day at
				// 8-9; a month of "03" becomes index 2 for toMonth.
				viewHolder.yue.setText(DateUtils.toMonth(Integer.valueOf(ddate.substring(5, 7))-1));
				viewHolder.ri.setText(ddate.substring(8, 10));
				
				if(obj.get("content").toString().length()>0){
					viewHolder.content.setVisibility(View.VISIBLE);
					viewHolder.content.setText(obj.getString("content"));	//最新一条动态的内容	
				}else{
					viewHolder.content.setVisibility(View.GONE);
				}
				
				// A positive photo count installs a fresh grid adapter and click listener from the
				// comma-separated imagepic string, so a recycled row never keeps another item's
				// photos; zero or less hides the grid and caption.
				Integer num = obj.getInt("imagenum");
				if(num>0){
					viewHolder.gridView.setVisibility(View.VISIBLE);
					viewHolder.imagenum.setVisibility(View.VISIBLE);
					viewHolder.gridView.setAdapter(new ZhaomuDynamicGridviewAdapter(obj.get("imagepic").toString(), mContext, 2));
					viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							try {
								imageBrower(position, obj.get("imagepic").toString());//照片浏览
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					
					viewHolder.imagenum.setText("共  "+obj.get("imagenum")+"张照片");		
				}else{
					viewHolder.gridView.setVisibility(View.GONE);
					viewHolder.imagenum.setVisibility(View.GONE);
				}
				
			
			
			
				viewHolder.ddate.setText(DateUtils.fromToday(obj.getString("ddate")));//最新一条动态时间

			}else{
				viewHolder.layout.setVisibility(View.GONE);
			}
			// This listener is set inside the try, so a JSON or parsing failure above skips it for
			// this bind.
			viewHolder.main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the item's id is passed, as a string in a serializable map under
					// "filter"; the cast to Activity fails if the adapter was built with a
					// non-Activity context.
					HashMap<String, Object> filter = new HashMap<String, Object>();
					filter.put("id", map.get("id").toString());
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("filter", filter);
					
					Intent intent = new Intent();
					intent.setClass(mContext, ZhaomuDetailActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			});
		} catch (Exception e) {
			// Failures are only printed; the partly bound row is still returned.
			e.printStackTrace();
		}
		
		
		return convertView;
	}
	
	/**
	 * Prefixes each comma-separated file name with the upload directory and passes the tapped
	 * position unchanged as the starting index; for "a.jpg,b.jpg", tapping the second thumbnail
	 * sends two URLs and index 1.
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
	 * Child views are looked up once at inflation and reused by every later bind of that row.
	 */
	static class ViewHolder{
		TextView project,proInfo,proState,province,gq,qq,xc,jm,hz,zpnum,fl,imagenum,ddate,ri,yue,content,readnum;
		ImageView iv_state;
		CircleImageView iv_head;
		LinearLayout layout;
		NoScrollGridView gridView;
		FrameLayout main;
	}
	
	
	
}
