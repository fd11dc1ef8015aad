/*
 * Screen on the base activity whose view and event hooks do nothing.
 */
package com.lb.cycs360.auto.app.ui.activity;

import com.lb.cycs360.auto.app.ui.BaseActivity;

public class WelfareActivity extends BaseActivity {

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

}
