/*
 * Collects an account, a password typed twice, a nickname and a sex choice, checks them locally,
 * and posts them to the registration service. On success it stores the returned user record in
 * preferences and in an encrypted cache file, then opens MainActivity. onCreate finds the views,
 * then attaches listeners. TextChange enables the register button only while all four fields hold
 * text. register() runs the three validators in order, and each one leaves its trimmed value in
 * mAccount, mPass or mNick for the request to read. Every failure path marks the user as not
 * logged in and removes the stored id, nickname and password keys.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog;
import com.lb.cycs360.auto.app.util.AESUtils;
import com.lb.cycs360.auto.app.util.FileUtils;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private Button mBack;
	private TextView mBarName;
	
	private EditText mUsername;
	private EditText mPassword;
	private EditText mRePassword;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioMale;
	private RadioButton mRadioFemale;
	private EditText mNickname;
	private Button mBtnRegister;

	/**
	 * Starts at 1 to match the male option; the radio listener sets 1 for male and 0 for female,
	 * and any other checked id leaves it unchanged.
	 */
	private Integer sex = 1;
	/**
	 * These three are filled only by the validators, which reset them to null before checking, so
	 * they hold a value only after a passing check.
	 */
	private String mAccount;
	private String mPass;
	private String mNick;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_register);
		// initViews must run before initEvents, because the listeners are attached to the fields
		// that initViews looks up.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button)findViewById(R.id.iv_back);
		mBarName = (TextView)findViewById(R.id.barName);
		
		mUsername = (EditText)findViewById(R.id.username);
		mPassword = (EditText)findViewById(R.id.password);
		mRePassword = (EditText)findViewById(R.id.repassword);
		mRadioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		mRadioMale = (RadioButton)findViewById(R.id.radioMale);
		mRadioFemale = (RadioButton)findViewById(R.id.radioFemale);
		mNickname = (EditText)findViewById(R.id.nickname);
		mBtnRegister = (Button)findViewById(R.id.btnRegister);
		
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == mRadioMale.getId()) {
					sex = 1;
				} else if (checkedId == mRadioFemale.getId()) {
					sex = 0;
				}
		    }
		});
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		// Each watcher instance reads all four fields, so a change in any one of them recomputes
		// the button state.
		mUsername.addTextChangedListener(new TextChange());
		mPassword.addTextChangedListener(new TextChange());
		mRePassword.addTextChangedListener(new TextChange());
		mNickname.addTextChangedListener(new TextChange());
	}

	private void init(){
		mBarName.setText("创业超市注册");
	}
	/**
	 * 注册
	 */
	private void register(){
		// The && chain stops at the first failing check, so only one toast appears, and later
		// validators are not run and keep whatever values their last call left.
		if (validateAccount() && validatePwd() && validateNick()) {
			// The dialog is only built here; onStart shows it once the request begins.
			final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText("注册中...");
			RequestParams params = new RequestParams();  
            params.put("username", mAccount);  
            params.put("password", mPass);
            params.put("nickname", mNick);
            // Sent as 1 for male or 0 for female, as set by the radio listener.
            params.put("sex", sex);
			String urlString = "http://203.0.113.12/platform_app/userBase/register.shtml";
			HttpUtils.post(urlString, params, new JsonHttpResponseHandler(){
				@Override
				public void onFinish() {
					super.onFinish();
				}
				@Override
				public void onStart() {
					super.onStart();
					pDialog.show();
					// Making the dialog non-cancelable keeps the user from dismissing it while the
					// request is in flight.
					pDialog.setCancelable(false);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// A network or parse failure clears the login flag and the stored user keys,
					// so no half-finished login state is left behind.
					super.onFailure(statusCode, headers, throwable, errorResponse);
					pDialog.setTitleText("注册失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
					PreferencesUtils.putBoolean(RegisterActivity.this, "IS_LOGIN", false);
					PreferencesUtils.removeSharedPreferenceByKey(RegisterActivity.this, "CYCS360_USERID");
					PreferencesUtils.removeSharedPreferenceByKey(RegisterActivity.this, "CYCS360_NICKNAME");
					PreferencesUtils.removeSharedPreferenceByKey(RegisterActivity.this, "CYCS360_PASSWORD");
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// The cast to JSONObject selects the other overload, so failures with a
					// plain-text body run the same cleanup.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// Only status 200 is handled; any other success status goes straight to super
					// with the dialog unchanged.
					if(statusCode == 200){
						try {
							//删除缓存文件
							String jsonPath = Constant.CACHE_PATH + "/userbase";
							// The old user cache is deleted before the response is inspected, so
							// every 200 reply discards it whatever the outcome.
							if(FileUtils.isFileExist(jsonPath)){
								FileUtils.deleteFile(jsonPath);
							}
							// success true with code 1 means the account was created; success true
							// with any other code is shown as an existing account; success false
							// is shown as a generic failure.
							if (response.getBoolean("success")) {
								if(response.getInt("code") == 1){
									pDialog.setTitleText("注册成功").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
									String retString = response.getString("msg");
									// The "msg" field carries a JSON document as a string, so it
									// is parsed a second time to read userid, usrname and passwd.
									JSONObject object = new JSONObject(retString);
									PreferencesUtils.putBoolean(RegisterActivity.this, "IS_LOGIN", true);
									PreferencesUtils.putBoolean(RegisterActivity.this, "IS_USERINFO", false);
									PreferencesUtils.putString(RegisterActivity.this, "CYCS360_USERID", object.getString("userid"));
									// The nickname preference is filled from the "usrname" key of
									// the returned record, not from the nickname that was typed.
									PreferencesUtils.putString(RegisterActivity.this, "CYCS360_NICKNAME", object.getString("usrname"));
									PreferencesUtils.putString(RegisterActivity.this, "CYCS360_PASSWORD", object.getString("passwd"));
									PreferencesUtils.putBoolean(RegisterActivity.this, "CYCS360_TAB_MESSAGE", false);
									
									//将数据写入到文件中
									retString = AESUtils.encrypt(Constant.AES, retString);
									// The raw "msg" string, not the parsed object, is encrypted
									// with Constant.AES and written to the cache path.
									FileUtils.writeFile(jsonPath, retString, true);
									// A background thread waits 2000 ms so the success dialog
									// stays visible, then dismisses it, opens MainActivity and
									// finishes this screen.
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Thread.sleep(2000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											pDialog.dismiss();
											startActivity(MainActivity.class);
											finish();
										}
									}).start();
								}else{
									pDialog.setTitleText("该账号已存在").changeAlertType(SweetAlertDialog.ERROR_TYPE);
									PreferencesUtils.putBoolean(RegisterActivity.this, "IS_LOGIN", false);
									PreferencesUtils.removeSharedPreferenceByKey(RegisterActivity.this, "CYCS360_USERID");
									PreferencesUtils.removeSharedPreferenceByKey(RegisterActivity.this, "CYCS360_NICKNAME");
									PreferencesUtils.removeSharedPreferenceByKey(RegisterActivity.this, "CYCS360_PASSWORD");
									// Clearing the account fires TextChange, which disables the
									// register button until a new account is typed.
									mUsername.setText("");
								}
							}else{
								pDialog.setTitleText("注册失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
								PreferencesUtils.putBoolean(RegisterActivity.this, "IS_LOGIN", false);
								PreferencesUtils.removeSharedPreferenceByKey(RegisterActivity.this, "CYCS360_USERID");
								PreferencesUtils.removeSharedPreferenceByKey(RegisterActivity.this, "CYCS360_NICKNAME");
								PreferencesUtils.removeSharedPreferenceByKey(RegisterActivity.this, "CYCS360_PASSWORD");
							}
						} catch (Exception e) {
							// A missing key or a bad "msg" string is only printed; preference
							// changes made before the exception stay in place.
							e.printStackTrace();
						}
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	}
	
	//密码验证
	private boolean validatePwd(){
		boolean flag = false;
		// Reset first so that a failed check never leaves an earlier password in place for the
		// request.
		mPass = null;
		if(isNull(mPassword)){
			showCustomToast("请输入密码");
			mPassword.requestFocus();
		}
		else{
			String pwd = mPassword.getText().toString().trim();
			// The trimmed length must be between 6 and 12 inclusive: "abc123" (6) passes, while a
			// 13-character password is rejected.
			if(pwd.length() < 6){
				showCustomToast("密码不能小于6位");
				mPassword.requestFocus();
			}else if(pwd.length() > 12){
				showCustomToast("密码不能大于12位");
				mPassword.requestFocus();
			}else{
				String rePwd = mRePassword.getText().toString().trim();
				// The confirmation is trimmed too, so "abc123 " matches "abc123"; on a mismatch
				// focus goes to the first password field.
				if (!pwd.equals(rePwd)){
					showCustomToast("输入密码不一致");
					mPassword.requestFocus();
				}else{
					flag = true;
					mPass = pwd;
				}
			}
		}
		return flag;
	}
	
	//昵称验证
	private boolean validateNick(){
		boolean flag = false;
		mNick = null;
		if(isNull(mNickname)){
			showCustomToast("请输入昵称");
			mNickname.requestFocus();
		}
		else{
			String nickname = mNickname.getText().toString().trim();
			// There is no minimum beyond being non-empty: a 6-character nickname passes and a
			// 7-character one is rejected.
			if(nickname.length() > 6){
				showCustomToast("昵称长度不能长于6位");
				mNickname.requestFocus();
			}else{
				flag = true;
				mNick = nickname;
			}
		}
		return flag;
	}
	//账号验证
	private boolean validateAccount(){
		boolean flag = false;
		mAccount = null;
		if(isNull(mUsername)){
			showCustomToast("请输入帐号");
			mUsername.requestFocus();
		}
		else{
			//长度验证
			String account = mUsername.getText().toString().trim();
			// Only a minimum of 6 trimmed characters is enforced; there is no upper limit.
			if(account.length() < 6){
				showCustomToast("账号长度不少于6位");
				mUsername.requestFocus();
			}else{
				flag = true;
				mAccount = account;
			}
		}
		return flag;
	}
	//输入框是否为空
	private boolean isNull(EditText editText){
		String txt = editText.getText().toString().trim();
		// Because of the trim, a field holding only spaces counts as empty here, even though
		// TextChange treats it as filled.
		return (txt == null || txt.length()<=0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.btnRegister:
			register();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 监听
	 */
	class TextChange implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			// These checks use the untrimmed length, so "   " enables the button, but the
			// validators then trim it and reject it.
			boolean hasUsername = mUsername.getText().length() > 0;
            boolean hasPassword = mPassword.getText().length() > 0;
            boolean hasRePassword = mRePassword.getText().length() > 0;
            boolean hasNickname = mNickname.getText().length() > 0;
            if (hasUsername & hasPassword & hasRePassword & hasNickname) {
            	mBtnRegister.setTextColor(Color.WHITE);
                mBtnRegister.setEnabled(true);
            }
            else {
            	// The disabled state uses a fixed ARGB text colour in place of white.
            	mBtnRegister.setTextColor(0xFFD0EFC6);
                mBtnRegister.setEnabled(false);
            }
		}
		
	}
}
