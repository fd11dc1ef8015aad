/*
 * Feeds a list view from a list of string-keyed maps, one row per map, each row showing five text
 * cells: a name, a sex label, the age, an experience band and the first ten characters of the
 * GDate value. Row views are recycled through a holder kept in each view's tag, so a map is read
 * only when its row is bound. The constructor keeps the list by reference, and getCount and
 * getItem read it live.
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

public class ConcernRightAdapter extends BaseAdapter {

	private Activity mContext;
	private List<HashMap<String, Object>> mList;

	public ConcernRightAdapter(Activity context,
			List<HashMap<String, Object>> list) {
		this.mContext = context;
		this.mList = list;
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

	/**
	 * Inflates against parent with attachToRoot false only when no recycled view is passed in,
	 * otherwise takes the holder back from the tag. Every cell is then rewritten, so no text from
	 * the row this view showed before survives.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hv_concern_right_1, parent, false);
			holder.txt1 = (TextView) convertView.findViewById(R.id.tv_item1);
			holder.txt2 = (TextView) convertView.findViewById(R.id.tv_item2);
			holder.txt3 = (TextView) convertView.findViewById(R.id.tv_item3);
			holder.txt4 = (TextView) convertView.findViewById(R.id.tv_item4);
			holder.txt5 = (TextView) convertView.findViewById(R.id.tv_item5);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> map = (HashMap<String, Object>) this
				.getItem(position);

		holder.txt1.setText(map.get("GName").toString());

		// The value goes through toString before parsing, so an Integer 1 and a String "1" both
		// work. Code 0 gives the female label and any other number the male label. A non-numeric
		// value throws NumberFormatException.
		Integer sex = Integer.valueOf(map.get("sex").toString());
		if ( sex == 0 ) {
			holder.txt2.setText("女");
		} else {
			holder.txt2.setText("男");
		}

		holder.txt3.setText(map.get("age").toString());

		Integer exper = Integer.valueOf(map.get("exper").toString());
		// Codes 0 to 4 map to experience bands. Any other code clears the cell.
		switch (exper) {
		case 0:
			holder.txt4.setText("1年以内");
			break;
		case 1:
			holder.txt4.setText("1-3年");
			break;
		case 2:
			holder.txt4.setText("3-5年");
			break;
		case 3:
			holder.txt4.setText("5-10年");
			break;
		case 4:
			holder.txt4.setText("10年以上");
			break;
		default:
			holder.txt4.setText("");
			break;
		}

		// GDate must hold at least ten characters, or substring throws. For example, a
		// twelve-character value keeps only its first ten.
		holder.txt5.setText(map.get("GDate").toString().substring(0, 10));

		return convertView;
	}

	/**
	 * Holds the five cell lookups, made once per inflated row, so binding does not repeat
	 * findViewById.
	 */
	class ViewHolder {
		TextView txt1;
		TextView txt2;
		TextView txt3;
		TextView txt4;
		TextView txt5;
	}
}
