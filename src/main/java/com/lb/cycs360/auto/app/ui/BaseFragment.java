/*
 * Base for fragments that forwards navigation, toast and loading-dialog calls to the hosting
 * BaseActivity. These helpers therefore work only while the fragment is attached to an activity of
 * that type.
 */
package com.lb.cycs360.auto.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

	protected abstract void initViews();

	protected abstract void initEvents();

	protected abstract void init();

	/**
	 * The cast fails if the host is not a BaseActivity, and getActivity returns null once the
	 * fragment is detached.
	 */
	private BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	public void startActivity(Class<?> cls) {
		getBaseActivity().startActivity(cls);
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		getBaseActivity().startActivity(cls, bundle);
	}

	public void showCustomToast(String text) {
		getBaseActivity().showCustomToast(text);
	}

	public void showLoadingDialog(String text) {
		getBaseActivity().showLoadingDialog(text);
	}

	public void dismissLoadingDialog() {
		getBaseActivity().dismissLoadingDialog();
	}
}
