/*
 * Form for sending a cooperation request: content, contact and name go to the server with the
 * launching intent's "id" as "pid" and the stored user id. The confirm button starts disabled; a
 * TextWatcher on all three fields enables it only while each has text. A click checks the network,
 * then runs the validators in order. Each validator stores its trimmed value in a field that
 * save() posts. A progress dialog shown at request start turns into a success or error state. On
 * success, a thread waits two seconds, then dismisses it and closes the screen.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.graphics.Color;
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

public class SupportEmployActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText mWorkinfo, mContact, mGetname;
	private Button mBack, mBarOk;
	private TextView mBarName;

	/**
	 * Filled by the validators and reset to null at the start of each, so save() posts only values
	 * from the current click.
	 */
	private String id, workinfo, contact, getname;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		mApplication.addActivity(this);
		setContentView(R.layout.activity_employ_support);
		
		// getExtras() must not be null, so the launching intent has to carry an extras bundle with
		// "id".
		id = getIntent().getExtras().getString("id");
		
		// initViews must run before initEvents, which attaches listeners to the views it finds;
		// init runs last to disable the button.
		initViews();
		initEvents();
		init();
	}
	
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarOk = (Button) findViewById(R.id.barOk);
		mBarName = (TextView) findViewById(R.id.barName);
		mWorkinfo = (EditText) findViewById(R.id.workinfo);
		mContact = (EditText) findViewById(R.id.contact);
		mGetname = (EditText) findViewById(R.id.getname);
	}

	protected void initEvents() {
		mBack.setOnClickListener(this);
		mBarOk.setOnClickListener(this);
		// 监听输入文本变化
		mWorkinfo.addTextChangedListener(new TextChange());
		mContact.addTextChangedListener(new TextChange());
		mGetname.addTextChangedListener(new TextChange());
	}
	
	private void init(){
		mBarName.setText("填写创业邀请");
		mBarOk.setVisibility(View.VISIBLE);
		mBarOk.setEnabled(false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.barOk:
			// Connectivity is checked at click time; going offline mid-request is left to the
			// failure callbacks.
			if(NetUtils.isConnected(this)){
				save();
			} else {
				showCustomToast("网络不给力, 请检查您的网络！");
			}
			break;
		default:
			break;
		}
	}
	
	private void save(){
		// && stops at the first failing field, so only one toast and focus change appear and the
		// later fields stay null.
		if(validateWorkinfo() && validateContact() && validateGetname()){
			// 配置弹出Dialog
			final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("正在处理中...");
			// post数据
			RequestParams params = new RequestParams();
			params.put("pid", id);
			params.put("workinfo", workinfo);
			params.put("getname", getname);
			params.put("contact", contact);
			params.put("userid", PreferencesUtils.getString(this, "CYCS360_USERID"));
			String urlString = "http://203.0.113.12/platform_app/support/empolySave.shtml";
			HttpUtils.post(urlString, params, new JsonHttpResponseHandler(){
				
				public void onFinish() {
					super.onFinish();
				}

				public void onStart() {
					super.onStart();
					pDialog.show();
					// Not cancelable while the request is pending.
					pDialog.setCancelable(false);
				}
				
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Turns the open dialog into an error state.
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// 操作失败
					pDialog.setTitleText("操作失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
				}
				
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Routes failures with a non-JSON body to the JSON failure handler with a null
					// body, so both kinds show the same error state.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
				
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// Only status 200 is examined.
					if(statusCode == 200){
						try {
							if(response.getBoolean("success")){
								// 操作成功
								pDialog.setTitleText("操作成功").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
								// 延时退出界面
								new Thread(new Runnable() {
									public void run() {
										try {
											// Keeps the success state visible for two seconds
											// before the dialog is dismissed and the screen
											// closes.
											Thread.sleep(2000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										pDialog.dismiss();
										finish();
									}
								}).start();
							} else {
								// 操作失败
								pDialog.setTitleText("操作失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A missing "success" key is treated the same as false.
							pDialog.setTitleText("操作失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
						}
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	}
	
	private boolean validateWorkinfo(){
		workinfo = null;
		if(isNull(mWorkinfo)){
			showCustomToast("请输入合作内容");
			mWorkinfo.requestFocus();
			return false;
		} else {
			String s = mWorkinfo.getText().toString().trim();
			// Trimmed length counts UTF-16 characters: a 29-character entry is rejected and 30 is
			// accepted, so 30 Chinese characters pass.
			if(s.length() < 30){
				showCustomToast("合作内容长度不少于30位");
				mWorkinfo.requestFocus();
				return false;
			} else {
				workinfo = s;
			}
		}
		return true;
	}
	
	private boolean validateContact(){
		contact = null;
		if(isNull(mContact)){
			showCustomToast("请输入联系方式");
			mContact.requestFocus();
			return false;
		} else {
			contact = mContact.getText().toString().trim();
		}
		return true;
	}
	
	private boolean validateGetname(){
		getname = null;
		if(isNull(mGetname)){
			showCustomToast("请输入您的称呼");
			mGetname.requestFocus();
			return false;
		} else {
			getname = mGetname.getText().toString().trim();
		}
		return true;
	}
	
	private boolean isNull(EditText editText){
		String s = editText.getText().toString().trim();
		// trim() makes whitespace-only input count as empty.
		if (s == null || s.length() <= 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 输入融合文字时监听
	 */
	class TextChange implements TextWatcher{
		public void afterTextChanged(Editable s) {
	
		}
	
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
	
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// These checks use the untrimmed length. A field holding only spaces therefore enables
			// the button, but the validators later reject it.
			boolean hasWorkinfo = mWorkinfo.getText().length() > 0;
			boolean hasContact = mContact.getText().length() > 0;
			boolean hasGetname = mGetname.getText().length() > 0;
			
			if (hasWorkinfo & hasContact & hasGetname) {  
				mBarOk.setTextColor(Color.WHITE);
				mBarOk.setEnabled(true);
			}
			else {
				// A dimmed text colour marks the disabled state.
				mBarOk.setTextColor(0xFFD0EFC6);
				mBarOk.setEnabled(false);
			}
		}
	}
}
