/*
 * Fills the left fixed column of the concern list: each cell shows the row's nickname in the gq
 * colour, and a tap passes the row's GId and GPath to the hosting ConcernActivity's open.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.ConcernActivity;
import com.lb.cycs360.auto.app.ui.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * 我的关注-左侧固定列(服务者): 点击按关注对象的类型(GPath)打开其详情(GId)
 */
public class ConcernLeftAdapter extends LeftColumnAdapter {

	public ConcernLeftAdapter(Activity context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected void bind(TextView cell, final HashMap<String, Object> map) {
		cell.setText(map.get("nickname").toString());
		cell.setTextColor(mContext.getResources().getColor(R.color.gq));
		// The context must be a ConcernActivity because the click casts it, and GId and GPath must
		// be non-null, or toString throws a NullPointerException.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ConcernActivity) mContext).open(map.get("GId").toString(), map.get("GPath").toString());
			}
		});
	}
}
