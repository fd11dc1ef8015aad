/*
 * Supplies empty view and listener hooks, adding nothing to what BaseActivity does.
 */
package com.lb.cycs360.auto.app.ui.activity;

import com.lb.cycs360.auto.app.ui.BaseActivity;

public class ContractActivity extends BaseActivity {

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }
}
