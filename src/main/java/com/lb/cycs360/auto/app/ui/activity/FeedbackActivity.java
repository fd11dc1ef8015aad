/*
 * Collects free-text feedback and posts it with the stored user id. The bar's OK button starts
 * disabled, and TextChange enables it only while the message field holds text. A tap posts only
 * when NetUtils reports a connection, and shows a toast otherwise. save shows a progress dialog
 * when the request starts and switches it to an error state on any failure, a non-200 status, a
 * false "success" flag or an exception while reading the reply. On success it shows a thank-you
 * message, then a background thread waits two seconds before dismissing the dialog and finishing.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.NetUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private Button mBack, mBarOk;
	private TextView mBarName;
	private EditText mEtMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_feedback);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) this.findViewById(R.id.iv_back);
		mBarName = (TextView) this.findViewById(R.id.barName);
		mBarOk = (Button) this.findViewById(R.id.barOk);
		mEtMessage = (EditText) this.findViewById(R.id.et_message);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mBarOk.setOnClickListener(this);
		mEtMessage.addTextChangedListener(new TextChange());
	}

	private void init() {
		mBarName.setText("意见反馈");
		mBarOk.setVisibility(View.VISIBLE);
		// The button stays disabled until TextChange sees at least one character.
		mBarOk.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.barOk:
			if (NetUtils.isConnected(this)) {
				save();
			} else {
				showCustomToast("网络不给力, 请检查您的网络！");
			}
			break;
		default:
			break;
		}
	}

	private void save() {
		final SweetAlertDialog pDialog = new SweetAlertDialog(FeedbackActivity.this, SweetAlertDialog.PROGRESS_TYPE)
				.setTitleText("提交中...");
		RequestParams params = new RequestParams();
		params.put("content", mEtMessage.getText().toString());
		// The user id is read from preferences under "CYCS360_USERID" at submit time.
		params.put("userid", PreferencesUtils.getString(FeedbackActivity.this, "CYCS360_USERID"));
		String urlString = "http://203.0.113.12/platform_app/exception/saveOpinion.shtml";
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				pDialog.show();
				// The dialog cannot be dismissed by the user while the request is in flight; its
				// outcome handlers change its state instead.
				pDialog.setCancelable(false);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				pDialog.setTitleText("提交失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A reply that is not JSON, such as an error page, fails the same way.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (statusCode == 200) {
						// getBoolean throws when "success" is missing or not a boolean, and a null
						// response throws on access; the catch below turns both into the error
						// state.
						boolean ok = response.getBoolean("success");
						if (ok) {
							pDialog.setTitleText("谢谢您的建议,我们会尽快完善！").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
							// After a 2000 ms sleep on a separate thread, the thread dismisses the
							// dialog and closes the screen, so the thank-you message stays visible
							// for about two seconds.
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									pDialog.dismiss();
									finish();
								}
							}).start();

						} else {
							pDialog.setTitleText("提交失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
						}
					} else {
						pDialog.setTitleText("提交失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					pDialog.setTitleText("提交失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
				}
			}
		});

	}

	class TextChange implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The length is read from the field rather than from s, so the button tracks the
			// field's whole current text.
			boolean hasText = mEtMessage.getText().length() > 0;
			if (hasText) {
				mBarOk.setEnabled(true);
			} else {
				mBarOk.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
