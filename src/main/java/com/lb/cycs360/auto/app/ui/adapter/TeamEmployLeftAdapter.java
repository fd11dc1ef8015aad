/*
 * Fills each left-column cell with the row's getname value and adds no click handling; the key
 * must map to a non-null value.
 */
package com.lb.cycs360.auto.app.ui.adapter;

import android.app.Activity;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Left fixed column of the team-employ list: the applicant's name.
 */
public class TeamEmployLeftAdapter extends LeftColumnAdapter {

	public TeamEmployLeftAdapter(Activity context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	protected void bind(TextView cell, HashMap<String, Object> map) {
		cell.setText(map.get("getname").toString());
	}
}
