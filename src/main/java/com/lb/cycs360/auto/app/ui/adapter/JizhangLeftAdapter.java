/*
 * Binds each row's getname value into the left column in the gq colour; a tap passes the row's pid
 * to the hosting MessageJizhangActivity's detail.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.MessageJizhangActivity;
import com.lb.cycs360.auto.app.ui.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * 我申请的找会计服务-左侧固定列(服务者): 点击打开该会计服务详情(pid)
 */
public class JizhangLeftAdapter extends LeftColumnAdapter {

	public JizhangLeftAdapter(Activity context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected void bind(TextView cell, final HashMap<String, Object> map) {
		cell.setText(map.get("getname").toString());
		cell.setTextColor(mContext.getResources().getColor(R.color.gq));
		// The cast needs the context to be a MessageJizhangActivity, and getname and pid must be
		// non-null, or toString throws.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MessageJizhangActivity) mContext).detail(map.get("pid").toString());
			}
		});
	}
}
