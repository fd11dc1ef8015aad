/*
 * Binds a list of string-keyed maps, one per person, to list rows that show profile text, demand
 * tags, a state badge and a round head image. getView inflates the row layout only when no
 * recycled view is given, caches the child views in a ViewHolder stored as the view's tag, then
 * fills every view from the map at that position. The list is held by reference, so the caller
 * changes rows by editing that list and notifying the adapter. Head images load asynchronously
 * through the ImageLoader singleton with the options built in the constructor, so that loader has
 * to be initialised before the first row is drawn.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

public class SupportAdapter extends BaseAdapter{
	private List<HashMap<String, Object>> mList;
	private Context mContext;
	/**
	 * These image options are shared by every row. The same default head icon is used while
	 * loading, on failure and for an empty URI. Images are cached in memory and on disk and reset
	 * before each load, so a recycled row doesn't briefly show the previous person's head.
	 */
	private DisplayImageOptions mOptions;
	
	public SupportAdapter(Context context,List<HashMap<String, Object>> list) {
		this.mContext=context;
		this.mList=list;
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_person_icon)
		.showImageOnFail(R.drawable.head_person_icon)
		.showImageForEmptyUri(R.drawable.head_person_icon)
		.cacheInMemory(true)
		.cacheOnDisk(true).resetViewBeforeLoading(true)
		.displayer(new FadeInBitmapDisplayer(100))
		.build();
	}
	
	@Override
	public int getCount() {
		// The row count follows the caller's list directly, so edits to that list show up once the
		// adapter is notified.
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
        if (convertView==null) {
        	// With a null parent, the layout root's own layout_* attributes from XML are not
        	// applied to the row.
        	convertView=LayoutInflater.from(mContext).inflate(R.layout.support_item_layout,null);			
			viewHolder=new ViewHolder();		
			viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.sex= (TextView) convertView.findViewById(R.id.sex);
			viewHolder.birthday= (TextView) convertView.findViewById(R.id.birthday);
			viewHolder.organ= (TextView) convertView.findViewById(R.id.organ);
			viewHolder.province= (TextView) convertView.findViewById(R.id.province);
			viewHolder.edutype= (TextView) convertView.findViewById(R.id.edutype);
			viewHolder.exper= (TextView) convertView.findViewById(R.id.exper);
			viewHolder.exper1= (TextView) convertView.findViewById(R.id.exper1);
			viewHolder.speciality= (TextView) convertView.findViewById(R.id.speciality);
			viewHolder.authtype= (TextView) convertView.findViewById(R.id.authtype);
			viewHolder.readnum = (TextView) convertView.findViewById(R.id.readnum);
			viewHolder.gq = (TextView) convertView.findViewById(R.id.gq);
			viewHolder.qq = (TextView) convertView.findViewById(R.id.qq);
			viewHolder.xc = (TextView) convertView.findViewById(R.id.xc);
			viewHolder.fl = (TextView) convertView.findViewById(R.id.fl);
			viewHolder.qt = (TextView) convertView.findViewById(R.id.qt);
			viewHolder.iv_state = (ImageView) convertView.findViewById(R.id.iv_state);
			viewHolder.iv_head = (CircleImageView) convertView.findViewById(R.id.iv_head);

			// The holder is stored as the view's tag so later calls that pass this recycled view
			// skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
        // toString() is called on every key read below except authtype, which is null-checked, and
        // userpic, which is concatenated. A missing value for any other key throws
        // NullPointerException.
        HashMap<String, Object> map = mList.get(position);
        viewHolder.nickname.setText(map.get("nickname").toString());
        viewHolder.birthday.setText(map.get("birthday").toString());
        // Only a sex value of "0" shows the female text; any other value, including "1" or an
        // empty string, shows the male text.
        if(map.get("sex").toString().equals("0")) {
        	viewHolder.sex.setText("女");
        } else {
        	viewHolder.sex.setText("男");
        }
        viewHolder.organ.setText(map.get("organ").toString());
        viewHolder.province.setText(map.get("province").toString());
        viewHolder.edutype.setText(map.get("edutype").toString());
        // Codes 0-4 are split across two views: the number goes in exper and the unit suffix in
        // exper1. For example, "2" gives "3-5" + "年", and "4" gives "10" + "年以上". Any other code
        // clears both, so a recycled row doesn't keep the previous row's experience.
        if(map.get("exper").toString().equals("0")) {
        	viewHolder.exper.setText("1");
        	viewHolder.exper1.setText("年以内");
        } else if(map.get("exper").toString().equals("1")) {
        	viewHolder.exper.setText("1-3");
        	viewHolder.exper1.setText("年");
        } else if(map.get("exper").toString().equals("2")) {
        	viewHolder.exper.setText("3-5");
        	viewHolder.exper1.setText("年");
        } else if(map.get("exper").toString().equals("3")) {
        	viewHolder.exper.setText("5-10");
        	viewHolder.exper1.setText("年");
        } else if(map.get("exper").toString().equals("4")) {
        	viewHolder.exper.setText("10");
        	viewHolder.exper1.setText("年以上");
        	
        } else {
        	viewHolder.exper.setText("");
        	viewHolder.exper1.setText("");
        }
        viewHolder.speciality.setText(map.get("speciality").toString());
        // The read count is wrapped in the view-count text, so a readnum of 12 gives "浏览12次".
        viewHolder.readnum.setText("浏览"+map.get("readnum").toString()+"次");
        // authtype: 0普通 1身份 2高级 
        if(map.get("authtype")!=null) {
        	 if(map.get("authtype").toString().equals("0")) {
             	viewHolder.authtype.setText("普通认证");
             } else if(map.get("authtype").toString().equals("1")) {
             	viewHolder.authtype.setText("身份认证");
             } else if(map.get("authtype").toString().equals("2")) {
             	viewHolder.authtype.setText("高级认证");
             }
        } else {
        	viewHolder.authtype.setText("普通认证");
        }
       
        // Each of five tag words is searched for as a substring of demand. A matching word makes
        // its view visible and a missing one hides it, so "股权,薪酬" shows only the gq and xc views.
        // Order and separators in the string don't matter.
        String demand = map.get("demand").toString();
        if(demand.indexOf("股权")>=0) {
        	 viewHolder.gq.setText("股权");
        	 viewHolder.gq.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.gq.setVisibility(View.GONE);
        }
        if(demand.indexOf("期权")>=0) {
       	 viewHolder.qq.setText("期权");
       	 viewHolder.qq.setVisibility(View.VISIBLE);
        } else {
       	viewHolder.qq.setVisibility(View.GONE);
        }
        if(demand.indexOf("薪酬")>=0) {
       	 viewHolder.xc.setText("薪酬");
       	 viewHolder.xc.setVisibility(View.VISIBLE);
        } else {
       	viewHolder.xc.setVisibility(View.GONE);
        }
        if(demand.indexOf("福利")>=0) {
       	 viewHolder.fl.setText("福利");
       	 viewHolder.fl.setVisibility(View.VISIBLE);
        } else {
       	viewHolder.fl.setVisibility(View.GONE);
        }
        if(demand.indexOf("其它")>=0) {
       	 viewHolder.qt.setText("其它");
       	 viewHolder.qt.setVisibility(View.VISIBLE);
        } else {
       	viewHolder.qt.setVisibility(View.GONE);
        }
        
		// state must parse as an integer, or Integer.valueOf throws NumberFormatException.
		Integer state = Integer.valueOf(map.get("state").toString());

        // Visibility is set both ways because rows are recycled. States 1 to 5 show the badge with
        // a per-state background, and any other value hides it.
        if (state>=1 && state<=5) {
        	viewHolder.iv_state.setVisibility(View.VISIBLE);
        }
        if (state==1) {
        	viewHolder.iv_state.setBackgroundResource(R.drawable.z);
		} else if (state==2) {
			viewHolder.iv_state.setBackgroundResource(R.drawable.rq);
		} else if (state==3) {
			viewHolder.iv_state.setBackgroundResource(R.drawable.yz);
		} else if (state==4) {
			viewHolder.iv_state.setBackgroundResource(R.drawable.ry);
		} else if (state==5) {
			viewHolder.iv_state.setBackgroundResource(R.drawable.tj);
		}  else {
			viewHolder.iv_state.setVisibility(View.GONE);
		}
        // The head image URI is the map's userpic appended to a fixed server address, and it is
        // loaded into the round view with the shared options.
        String uri="http://203.0.113.12"+map.get("userpic");
		ImageLoader.getInstance().displayImage(uri, viewHolder.iv_head,
				mOptions);
        return convertView;
	}
	/**
	 * This holder caches one row's child views, and one instance lives in the tag of each inflated
	 * row.
	 */
	static class ViewHolder {
		TextView nickname;//昵称
		TextView sex;//性别
		TextView birthday;
		TextView organ;
		TextView province;
		TextView edutype;
		TextView exper;
		TextView exper1;
		TextView speciality;
		TextView authtype;
		TextView readnum;
		TextView gq;
		TextView qq;
		TextView 	xc;
		TextView 	fl;
		TextView 	qt;
		CircleImageView iv_head;
		ImageView iv_state;
	}
}
