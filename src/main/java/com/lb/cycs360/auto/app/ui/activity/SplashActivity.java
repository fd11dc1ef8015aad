/*
 * Shows a fading splash screen, then opens MainActivity from a background thread about one second
 * after each onStart unless onStop interrupts it first. On the first run it creates a home-screen
 * shortcut. When the network is up it clears the message-tab flag and, if a login flag is stored,
 * replays the saved credentials. A successful login response is written to encrypted cache files,
 * and its state counters are compared with stored ones to set the message-tab flag. Nothing waits
 * for that request before MainActivity opens.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.util.AESUtils;
import com.lb.cycs360.auto.app.util.FileUtils;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.NetUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;
import com.lb.cycs360.auto.app.util.Shortcut;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 闪屏界面
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Delay in milliseconds before MainActivity opens; shorter than the 1500 ms fade set below, so
	 * the fade may not finish.
	 */
	private static final int sleepTime = 1000;
	/**
	 * A new thread is assigned on every onStart and interrupted in onStop, so each visible period
	 * runs its own timer.
	 */
	private Thread starter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		View view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);
		
		// 判断是否为首次执行
		if(!PreferencesUtils.getBoolean(this, "CYCS360_SHORTCUT")){
			// Runs only while the "CYCS360_SHORTCUT" preference is false; shortcut() sets it, so
			// later launches skip this.
			shortcut();
		}
		
		// 检查用户的信息
		if(NetUtils.isConnected(this)){
			// Cleared before any login attempt so the tab stays unflagged when login is skipped or
			// fails; the login callback may set it again.
			PreferencesUtils.putBoolean(this, "CYCS360_TAB_MESSAGE", false);
			
			// 判断是否登陆, 自动登陆
			boolean isLogin = PreferencesUtils.getBoolean(this, "IS_LOGIN");
			if(isLogin){
				// Asynchronous; onCreate continues and the splash timer does not wait for the
				// response.
				login();
			}
		}
		
		// 渐变展示启动屏
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		// Fades the whole inflated layout from 30% to full opacity over 1.5 s.
		aa.setDuration(1500);
		view.startAnimation(aa);
	}
	
	public void login(){
		String urlString = "http://203.0.113.12/platform_app/userBase/login.shtml";
		RequestParams params = new RequestParams();
		params.put("username", PreferencesUtils.getString(this, "CYCS360_NICKNAME"));
		params.put("password", PreferencesUtils.getString(this, "CYCS360_PASSWORD"));
		params.put("t", "1");
		
		// Only onSuccess is overridden, so a failed request leaves the cached files and flags as
		// they were.
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(statusCode == 200){
						boolean success = response.getBoolean("success");
						// Both the "success" flag and code 1 are required; any other combination
						// changes nothing.
						if(success && response.getInt("code") == 1){
							// 获取返回的信息
							JSONObject json = response.getJSONObject("map");
							// getString throws on a missing key, which jumps to the catch below
							// and skips every later step while keeping writes already made.
							String employ_state = json.getString("state");
							String userbase = json.getString("base");
							String userinfo = json.getString("info");
							
							// 获取存放数据路径
							String jsonPath = Constant.CACHE_PATH + "/userbase";
							// Removing the old file first means the write below starts from an
							// empty file, whatever mode its third argument selects.
							if(FileUtils.isFileExist(jsonPath)){
								FileUtils.deleteFile(jsonPath);
							}
							// 加密存放文件
							userbase = AESUtils.encrypt(Constant.AES, userbase);
							FileUtils.writeFile(jsonPath, userbase, true);
							
							// 判断管理者信息是否补填并记录
							if(!userinfo.equals("1")){
								// Any info value other than "1" sets IS_USERINFO and caches the
								// info; "1" clears the flag and leaves an older userinfo file in
								// place.
								PreferencesUtils.putBoolean(SplashActivity.this, "IS_USERINFO", true);
								String userinfoPath = Constant.CACHE_PATH + "/userinfo";
								if(FileUtils.isFileExist(userinfoPath)){
									FileUtils.deleteFile(userinfoPath);
								}
								// 加密存放文件
								userinfo = AESUtils.encrypt(Constant.AES, userinfo);
								FileUtils.writeFile(userinfoPath, userinfo, true);
							} else {
								PreferencesUtils.putBoolean(SplashActivity.this, "IS_USERINFO", false);
							}
							
							// 判断招聘状态是否变化
							if(employ_state != null){
								String employStatePath = Constant.CACHE_PATH + "/employ_state";
								if(FileUtils.isFileExist(employStatePath)){
									FileUtils.deleteFile(employStatePath);
								}
								// The state string is parsed as a JSON object holding six integer
								// counters, read below by name.
								JSONObject state = new JSONObject(employ_state);
								// 获取本地数据
								Integer zhaomu1 = PreferencesUtils.getInt(SplashActivity.this, "CYCS360_ZHAOMU1");
								Integer zhaomu2 = PreferencesUtils.getInt(SplashActivity.this, "CYCS360_ZHAOMU2");
								Integer support1 = PreferencesUtils.getInt(SplashActivity.this, "CYCS360_SUPPORT1");
								Integer support2 = PreferencesUtils.getInt(SplashActivity.this, "CYCS360_SUPPORT2");
								Integer service = PreferencesUtils.getInt(SplashActivity.this, "CYCS360_SERVICE");
								Integer guanzhu = PreferencesUtils.getInt(SplashActivity.this, "CYCS360_GUANZHU");
								// 获取后台数据
								Integer zhaomu1_1 = state.getInt("zhaomu1");
								Integer zhaomu2_1 = state.getInt("zhaomu2");
								Integer support1_1 = state.getInt("support1");
								Integer support2_1 = state.getInt("support2");
								Integer service_1 = state.getInt("service");
								Integer guanzhu_1 = state.getInt("guanzhu");
								// Any one differing counter, for example stored zhaomu1 3 against
								// server 4, flags new messages. The stored counters are only read
								// here; the server values go to the encrypted employ_state file.
								if(zhaomu1_1.equals(zhaomu1) && zhaomu2_1.equals(zhaomu2)
										&& support1_1.equals(support1) && support2_1.equals(support2)
										&& service_1.equals(service) && guanzhu_1.equals(guanzhu)){
									// 说明未新增消息提醒
									PreferencesUtils.putBoolean(SplashActivity.this, "CYCS360_TAB_MESSAGE", false);
								} else {
									// 说明有新的消息提醒
									PreferencesUtils.putBoolean(SplashActivity.this, "CYCS360_TAB_MESSAGE", true);
								}
								// 加密存放文件
								employ_state = AESUtils.encrypt(Constant.AES, employ_state);
								FileUtils.writeFile(employStatePath, employ_state, true);
							} else {
								PreferencesUtils.putBoolean(SplashActivity.this, "CYCS360_TAB_MESSAGE", false);
							}
						}
					}
				} catch (Exception e) {
					// Any exception ends processing at that point; files and flags written before
					// it remain.
					e.printStackTrace();
				}
			}
		});
	}

	protected void onStart() {
		super.onStart();
		// The sleep runs off the main thread so the splash screen keeps drawing.
		starter = new Thread(new Runnable() {
			public void run() {
				// 闪屏互动; 离开闪屏时(onStop)中断, 不再打开主界面
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					// An interrupt during the sleep means the splash has stopped, so the thread
					// exits without opening the main screen.
					return;
				}
				// An interrupt arriving after the sleep has ended is not checked, so MainActivity
				// can still open.
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		});
		starter.start();
	}

	protected void onStop() {
		super.onStop();
		// onStart always precedes onStop, so starter is set by the time this runs.
		starter.interrupt();
	}

	protected void initViews() {
		// Empty
	}

	protected void initEvents() {
		// Empty
	}
	
	/**
	 * 快捷方式
	 */
	private void shortcut(){
		if (Shortcut.hasShortcut(this)) {
			Shortcut.delShortcut(this);
		}
		Shortcut.createShortcut(this);
		// The flag is set only after the shortcut calls return, so an exception there leaves it
		// false and the next launch tries again.
		PreferencesUtils.putBoolean(this, "CYCS360_SHORTCUT", true);
	}
}
