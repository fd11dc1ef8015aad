/*
 * Overrides BaseActivity's initViews and initEvents with empty bodies, adding no views or
 * listeners of its own.
 */
package com.lb.cycs360.auto.app.ui.activity;

import com.lb.cycs360.auto.app.ui.BaseActivity;

public class InvestorActivity extends BaseActivity {

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}
}
