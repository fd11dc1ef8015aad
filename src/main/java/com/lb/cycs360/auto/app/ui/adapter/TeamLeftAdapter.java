/*
 * Binds the project name of each row into the left column and sends a tap to TeamActivity's open
 * with that row's id.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.TeamActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Left fixed column of the team list: the project name, which opens the project. The context
 * must be a TeamActivity, because the click casts it.
 */
public class TeamLeftAdapter extends LeftColumnAdapter {

	public TeamLeftAdapter(Activity context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected void bind(TextView cell, final HashMap<String, Object> map) {
		// Both project and id must be present; a null value makes toString throw a
		// NullPointerException.
		cell.setText(map.get("project").toString());
		// 点击项目名称查看项目详情
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TeamActivity) mContext).open(map.get("id").toString());
			}
		});
	}
}
