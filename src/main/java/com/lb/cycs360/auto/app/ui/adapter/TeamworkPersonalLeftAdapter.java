/*
 * Puts each row's getname value into the shared left-column cell, without a click action; a
 * missing value makes toString throw.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * 创业邀请-左侧固定列: 邀请人称呼
 */
public class TeamworkPersonalLeftAdapter extends LeftColumnAdapter {

	public TeamworkPersonalLeftAdapter(Activity context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected void bind(TextView cell, HashMap<String, Object> map) {
		cell.setText(map.get("getname").toString());
	}
}
