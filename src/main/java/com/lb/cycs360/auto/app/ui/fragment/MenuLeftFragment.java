/*
 * Builds the app's left slide-out menu: a header with the logged-in user's avatar, nickname, user
 * type and sex read from an encrypted cache file, and rows that route taps to profile, feedback,
 * website, update check, cache clearing and exit. onCreateView inflates the layout and then runs
 * initViews, initEvents and init in that order, because listeners and header text need the views
 * found first. init fills imageUrl, which onClick later uses to open the avatar full screen.
 * Several actions cast the host to MainActivity and call its methods, so this fragment assumes
 * that host.
 */
package com.lb.cycs360.auto.app.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseFragment;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.activity.FeedbackActivity;
import com.lb.cycs360.auto.app.ui.activity.ImagePagerActivity;
import com.lb.cycs360.auto.app.ui.activity.LoginActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.UserInfoActivity;
import com.lb.cycs360.auto.app.ui.view.CircleImageView;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog;
import com.lb.cycs360.auto.app.util.AESUtils;
import com.lb.cycs360.auto.app.util.FileUtils;
import com.lb.cycs360.auto.app.util.NetUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;
import com.lb.cycs360.auto.app.util.TabToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONObject;

public class MenuLeftFragment extends BaseFragment implements View.OnClickListener{

	private View view;
	private TextView headPerson;
	private CircleImageView iv_headLeft;
	private LinearLayout layout_head;
	private TextView headUserType;
	private TextView headSex;
	private RelativeLayout mRlUserBase;
	private RelativeLayout mRlFeedback;
	private RelativeLayout mRlWangzhan;
	private RelativeLayout mRlGengxin;
	private RelativeLayout mRlClear;
	private Button mBtnExit;
	/**
	 * Full avatar URL built by init from the cached userpic path. It stays null when the user is
	 * not logged in, the cache file is missing, or init fails before building it; a tap on the
	 * avatar then does nothing.
	 */
	String imageUrl = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_layout_left, container, false);
		initViews();
		initEvents();
		init();
		return view;
	}

	@Override
	protected void initViews() {
		headPerson = (TextView) view.findViewById(R.id.headPerson);
		iv_headLeft = (CircleImageView) view.findViewById(R.id.iv_headLeft);
		layout_head = (LinearLayout) view.findViewById(R.id.layout_head);
		headUserType = (TextView) view.findViewById(R.id.headUserType);
		headSex = (TextView) view.findViewById(R.id.headSex);
		mRlUserBase = (RelativeLayout) view.findViewById(R.id.rl_userBase);
		mRlFeedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		mRlWangzhan = (RelativeLayout) view.findViewById(R.id.rl_wangzhan);
		mRlGengxin = (RelativeLayout) view.findViewById(R.id.rl_gengxin);
		mRlClear = (RelativeLayout) view.findViewById(R.id.rl_clear);
		mBtnExit = (Button) view.findViewById(R.id.btnExit);
	}

	@Override
	protected void initEvents() {
		iv_headLeft.setOnClickListener(this);
		headPerson.setOnClickListener(this);
		mRlUserBase.setOnClickListener(this);
		mRlFeedback.setOnClickListener(this);
		mRlWangzhan.setOnClickListener(this);
		mRlGengxin.setOnClickListener(this);
		mRlClear.setOnClickListener(this);
		mBtnExit.setOnClickListener(this);
	}

	/**
	 * The header is filled only when the IS_LOGIN preference is true and the cache file exists;
	 * otherwise the nickname view shows the headPerson string resource. Any exception, such as an
	 * unreadable file, failed decryption or a missing JSON key, is caught and printed. Whatever
	 * was set before the failure stays, e.g. imageUrl and the avatar load remain if only nickname
	 * is absent.
	 */
	@Override
	protected void init() {
		try {
			String cachePath = Constant.CACHE_PATH + "/userbase"; 
			Boolean isLogin = PreferencesUtils.getBoolean(getActivity(),"IS_LOGIN");
			if(isLogin){
				if(FileUtils.isFileExist(cachePath)){
					//图片显示配置  
					DisplayImageOptions options = new DisplayImageOptions.Builder()  
							.cacheInMemory(true)
							.cacheOnDisk(true)  
							.resetViewBeforeLoading(true)  
							.displayer(new FadeInBitmapDisplayer(100))
							.build(); 
					
					// The file holds ciphertext, which must be decrypted with Constant.AES before
					// it parses as JSON; getString and getInt throw on any absent key and jump to
					// the catch.
					String jsonString = FileUtils.readFile(cachePath).toString();
					//解密
					String retString = AESUtils.decrypt(Constant.AES,jsonString.toString());
					JSONObject object = new JSONObject(retString);
					// userpic is a server-relative path appended to the fixed host prefix; the
					// result is kept in the field for the avatar tap.
					imageUrl = "http://203.0.113.12"+object.getString("userpic");
					ImageLoader.getInstance().displayImage(imageUrl, iv_headLeft,options);
					headPerson.setText(object.getString("nickname"));
					layout_head.setVisibility(View.VISIBLE);
					// usertype 0 shows the entrepreneur label and every other value the
					// service-provider label; sex 0 likewise maps to female and anything else to
					// male.
					if(object.getInt("usertype") == 0){
						headUserType.setText("创业者");
					}else{
						headUserType.setText("服务者");
					}
					if(object.getInt("sex") == 0){
						headSex.setText("女");
					}else{
						headSex.setText("男");
					}
				
				}else{
					headPerson.setText(R.string.headPerson);
				}
			}else{
				headPerson.setText(R.string.headPerson);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the single avatar as a one-element URL array starting at index 0.
		case R.id.iv_headLeft:
			if(imageUrl != null){
				String[] urls = new String[]{imageUrl};
				Bundle bundle = new Bundle();
				bundle.putStringArray("image_urls", urls);
				bundle.putInt("image_index", 0);
				startActivity(ImagePagerActivity.class, bundle);
			}
			break;
		// The nickname acts as a login link only while its text is exactly 立即登录; a real nickname
		// makes this tap do nothing. The host activity finishes so the login screen replaces it.
		case R.id.headPerson:{
			TextView textView = (TextView) v;
			String text = (String) textView.getText();
			if(text.equals("立即登录")){
				startActivity(LoginActivity.class);
				getActivity().finish();
			}
		}
			break;
		// Login state is read again at tap time rather than reused from init, so a login or logout
		// since the menu was built is respected.
		case R.id.rl_userBase:{
			//获取是否有登陆,有登录取出
			boolean isLogin = PreferencesUtils.getBoolean(getActivity(), "IS_LOGIN");
			if(isLogin){
				startActivity(UserInfoActivity.class);
			}else{
				login();
			}
		}
		break;
		case R.id.rl_feedback:{
			startActivity(FeedbackActivity.class);
		}
		break;
		// Closes the menu first, then hands the fixed site URL to an app that handles ACTION_VIEW.
		case R.id.rl_wangzhan:{
			((MainActivity) getActivity()).closeLeftMenu();
			TabToast.makeText(getActivity(), "欢迎您访问我们的网站");
			String url ="http://www.shop.example";  
			Intent intent = new  Intent(Intent.ACTION_VIEW);  
			intent.setData(Uri.parse(url));  
			startActivity(intent); 
		}
		break;
		case R.id.rl_clear:{
			((MainActivity) getActivity()).clear();
		}
		break;
		// The update check runs only with a network connection. The up-to-date toast appears only
		// when MainActivity's upToDate field equals 1 as read right after checkVersion returns.
		case R.id.rl_gengxin:{
			((MainActivity) getActivity()).closeLeftMenu();
			if(NetUtils.isConnected(getActivity())){
				((MainActivity) getActivity()).checkVersion();
				if(((MainActivity) getActivity()).upToDate == 1){
					TabToast.makeText(getActivity(), "已是最新版本");
				}
			}else{
				TabToast.makeText(getActivity(), "请检查您的网络连接");
			}
		}
		break;
		// After exit returns, control falls into the default case, which only breaks.
		case R.id.btnExit:{
			((MainActivity) getActivity()).exit();
		}
		default:
			break;
		}
	}
	
	/**
	 * Asks before sending a user who is not logged in to the login screen: cancel only dismisses
	 * the dialog; confirm dismisses it, finishes the host activity and starts LoginActivity.
	 */
	private void login() {
		new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
				.setTitleText("您目前没有登录?")
				.setContentText("您是否现在登录").setCancelText("取消")
				.setConfirmText("确定").showCancelButton(true)
				.setCancelClickListener(
						new com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						})
				.setConfirmClickListener(
						new com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog.OnSweetClickListener() {
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
								getActivity().finish();
								startActivity(LoginActivity.class); 
							}
						}).show();
	}
}
