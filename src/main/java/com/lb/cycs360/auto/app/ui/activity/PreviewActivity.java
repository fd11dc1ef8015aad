/*
 * Declares empty view and event setup hooks, so this class binds no views or listeners itself.
 */
package com.lb.cycs360.auto.app.ui.activity;

import com.lb.cycs360.auto.app.ui.BaseActivity;

/**
 * 预览界面
 */
public class PreviewActivity extends BaseActivity {

	@Override
	protected void initViews() {
	}
	@Override
	protected void initEvents() {
	}
}
