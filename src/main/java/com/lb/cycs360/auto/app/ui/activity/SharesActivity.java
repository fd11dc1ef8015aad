/*
 * Activity subclass with empty view and event setup hooks.
 */
package com.lb.cycs360.auto.app.ui.activity;

import com.lb.cycs360.auto.app.ui.BaseActivity;

public class SharesActivity extends BaseActivity {

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}
}
