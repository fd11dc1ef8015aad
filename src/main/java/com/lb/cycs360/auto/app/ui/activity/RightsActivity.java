/*
 * Overrides BaseActivity's initViews and initEvents hooks with empty bodies and sets no layout.
 */
package com.lb.cycs360.auto.app.ui.activity;

import com.lb.cycs360.auto.app.ui.BaseActivity;

/**
 * 权利保障
 *
 */
public class RightsActivity extends BaseActivity{

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		
	}

}
