/*
 * Every cell shows the same fixed label in the gq colour rather than row data; only the click
 * differs per row, passing the row's id to TeamworkActivity's open.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.TeamworkActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 收到创业邀请-左侧固定列(内容): 点击打开收到邀请的创业伙伴信息
 */
public class TeamworkLeftAdapter extends LeftColumnAdapter {

	public TeamworkLeftAdapter(Activity context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected void bind(TextView cell, final HashMap<String, Object> map) {
		cell.setText("创业伙伴信息");
		cell.setTextColor(mContext.getResources().getColor(R.color.gq));
		// The context must be a TeamworkActivity for this cast to succeed.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TeamworkActivity) mContext).open(map.get("id").toString());
			}
		});
	}
}
