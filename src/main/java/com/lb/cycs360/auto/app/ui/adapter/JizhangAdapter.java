/*
 * Builds a profile card per map: nickname, sex, certification level, province, an experience band
 * split over a number cell and a unit cell, follower and service counts, two monthly prices, a
 * credit badge and a round avatar loaded asynchronously. The image options built once in the
 * constructor are shared by every row. Rows reuse a static holder stored in the view tag. getView
 * reads the list directly rather than through getItem.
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

public class JizhangAdapter extends BaseAdapter {

	/**
	 * Only used to obtain a LayoutInflater, so any Context works, not just an Activity.
	 */
	private Context mContext;
	private List<HashMap<String, Object>> mList;
	private DisplayImageOptions mOptions;

	public JizhangAdapter(Context context, List<HashMap<String, Object>> list) {
		this.mContext = context;
		this.mList = list;
		// A placeholder icon shows while loading, on failure and for an empty URI. Images are
		// cached in memory and on disk. resetViewBeforeLoading clears the avatar before each load,
		// so a recycled row does not briefly show the previous row's picture. Loaded images fade
		// in over 100 ms.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_person_icon)
				.showImageOnFail(R.drawable.head_person_icon)
				.showImageForEmptyUri(R.drawable.head_person_icon)
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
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
		if (convertView == null) {
			// No parent is given, so the root attributes of jizhang_item_layout are not applied at
			// inflation.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jizhang_item_layout, null);
			holder = new ViewHolder();
			holder.mIvCredit = (ImageView) convertView.findViewById(R.id.iv_credit);
			holder.mIvHead = (CircleImageView) convertView.findViewById(R.id.iv_head);
			holder.mNickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.mSex = (TextView) convertView.findViewById(R.id.sex);
			holder.mAuthtype = (TextView) convertView.findViewById(R.id.authtype);
			holder.mProvince = (TextView) convertView.findViewById(R.id.province);
			holder.mExper = (TextView) convertView.findViewById(R.id.exper);
			holder.mExper1 = (TextView) convertView.findViewById(R.id.exper1);
			holder.mFans = (TextView) convertView.findViewById(R.id.fans);
			holder.mDXLowprice = (TextView) convertView.findViewById(R.id.DXLowprice);
			holder.mJXLowprice = (TextView) convertView.findViewById(R.id.JXLowprice);
			holder.mServernum = (TextView) convertView.findViewById(R.id.servernum);

			holder.mGoodnum = (TextView) convertView.findViewById(R.id.goodnum);
			holder.mReadnum = (TextView) convertView.findViewById(R.id.readnum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, Object> jizhangItem = mList.get(position);
		holder.mNickname.setText(jizhangItem.get("nickname").toString());
		if (jizhangItem.get("sex").equals("0")) {
			holder.mSex.setText("女");
		} else {
			holder.mSex.setText("男");
		}

		// A missing authtype shows the plain level. The string codes "0", "1" and "2" pick the
		// three levels, and any other code sets no text.
		if (jizhangItem.get("authtype") != null) {
			if (jizhangItem.get("authtype").toString().equals("0")) {
				holder.mAuthtype.setText("普通认证");
			} else if (jizhangItem.get("authtype").toString().equals("1")) {
				holder.mAuthtype.setText("身份认证");
			} else if (jizhangItem.get("authtype").toString().equals("2")) {
				holder.mAuthtype.setText("高级认证");
			}
		} else {
			holder.mAuthtype.setText("普通认证");
		}

		holder.mProvince.setText(jizhangItem.get("province").toString());

		// Each band is split over two cells. For example, code "2" puts "3-5" in mExper and "年" in
		// mExper1, and code "4" gives "10" and "年以上". Codes outside "0" to "4" set neither cell.
		if (jizhangItem.get("exper").toString().equals("0")) {
			holder.mExper.setText("1");
			holder.mExper1.setText("年以内");
		} else if (jizhangItem.get("exper").toString().equals("1")) {
			holder.mExper.setText("1-3");
			holder.mExper1.setText("年");
		} else if (jizhangItem.get("exper").toString().equals("2")) {
			holder.mExper.setText("3-5");
			holder.mExper1.setText("年");
		} else if (jizhangItem.get("exper").toString().equals("3")) {
			holder.mExper.setText("5-10");
			holder.mExper1.setText("年");
		} else if (jizhangItem.get("exper").toString().equals("4")) {
			holder.mExper.setText("10");
			holder.mExper1.setText("年以上");
		}

		holder.mFans.setText( jizhangItem.get("fans").toString());
		// Both prices get a per-month suffix appended, so a stored 300 is shown as "300/月".
		holder.mDXLowprice.setText(jizhangItem.get("DXLowprice").toString() + "/月");
		holder.mJXLowprice.setText( jizhangItem.get("JXLowprice").toString()+ "/月");
		holder.mServernum.setText( jizhangItem.get("servernum").toString());
		holder.mGoodnum.setText( jizhangItem.get("goodnum").toString());
		holder.mReadnum.setText( jizhangItem.get("readnum").toString());
		
		// credit 0 hides the badge with GONE, so it takes no space in the row. Codes 1 to 4 make
		// it visible and pick one of four backgrounds, for example 3 uses fw_3. Other values
		// change neither the visibility nor the background.
		Integer credit = Integer.valueOf( jizhangItem.get("credit").toString());
		if ( credit == 0) {
			holder.mIvCredit.setVisibility( View.GONE);
		}else if ( credit == 1) {
			holder.mIvCredit.setVisibility( View.VISIBLE);
			holder.mIvCredit.setBackgroundResource( R.drawable.fw_1);
		}else if(credit == 2){
			holder.mIvCredit.setVisibility( View.VISIBLE);
			holder.mIvCredit.setBackgroundResource( R.drawable.fw_2);
		}else if(credit == 3){
			holder.mIvCredit.setVisibility( View.VISIBLE);
			holder.mIvCredit.setBackgroundResource( R.drawable.fw_3);
		}else if(credit == 4){
			holder.mIvCredit.setVisibility( View.VISIBLE);
			holder.mIvCredit.setBackgroundResource( R.drawable.fw_4);
		}

		// The avatar URL is a fixed host prefix followed by the stored userpic path. The loader
		// fetches it asynchronously into the round image view, using the shared options for
		// placeholders and caching.
		String imageUrl = "http://203.0.113.12" + jizhangItem.get("userpic");
		ImageLoader.getInstance().displayImage(imageUrl, holder.mIvHead,
				mOptions);
		return convertView;
	}

	/**
	 * Declared static, so a holder keeps no reference to the adapter. It stores the fourteen views
	 * looked up once per inflated row.
	 */
	static class ViewHolder {
		private CircleImageView mIvHead;
		private TextView mNickname;
		private TextView mSex;
		private TextView mAuthtype;
		private TextView mProvince;
		private TextView mExper;
		private TextView mExper1;
		private TextView mFans;
		private TextView mDXLowprice;
		private TextView mJXLowprice;
		private TextView mServernum;
		private TextView mGoodnum;
		private TextView mReadnum;

		private ImageView mIvCredit;
	}
}
