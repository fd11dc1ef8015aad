/*
 * Common base for the app's screens. On creation it caches the BaseApplication in mApplication. It
 * provides helpers to start another activity by class with optional extras, to show a centered
 * short toast built from a custom layout, and to show or hide one reusable progress dialog.
 * Subclasses supply initViews and initEvents and call them from their own onCreate.
 */
package com.lb.cycs360.auto.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.view.HandyTextView;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog;

public abstract class BaseActivity extends FragmentActivity {

	protected BaseApplication mApplication;
	private SweetAlertDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void showCustomToast(String text) {
		View toastRoot = LayoutInflater.from(this).inflate(R.layout.common_toast, null);
		((HandyTextView) toastRoot.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.show();
	}

	public void showLoadingDialog(String text) {
		// The dialog is built once on first use and then reused, so later calls only change its
		// title. Because it is not cancelable, the back key cannot close it; only
		// dismissLoadingDialog can.
		if (mLoadingDialog == null) {
			mLoadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			mLoadingDialog.setCancelable(false);
		}
		mLoadingDialog.setTitleText(text);
		mLoadingDialog.show();
	}

	public void dismissLoadingDialog() {
		// Does nothing if the dialog was never created or is already hidden, so callers may call
		// this unconditionally.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
}
