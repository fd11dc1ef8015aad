/*
 * Logs a user in. The account must be at least 6 trimmed characters and the password 6 to 12, and
 * they are posted with "t" set to "2". On a successful login it records the session in preferences
 * and writes AES-encrypted copies of the returned JSON into cache files. It also compares six
 * counters from the returned state with those stored in preferences to set the CYCS360_TAB_MESSAGE
 * flag. A request failure or wrong credentials clears the stored login values and both input
 * fields. `TextChange` enables the login button and changes its colour only while both fields have
 * text.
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

import com.lb.cycs360.auto.app.ui.activity.R;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private Button mBack,mBtnLogin;
	private TextView mBarName,mRegister;
	private EditText mUsername,mPassword;
	/**
	 * Set by `validateAccount` and `validatePwd` to the trimmed input, or null when a check fails.
	 */
	private String mAccount,mPass;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_login);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mUsername = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		mBtnLogin = (Button) findViewById(R.id.btnLogin);
		mRegister = (TextView) findViewById(R.id.register);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mUsername.addTextChangedListener(new TextChange());
		mPassword.addTextChangedListener(new TextChange());
	}
	
	private void init(){
		mBarName.setText("创业超市登录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back opens `MainActivity` explicitly before finishing, rather than only closing this
			// screen.
			startActivity(MainActivity.class);
			finish();
			break;
		case R.id.btnLogin:
			login();
			break;
		case R.id.register:
			startActivity(RegisterActivity.class);
			LoginActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 登录到服务器
	 */
	private void login(){
		// The && means the password is checked only after the account passes, so at most one toast
		// appears.
		if(validateAccount()&& validatePwd()){
			final SweetAlertDialog pDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.PROGRESS_TYPE)
            .setTitleText("登录中...");
			try {
				RequestParams params = new RequestParams();
				params.put("username", mAccount);
		        params.put("password", mPass);
		        // Always sent as the fixed string "2".
		        params.put("t","2");
		        String urlString = "http://203.0.113.12/platform_app/userBase/login.shtml";
		        HttpUtils.post(urlString, params,new JsonHttpResponseHandler(){

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onStart() {
						super.onStart();
						  pDialog.show();
				          pDialog.setCancelable(false);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// After any request failure the session is cleared: IS_LOGIN becomes
						// false, the stored user id, nickname and password are removed, and both
						// inputs are emptied.
						super.onFailure(statusCode, headers, throwable, errorResponse);
						pDialog.setTitleText("登录失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
						PreferencesUtils.putBoolean(LoginActivity.this, "IS_LOGIN", false);
						PreferencesUtils.removeSharedPreferenceByKey(LoginActivity.this, "CYCS360_USERID");
						PreferencesUtils.removeSharedPreferenceByKey(LoginActivity.this, "CYCS360_NICKNAME");
						PreferencesUtils.removeSharedPreferenceByKey(LoginActivity.this, "CYCS360_PASSWORD");
						mUsername.setText("");
						mPassword.setText("");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A non-JSON failure body goes to the JSON overload above, so it clears
						// the session the same way.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if(statusCode == 200){
							try {
								// The cached userbase file is deleted before "success" is read. So
								// any 200 response, even a rejected login, removes the previous
								// copy.
								String jsonPath = Constant.CACHE_PATH+"/userbase";
								if(FileUtils.isFileExist(jsonPath)){
									FileUtils.deleteFile(jsonPath);
								}
								if (response.getBoolean("success")) {
									// There are three outcomes. success true with code 1 is a
									// login; success true with any other code means wrong
									// credentials and clears the session; success false only shows
									// "登录失败" and leaves the preferences as they were.
									if (response.getInt("code") == 1) {
										pDialog.setTitleText("登录成功").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
										JSONObject json = response.getJSONObject("map");
										String employ_state = json.getString("state");
										// "state", "base" and "info" are read as strings. "base"
										// holds JSON text that is parsed again to get userid,
										// usrname and passwd.
										String userbase = json.getString("base");
										String userinfo = json.getString("info");
										JSONObject base = new JSONObject(userbase);
							            PreferencesUtils.putBoolean(LoginActivity.this, "IS_LOGIN", true);
							            PreferencesUtils.putString(LoginActivity.this, "CYCS360_USERID", base.getString("userid"));
							            PreferencesUtils.putString(LoginActivity.this, "CYCS360_NICKNAME", base.getString("usrname"));
							            PreferencesUtils.putString(LoginActivity.this, "CYCS360_PASSWORD", base.getString("passwd"));
									    // The raw base JSON is encrypted with `Constant.AES`
									    // before it is written, so the cache file never holds the
									    // plain string.
									    userbase = AESUtils.encrypt(Constant.AES, userbase);
										FileUtils.writeFile(jsonPath, userbase, true);
										// When info equals "1", IS_USERINFO is set false and no
										// userinfo file is written. Otherwise the old userinfo
										// file is replaced with the encrypted text and the flag is
										// set true.
										if(!userinfo.equals("1")){
											PreferencesUtils.putBoolean(LoginActivity.this, "IS_USERINFO", true);
											jsonPath = Constant.CACHE_PATH+"/userinfo";
											if(FileUtils.isFileExist(jsonPath)){
												FileUtils.deleteFile(jsonPath);
											}
											userinfo = AESUtils.encrypt(Constant.AES, userinfo);
											FileUtils.writeFile(jsonPath, userinfo, true);
										}else{
											PreferencesUtils.putBoolean(LoginActivity.this, "IS_USERINFO", false);
										}
										if(employ_state!=null){
											jsonPath = Constant.CACHE_PATH+"/employ_state";
											if(FileUtils.isFileExist(jsonPath)){
												FileUtils.deleteFile(jsonPath);
											}
											JSONObject state = new JSONObject(employ_state);
											// These are the counters stored on the device,
											// compared below with the server's values under the
											// same names.
											Integer zhaomu1 = PreferencesUtils.getInt(LoginActivity.this, "CYCS360_ZHAOMU1");
											Integer zhaomu2 = PreferencesUtils.getInt(LoginActivity.this, "CYCS360_ZHAOMU2");
											Integer support1 = PreferencesUtils.getInt(LoginActivity.this, "CYCS360_SUPPORT1");
											Integer support2 = PreferencesUtils.getInt(LoginActivity.this, "CYCS360_SUPPORT2");
											Integer service = PreferencesUtils.getInt(LoginActivity.this, "CYCS360_SERVICE");
											Integer guanzhu = PreferencesUtils.getInt(LoginActivity.this, "CYCS360_GUANZHU");
											Integer zhaomu1_1 = state.getInt("zhaomu1");
											Integer zhaomu2_1 = state.getInt("zhaomu2");
											Integer support1_1 = state.getInt("support1");
											Integer support2_1 = state.getInt("support2");
											Integer service_1 = state.getInt("service");
											Integer guanzhu_1 = state.getInt("guanzhu");
											// The nested checks set CYCS360_TAB_MESSAGE false only
											// when all six pairs are equal; any single difference
											// sets it true. For example, a stored zhaomu1 of 3 and
											// a server zhaomu1 of 4 give true. `Integer.equals`
											// compares values, not references.
											if(zhaomu1_1.equals(zhaomu1)){
												if(zhaomu2_1.equals(zhaomu2)){
													if(support1_1.equals(support1)){
														if(support2_1.equals(support2)){
															if(service_1.equals(service)){
																if(guanzhu_1.equals(guanzhu)){
																	PreferencesUtils.putBoolean(LoginActivity.this, "CYCS360_TAB_MESSAGE", false);
																}else{
																	PreferencesUtils.putBoolean(LoginActivity.this, "CYCS360_TAB_MESSAGE", true);
																}
															}else{
																PreferencesUtils.putBoolean(LoginActivity.this, "CYCS360_TAB_MESSAGE", true);
															}
														}else{
															PreferencesUtils.putBoolean(LoginActivity.this, "CYCS360_TAB_MESSAGE", true);
														}
													}else{
														PreferencesUtils.putBoolean(LoginActivity.this, "CYCS360_TAB_MESSAGE", true);
													}
												}else{
													PreferencesUtils.putBoolean(LoginActivity.this, "CYCS360_TAB_MESSAGE", true);
												}
											}else{
												PreferencesUtils.putBoolean(LoginActivity.this, "CYCS360_TAB_MESSAGE", true);
											}
											// The state is cached only after the comparison. The
											// preference counters themselves are not updated here.
											employ_state = AESUtils.encrypt(Constant.AES, employ_state);
											FileUtils.writeFile(jsonPath, employ_state, true);
										}else{
											PreferencesUtils.putBoolean(LoginActivity.this, "CYCS360_TAB_MESSAGE", false);
										}
										 // After 2000 ms the dialog closes, `MainActivity` opens,
										 // and this screen finishes.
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
													LoginActivity.this.finish();
								                }
								            }).start();
									}else{
										// A code other than 1 is treated as a wrong username or
										// password.
										pDialog.setTitleText("用户名或密码错误").changeAlertType(SweetAlertDialog.ERROR_TYPE);
							            PreferencesUtils.putBoolean(LoginActivity.this, "IS_LOGIN", false);
							            PreferencesUtils.removeSharedPreferenceByKey(LoginActivity.this, "CYCS360_USERID");
							            PreferencesUtils.removeSharedPreferenceByKey(LoginActivity.this, "CYCS360_NICKNAME");
							            PreferencesUtils.removeSharedPreferenceByKey(LoginActivity.this, "CYCS360_PASSWORD");
										mUsername.setText("");
										mPassword.setText("");
									}
								}else{
									pDialog.setTitleText("登录失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						super.onSuccess(statusCode, headers, (JSONObject) null);
					}
		        	
		        });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//Validation
    
    /**
     * 验证账号
     * 
     * @return
     */
    private boolean validateAccount() {
        mAccount = null;
        boolean flag = false;
        // 检查账号的长度
        if (isNull(mUsername)) {
            showCustomToast("请输入帐号");
            mUsername.requestFocus();
        } else {
            String temp_account = mUsername.getText().toString().trim();
            // The length is counted after trimming, so "abc12" (5 characters) is rejected while
            // "abc123" passes.
            if (temp_account.length() < 6) {
                showCustomToast("账号长度不少于6位");
                mUsername.requestFocus();
            }else{
            mAccount = temp_account;
            flag = true;
            }
        }
        return flag;
    }
    
    /**
     * 验证密码
     * 
     * @return
     */
    private boolean validatePwd() {
        mPass = null;
        boolean flag = false;
        // 检查密码的长度
        if (isNull(mPassword)) {
            showCustomToast("请输入密码");
            mPassword.requestFocus();
        } else {
            String temp_pass = mPassword.getText().toString().trim();
            // Both bounds are inclusive: 6 and 12 characters pass, while 5 or 13 are rejected with
            // their own toast.
            if (temp_pass.length() < 6) {
                showCustomToast("密码不能小于6位");
                mPassword.requestFocus();
            } else if(temp_pass.length()>12){
                showCustomToast("密码不能大于12位");
                mPassword.requestFocus();
            }else{
                mPass = temp_pass;
                flag = true;
            }
        }
        return flag;
    }
	
	/***
	 * 判断输入框是否为空
	 * 
	 * @param editText
	 * @return
	 */
	private boolean isNull(EditText editText) {
		// Trimming makes input of only spaces count as empty.
		String inputValue = editText.getText().toString().trim();
		return (inputValue == null || inputValue.length() <= 0);
	}
    
    class TextChange implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            // Nothing sets the button's state before the first edit. After any edit, it turns
            // white and enabled when both fields have text, and pale (0xFFD0EFC6) and disabled
            // otherwise. Lengths here are untrimmed, so spaces alone enable it.
            boolean hasUsername = mUsername.getText().length() > 0;
            boolean hasPassword = mPassword.getText().length() > 0;
            if (hasUsername && hasPassword) {
                mBtnLogin.setTextColor(Color.WHITE);
                mBtnLogin.setEnabled(true);
            } else {
                mBtnLogin.setTextColor(0xFFD0EFC6);
                mBtnLogin.setEnabled(false);
            }
        }
    }
    
}
