/*
 * A dialog that shows one of four icon frames by alert type, with title, content text and optional
 * cancel and confirm buttons. Setters store values in fields and apply them to views only after
 * onCreate has found those views. onCreate replays every stored value, so the chained setters work
 * both before and after the dialog is shown. Each button calls its OnSweetClickListener, or
 * dismisses the dialog when that listener is null.
 */
package com.lb.cycs360.auto.app.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;

/**
 * 提示框: 1 错误, 2 成功, 3 警告, 5 进度
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;
	/**
	 * There is no type 4; any value other than these four hides all icon frames.
	 */
	public static final int PROGRESS_TYPE = 5;

	private int mAlertType;
	private String mTitleText;
	private String mContentText;
	private String mCancelText;
	private String mConfirmText;
	private boolean mShowCancel;
	private OnSweetClickListener mCancelClickListener;
	private OnSweetClickListener mConfirmClickListener;

	private TextView mTitleTextView;
	private TextView mContentTextView;
	private Button mConfirmButton;
	private Button mCancelButton;
	private View mErrorFrame;
	private View mSuccessFrame;
	private View mWarningFrame;
	private View mProgressFrame;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context, R.style.alert_dialog);
		// The back key cancels the dialog; a tap outside does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		mAlertType = alertType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mContentTextView = (TextView) findViewById(R.id.content_text);
		mConfirmButton = (Button) findViewById(R.id.confirm_button);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mErrorFrame = findViewById(R.id.error_frame);
		mSuccessFrame = findViewById(R.id.success_frame);
		mWarningFrame = findViewById(R.id.warning_frame);
		mProgressFrame = findViewById(R.id.progress_dialog);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		// Replays whatever setters stored before the views existed.
		setTitleText(mTitleText);
		setContentText(mContentText);
		setCancelText(mCancelText);
		setConfirmText(mConfirmText);
		showCancelButton(mShowCancel);
		changeAlertType(mAlertType);
	}

	public SweetAlertDialog changeAlertType(int alertType) {
		mAlertType = alertType;
		// A null mConfirmButton means onCreate has not run; the type is only stored, and onCreate
		// applies it later.
		if (mConfirmButton != null) {
			mErrorFrame.setVisibility(alertType == ERROR_TYPE ? View.VISIBLE : View.GONE);
			mSuccessFrame.setVisibility(alertType == SUCCESS_TYPE ? View.VISIBLE : View.GONE);
			mWarningFrame.setVisibility(alertType == WARNING_TYPE ? View.VISIBLE : View.GONE);
			mProgressFrame.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
			// Only the progress type hides confirm; cancel visibility is left to showCancelButton.
			mConfirmButton.setVisibility(alertType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText = text;
		// A null title leaves the layout's own text in place.
		if (mTitleTextView != null && mTitleText != null) {
			mTitleTextView.setText(mTitleText);
		}
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContentText = text;
		if (mContentTextView != null && mContentText != null) {
			// The content view is made visible whenever non-null text is applied.
			mContentTextView.setVisibility(View.VISIBLE);
			mContentTextView.setText(mContentText);
		}
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean isShow) {
		mShowCancel = isShow;
		if (mCancelButton != null) {
			mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		mCancelText = text;
		// Non-null text turns the cancel button on. Null keeps its current visibility and does not
		// hide it.
		showCancelButton(mShowCancel || text != null);
		if (mCancelButton != null && mCancelText != null) {
			mCancelButton.setText(mCancelText);
		}
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmText = text;
		if (mConfirmButton != null && mConfirmText != null) {
			mConfirmButton.setText(mConfirmText);
		}
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// Any view other than cancel_button counts as confirm.
		OnSweetClickListener listener = v.getId() == R.id.cancel_button ? mCancelClickListener : mConfirmClickListener;
		if (listener != null) {
			listener.onClick(this);
		} else {
			// With no listener the button just dismisses; a listener that wants the dialog closed
			// must dismiss it itself.
			dismiss();
		}
	}
}
