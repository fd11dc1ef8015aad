/*
 * Shows and edits the signed-in user's profile, then sends the edited profile to the server. On
 * start the screen fills itself from two AES-encrypted cache files, "userbase" and "userinfo". It
 * then asks the server for fresh data, which is shown and written back to both caches. Choices
 * that need more than typing come back through onActivityResult and are kept in fields, which
 * upload() later sends along with the text fields. A new head picture goes from the gallery or
 * camera into app-private storage, then to ClipPictureActivity, and its clipped path ends up in
 * head.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.view.ActionSheetDialog;
import com.lb.cycs360.auto.app.ui.view.ActionSheetDialog.OnSheetItemClickListener;
import com.lb.cycs360.auto.app.ui.view.ActionSheetDialog.SheetItemColor;
import com.lb.cycs360.auto.app.ui.view.CircleImageView;
import com.lb.cycs360.auto.app.ui.view.PopupSelectEducationWindow;
import com.lb.cycs360.auto.app.ui.view.PopupSelectSexWindow;
import com.lb.cycs360.auto.app.ui.view.PopupSelectWorkWindow;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog.OnSweetClickListener;
import com.lb.cycs360.auto.app.util.AESUtils;
import com.lb.cycs360.auto.app.util.FileUtils;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.NetUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;
import com.lb.cycs360.auto.app.util.SDCardUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 行业贤人信息管理
 * 
 */
public class UserInfoActivity extends BaseActivity implements
		View.OnClickListener, OnCheckedChangeListener{
	//返回button
	private Button mBack;
	//保存button
	private Button mBtnSave;
	//标题
	private TextView mBarName;
	/**
	 * A second save trigger in the title bar; both it and mBtnSave call save().
	 */
	private Button mBarOk;
	//相册与拍照
	private RelativeLayout mRlHead;
	/**
	 * Rows that open a picker when tapped; their ids are what onClick switches on.
	 */
	private RelativeLayout mRlSex;
	private RelativeLayout mRlEdutype;
	private RelativeLayout mRlBirthday;
	private RelativeLayout mRlExper;
	private RelativeLayout mRlProvince;
	private RelativeLayout mRlSpeciality;
	private RelativeLayout mRlTrait;
	private RelativeLayout mRlPosition;
	private RelativeLayout mRlExperience;
	//头像
	private CircleImageView mHead;
	//昵称
	private EditText mNickname;
	//性别
	private TextView mSex;
	//学历
	private TextView mEdutype;
	//生日
	private TextView mBirthday;
	//工作机构
	private EditText mIncompany;
	//工作经验
	private TextView mExper;
	//所在城市
	private TextView mProvince;
	//手机号码
	private EditText mPhonenum;
	//是否为该手机
	private CheckBox mGk;
	//工作电话
	private EditText mTelnum;
	//qq
	private EditText mQqnum;
	//邮箱
	private EditText mEmail;
	//微博
	private EditText mWeibo;
	//专长
	private TextView mSpeciality;
	//简介
	private EditText mIntroinfo;
	//性格特征
	private TextView mTrait;
	//职位
	private TextView mPosition;
	//项目经验
	private TextView mExperience;
	
	//判断手机绑定
	private Integer gk = 0;
		
	//弹出窗口
	private PopupSelectSexWindow sexPopup;
	/**
	 * Popups are kept in fields because their click listeners must dismiss the same instance that
	 * onClick created and showed.
	 */
	private PopupSelectEducationWindow eduPopup;
	private PopupSelectWorkWindow experPopup;
		
	/**
	 * Built once in initViews and reused for every head image load, so the placeholder icon shows
	 * while loading, on failure and for an empty URL.
	 */
	private DisplayImageOptions mOptions;
		
	/**
	 * Name of the last picture saved by savePicture; the same name, joined to getFilesDir(), is
	 * the path handed to the clipping screen.
	 */
	private String imgName = "";
	//头像区分路径
	private String head;
	//所在省
	private String province;
	//所在市
	private String city;
	//所在区
	private String town;
	//意向专长
	private String speciality;
	//意向特质
	private String trait;
	//意向职位
	private String position;
	//项目经验
	private String experience;
		
	//向添加和修改Userinfo发送/接收参数
	private Integer sex;
	/**
	 * Holds the work-experience code 0 to 4 that matches the label in mExper; stays null until
	 * cached or fetched data or the popup sets it.
	 */
	private Integer exper;
		
	/**
	 * Read-only profile endpoint used by getDataByUrl; url_save is the endpoint upload() posts to.
	 */
	private String url_get = "http://203.0.113.10/platform_app/userinfo/get.shtml";
	private String url_save = "http://203.0.113.10/platform_app/userinfo/save.shtml";
		
	//返回码
	private static final int BIRTHDAY_CODE = 0x65; 
	/**
	 * Each request code must differ from the others so onActivityResult can route a result to the
	 * right case; the values themselves carry no meaning.
	 */
	private static final int LOCATION_CODE = 0x66;
	private static final int SPECIALITY_CODE = 0x67;
	private static final int TRAIT_CODE = 0x68;
	private static final int POSITION_CODE = 0x69;
	private static final int EXPERIENCE_CODE = 0x6a;
	private static final int HEAD_CODE = 0x6b;
	/**
	 * The two photo codes mark the raw picture coming back; HEAD_CODE marks the clipped picture
	 * that follows.
	 */
	private static final int PHOTO_WITH_DATA = 0x6c;
	private static final int PHOTO_WITH_CAMERA = 0x6d;
		
	/**
	 * Views must be found before listeners are attached, and both must exist before init() writes
	 * cached or fetched data into them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_userinfo);	
		initViews();
	    initEvents();
	    init();
	}

	/**
	 * Only looks up views and builds image options; it attaches no listeners and loads no data.
	 */
	@Override
	protected void initViews() {
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		mOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.head_person_icon) 	// 设置图片下载期间显示的图片
						.showImageOnFail(R.drawable.head_person_icon).showImageForEmptyUri(R.drawable.head_person_icon) // 设置图片Uri为空或是错误的时候显示的图片
						.cacheInMemory(true) 	// 设置下载的图片是否缓存在内存中
						.cacheOnDisk(true) 	// 设置下载的图片是否缓存在SD卡中
						.resetViewBeforeLoading(true)
						.displayer(new FadeInBitmapDisplayer(100)) 	// 淡入
						.build();
		// 顶部
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mBarOk = (Button) findViewById(R.id.barOk);
		mBtnSave = (Button) findViewById(R.id.btnSave);
		
		mRlSex = (RelativeLayout) findViewById(R.id.rl_sex);
		mRlEdutype = (RelativeLayout) findViewById(R.id.rl_edutype);
		mRlBirthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		mRlExper = (RelativeLayout) findViewById(R.id.rl_exper);
		mRlProvince = (RelativeLayout) findViewById(R.id.rl_province);
		mRlSpeciality = (RelativeLayout) findViewById(R.id.rl_speciality);
		mRlTrait = (RelativeLayout) findViewById(R.id.rl_trait);
		mRlPosition = (RelativeLayout) findViewById(R.id.rl_position);
		mRlExperience = (RelativeLayout) findViewById(R.id.rl_experience);
		
		mRlHead = (RelativeLayout) findViewById(R.id.rl_head);
		
		mSex = (TextView) findViewById(R.id.sex);
		mEdutype = (TextView) findViewById(R.id.edutype);
		mBirthday = (TextView) findViewById(R.id.birthday);
		mExper = (TextView) findViewById(R.id.exper);
		mProvince = (TextView) findViewById(R.id.province);
		mSpeciality = (TextView) findViewById(R.id.speciality);
		mTrait = (TextView) findViewById(R.id.trait);
		mPosition = (TextView) findViewById(R.id.position);
		mExperience = (TextView) findViewById(R.id.experience);
		
		//头像
		mHead = (CircleImageView) findViewById(R.id.head);
		//昵称
		mNickname = (EditText) findViewById(R.id.nickname);
		//手机号码
		mPhonenum = (EditText) findViewById(R.id.phonenum);
		//是否为该手机
		mGk = (CheckBox) findViewById(R.id.agree);
		//工作机构
		mIncompany = (EditText) findViewById(R.id.incompany);
		//座机
		mTelnum = (EditText) findViewById(R.id.telnum);
		//qq
		mQqnum = (EditText) findViewById(R.id.qqnum);
		//邮箱
		mEmail = (EditText) findViewById(R.id.email);
		//微博
		mWeibo = (EditText) findViewById(R.id.weibo);
		//个人简介
		mIntroinfo = (EditText) findViewById(R.id.introinfo);
	}

	/**
	 * The activity is the single listener for every row and button, so onClick tells them apart by
	 * view id.
	 */
	@Override
	protected void initEvents() {
		// 顶部
		mBack.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mBarOk.setOnClickListener(this);
		
		mRlSex.setOnClickListener(this);
		mRlEdutype.setOnClickListener(this);
		mRlBirthday.setOnClickListener(this);
		mRlExper.setOnClickListener(this);
		mRlProvince.setOnClickListener(this);
		mRlSpeciality.setOnClickListener(this);
		mRlTrait.setOnClickListener(this);
		mRlPosition.setOnClickListener(this);
		mRlExperience.setOnClickListener(this);
		
		//头像
		mRlHead.setOnClickListener(this);
		//是否为该手机
		mGk.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Cached data is shown first so the screen is filled even when offline, and a successful fetch
	 * then overwrites it.
	 */
	private void init() {
		mBarOk.setVisibility(View.VISIBLE);
		mBarName.setText("个人基本资料");
		
		getCache();
		
		if(NetUtils.isConnected(UserInfoActivity.this)){
			//userinfo加载
			if(PreferencesUtils.getBoolean(UserInfoActivity.this, "IS_USERINFO")){
				// Only runs when IS_USERINFO is true; with the flag false the screen shows just
				// the cached "userbase" data and makes no request.
				getDataByUrl();
			}	
		}else{
			showCustomToast("网络不给力, 请检查您的网络！");
		}
	}
	
	/**
	 * Posts the stored user id and, on success, shows and caches "msg" as base data and "msg1" as
	 * detail data; every failure path falls back to getCache().
	 */
	private void getDataByUrl(){
		RequestParams params = new RequestParams();
		params.put("userid", PreferencesUtils.getString(UserInfoActivity.this, "CYCS360_USERID"));
		
		// The callbacks run on the UI thread in this async client, so they can touch views and
		// dialogs directly.
		HttpUtils.post(url_get, params, new JsonHttpResponseHandler() {
    		
    		public void onStart() {
    				
				showLoadingDialog("加载中......");
    				
				super.onStart();
			}
    			
			// Shared failure path: closes the loading dialog, shows a toast and reloads the cached
			// data over whatever is on screen.
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject jsonObj) {
				super.onFailure(statusCode, headers, throwable, jsonObj);
				
				dismissLoadingDialog();
				showCustomToast("加载失败");
				//加载缓存
				getCache();
			}
    			
			// A non-JSON failure body is routed into the JSON overload with null, so both failure
			// kinds get the same dismissal and cache fallback.
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

    		@Override
        	public void onSuccess(int statusCode, Header[] headers,
        			JSONObject jsonObj) {
        		super.onSuccess(statusCode, headers, jsonObj);
        		
        		// Only status 200 is handled; any other status leaves the screen as it is.
        		if (statusCode == 200) {
        			
        			try{
    					
        				// A missing "success", "msg" or "msg1" key throws and drops into the catch
        				// below, which also falls back to the cache.
        				if ((jsonObj.getBoolean("success"))){
        						
        					String retString1 = jsonObj.getString("msg");
        					String retString2 = jsonObj.getString("msg1");
        					
        					//个人基本资料加载缓存并显示
        					showUserbase(retString1);
        					
        					// A "msg1" value of "0" means there is no detail data; the flag and
        					// the "userinfo" cache are then left unchanged.
        					if(!retString2.equals("0")){
        						//个人详细资料缓存并显示
	        					PreferencesUtils.putBoolean(UserInfoActivity.this, "IS_USERINFO", true);
	        					
	        					showUserinfo(retString2);
	        					//写缓存
	        					String jsonPath2 = Constant.CACHE_PATH + "/userinfo";
								// The old file is deleted before writing because writeFile is
								// called in append mode (true); without the delete the new text
								// would be added to the old.
								if(FileUtils.isFileExist(jsonPath2)){
									FileUtils.deleteFile(jsonPath2);
								}
	        					
	        					// The cache stores ciphertext, so getCache must decrypt with the
	        					// same Constant.AES key or parsing fails.
	        					retString2 = AESUtils.encrypt(Constant.AES, retString2);
	        					FileUtils.writeFile(jsonPath2, retString2, true);
        					}
							//写缓存
							String jsonPath1 = Constant.CACHE_PATH + "/userbase";
							if(FileUtils.isFileExist(jsonPath1)){
								FileUtils.deleteFile(jsonPath1);
							}
        					
        					// The base cache is written on every successful load, after the detail
        					// cache.
        					retString1 = AESUtils.encrypt(Constant.AES, retString1);
        					FileUtils.writeFile(jsonPath1, retString1, true);
        					
        					dismissLoadingDialog();
        					
        				}else{
        					// The server answered but reported failure, so it is handled like a
        					// network failure.
        					dismissLoadingDialog();
        					showCustomToast("数据加载失败");
        					//加载缓存
        					getCache();
        				}	
        				
        			}catch(Exception e){
        				dismissLoadingDialog();
        				e.printStackTrace();
        				showCustomToast("数据加载失败");
        				//加载缓存
        				getCache();
        			}
        		}
        	}
		});	
	}
	
	/**
	 * Any read, decrypt or parse error is caught and logged, so a corrupt cache leaves the fields
	 * empty instead of stopping the screen from opening.
	 */
	private void getCache(){
		try{
			//获取个人基本信息缓存
			String jsonPath1 = Constant.CACHE_PATH + "/userbase";
			if(FileUtils.isFileExist(jsonPath1)){
				String retString = FileUtils.readFile(jsonPath1).toString();
				retString = AESUtils.decrypt(Constant.AES,retString);
				//加载缓存并显示
				showUserbase(retString);
			}
			//获取个人详细资料缓存(已补填资料时才有, 否则会是上一个账号留下的)
			String jsonPath2 = Constant.CACHE_PATH + "/userinfo";
			// The IS_USERINFO check keeps a detail file left by an earlier account from filling
			// this account's fields.
			if(PreferencesUtils.getBoolean(this, "IS_USERINFO") && FileUtils.isFileExist(jsonPath2)){
				String retString = FileUtils.readFile(jsonPath2).toString();
				retString = AESUtils.decrypt(Constant.AES,retString);
				//加载缓存并显示
				showUserinfo(retString);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//个人基本资料数据
	private void showUserbase(String retString){
		// A missing key throws and skips every later field, so fields set before the bad key stay
		// and the rest stay unchanged.
		try {
							
			JSONObject userbase = new JSONObject(retString);
			//由图片名显示图片
			String imageUrl = "http://203.0.113.10" + userbase.getString("userpic");
			// "userpic" is a server-relative path that is appended to the host to build the full
			// image URL.
			ImageLoader.getInstance().displayImage(imageUrl, mHead, mOptions);
							
			mNickname.setText(userbase.getString("nickname"));
			
			// Any sex value other than 0 is shown as 男 and stored as 1, so sex is always 0 or 1
			// after this line runs.
			if(userbase.getInt("sex") == 0){
				mSex.setText("女");
				sex = 0;
			}else{
				mSex.setText("男");
				sex = 1;
			}
			
			mPhonenum.setText(userbase.getString("phonenum"));
			
			// Calling setChecked fires onCheckedChanged, which is what sets gk to 1; when isPhone
			// is not 1 the box and gk keep their current state.
			if(userbase.getInt("isPhone") == 1){
				mGk.setChecked(true);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//个人详细资料数据
	private void showUserinfo(String retString){
		// Also fills the fields that onActivityResult normally sets (province, speciality and the
		// like), so a save without editing them sends the loaded values.
		try {
						
			JSONObject userinfo = new JSONObject(retString);
						
			mEdutype.setText(userinfo.getString("edutype"));
			mBirthday.setText(userinfo.getString("birthday"));
			mIncompany.setText(userinfo.getString("incompany"));
			
			// Maps the code to its label, e.g. exper 2 shows 3-5年; a value outside 0 to 4 leaves
			// both the label and the exper field unchanged.
			if(userinfo.getInt("exper") == 0){
				mExper.setText("1年以内");
				exper = 0;
			}else if(userinfo.getInt("exper") == 1){
				mExper.setText("1-3年");
				exper = 1;
			}else if(userinfo.getInt("exper") == 2){
				mExper.setText("3-5年");
				exper = 2;
			}else if(userinfo.getInt("exper") == 3){
				mExper.setText("5-10年");
				exper = 3;
			}else if(userinfo.getInt("exper") == 4){
				mExper.setText("10年以上");
				exper = 4;
			}
				
			mTelnum.setText(userinfo.getString("telnum"));
			mQqnum.setText(userinfo.getString("qqnum"));
			mEmail.setText(userinfo.getString("email"));
			mWeibo.setText(userinfo.getString("weibo"));
				
			// Lists are stored comma-separated and shown space-separated, e.g. "a,b" shows as "a
			// b", while the raw comma form is kept in speciality.
			mSpeciality.setText(userinfo.getString("speciality").replaceAll(",", " "));
				
			mIntroinfo.setText(userinfo.getString("introinfo"));	
				
			mTrait.setText(userinfo.getString("trait"));
				
			mPosition.setText(userinfo.getString("position"));
				
			mExperience.setText(userinfo.getString("experience"));
				
			// For a place where province and city match, e.g. 北京/北京/朝阳区, only "北京朝阳区" is shown so
			// the name is not repeated; otherwise all three parts are joined.
			if(userinfo.getString("province").equals(userinfo.getString("city"))){
				mProvince.setText(userinfo.getString("province") + userinfo.getString("town"));
			}else{
				mProvince.setText(userinfo.getString("province") + userinfo.getString("city") + userinfo.getString("town"));
			}
			//传送到所在区域
			province = userinfo.getString("province");
			// These raw strings, not the shown text, are what upload() sends.
			city = userinfo.getString("city");
			town = userinfo.getString("town");
			//传送到修改界面
			speciality = userinfo.getString("speciality");
			// Passed to the edit screens as extras so they can start from the current selection.
			trait = userinfo.getString("trait");
			position = userinfo.getString("position");
			experience = userinfo.getString("experience");
								
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按钮的点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		// Every case either finishes, saves, opens a chooser or starts a sub-screen whose answer
		// comes back through onActivityResult.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btnSave:
			save();
			break;
		case R.id.rl_head:
			// The sheet cannot be cancelled or closed by tapping outside, so the user must pick
			// one of the two items.
			new ActionSheetDialog(UserInfoActivity.this).builder().setCancelable(false)
			.setCanceledOnTouchOutside(false)
			.addSheetItem("拍照", SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							//启动相机程序
							doTakePhoto();
						}
					})
			.addSheetItem("从相册选择", SheetItemColor.Blue,
					new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {			
							//启动图库程序
							doPickPhotoFromGallery();
						}
					}).show();
			break;
		case R.id.rl_sex: //性别选择
			// A new popup is built on every tap and stored so SexOnClick can dismiss it; R.id.main
			// is only used as the anchor for the window.
			sexPopup=new PopupSelectSexWindow(UserInfoActivity.this,SexOnClick);//创建一个popuWindow
			sexPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);//popuWindow的位置
			break;
		case R.id.rl_edutype: //学历选择
			eduPopup=new PopupSelectEducationWindow(UserInfoActivity.this,EduOnClick);//创建一个popuWindow
			eduPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);//popuWindow的位置
			break;
		case R.id.rl_birthday:
			//出生年月
			Intent birthdayIntent = new Intent(UserInfoActivity.this,WheelViewActivity.class);
			// The date text comes back as the "birthday" extra and is shown as is; no field other
			// than mBirthday keeps it.
			startActivityForResult(birthdayIntent,BIRTHDAY_CODE);
			break;
		case R.id.rl_exper: //工作经验选择
			experPopup=new PopupSelectWorkWindow(UserInfoActivity.this,ExperOnClick);//创建一个popuWindow
			experPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);//popuWindow的位置
			break;
		case R.id.rl_province:
			//所在区域
			Intent locationIntent = new Intent(UserInfoActivity.this,LocationActivity.class);
			startActivityForResult(locationIntent,LOCATION_CODE);
			break;
		case R.id.rl_speciality:
			//意向专长
			Intent specialityIntent = new Intent(UserInfoActivity.this,SpecialityActivity.class);
			// The current comma-separated value is sent so the picker can preselect it; it is null
			// if nothing has been loaded yet.
			specialityIntent.putExtra("speciality",speciality);
			startActivityForResult(specialityIntent,SPECIALITY_CODE);
			break;
		case R.id.rl_trait:
			//性格特征
			Intent traitIntent = new Intent(UserInfoActivity.this,TraitActivity.class);
			traitIntent.putExtra("trait",trait);
			startActivityForResult(traitIntent,TRAIT_CODE);
			break;
		case R.id.rl_position:
			//意向职位
			Intent positionIntent = new Intent(UserInfoActivity.this,PositionActivity.class);
			positionIntent.putExtra("position",position);
			startActivityForResult(positionIntent,POSITION_CODE);
			break;
		case R.id.rl_experience:
			//项目经验
			Intent experienceIntent = new Intent(UserInfoActivity.this,ExperienceActivity.class);
			experienceIntent.putExtra("experience",experience);
			startActivityForResult(experienceIntent,EXPERIENCE_CODE);
			break;
		// The title-bar button runs the same validation as the save button.
		case R.id.barOk :
			save();
			break;
		default:
			break;
		}
	}
		
	//点击Select We Education Button时
	private OnClickListener EduOnClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Dismisses first, so the popup closes even if the tapped id matches no case;
			// education is kept only as the label text, which is what upload() sends.
			eduPopup.dismiss();
			switch (v.getId()) {
			case R.id.btn_college: //大专
				mEdutype.setText("大专");
				break;
			case R.id.btn_bachelor: //本科
				mEdutype.setText("本科");
				break;
			case R.id.btn_graduate: //研究生
				mEdutype.setText("研究生");
				break;
			}
		}
	};
		
		//点击Select We Sex Button时
		private OnClickListener SexOnClick = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The label and the numeric sex field are set together so the display and the
				// uploaded value stay in step.
				sexPopup.dismiss();
				switch (v.getId()) {
				case R.id.btn_man: //男
					mSex.setText("男");
					sex = 1;
					break;
				case R.id.btn_woman: //女
					mSex.setText("女");
					sex =0;
					break;
				}
			}
		};
		
		//点击Select We Exper Button时
		private OnClickListener ExperOnClick = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The button-to-code mapping matches the one in showUserinfo, e.g. btn_san shows
				// 3-5年 and sets exper to 2.
				experPopup.dismiss();
				switch (v.getId()) {
				case R.id.btn_yi:
					mExper.setText("1年以内");
					exper = 0;
					break;
				case R.id.btn_er:
					mExper.setText("1-3年");
					exper = 1;
					break;
				case R.id.btn_san:
					mExper.setText("3-5年");
					exper = 2;
					break;
				case R.id.btn_si:
					mExper.setText("5-10年");
					exper = 3;
					break;
				case R.id.btn_wu:
					mExper.setText("10年以上");
					exper = 4;
					break;
				}
			}
		};
		
	/**
	 * The flow of the head picture runs across three calls here: a gallery or camera result saves
	 * a copy and opens the clipper, whose result arrives as HEAD_CODE.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
			
		// Cancelled or failed results are ignored, so the fields keep their earlier values.
		if (resultCode == RESULT_OK) {
			
			//使用Extras变量从Intent中抽取经过编码的信息
			Bundle extras = null;
				
			switch(requestCode) { 
			case BIRTHDAY_CODE:
				extras = data.getExtras();
				String birthday = extras.getString("birthday");
				mBirthday.setText(birthday);
				break; 
			case LOCATION_CODE:
				extras = data.getExtras();
				province = extras.getString("mCurrentProviceName");
				city = extras.getString("mCurrentCityName");
				town = extras.getString("mCurrentDistrictName");
				
				// Same display rule as showUserinfo: a matching province and city are shown once,
				// followed by the district.
				if(province.equals(city)){
					mProvince.setText(province + town);
				}else{
					mProvince.setText(province + city + town);
				}
				break;
			case SPECIALITY_CODE:
				extras = data.getExtras();
				// The returned value is trimmed, stored in raw comma form for upload and shown
				// with spaces; a missing extra throws here.
				speciality = extras.getString("speciality").trim();
				mSpeciality.setText(speciality.replaceAll(",", " "));
				break;
			case TRAIT_CODE:
				extras = data.getExtras();
				trait = extras.getString("trait").trim();
				mTrait.setText(trait.replaceAll(",", " "));
				break;
			case POSITION_CODE:
				extras = data.getExtras();
				position = extras.getString("position").trim();
				mPosition.setText(position.replaceAll(",", " "));
				break;
			case EXPERIENCE_CODE:
				extras = data.getExtras();
				experience = extras.getString("experience").trim();
				mExperience.setText(experience.replaceAll(",", " "));
				break;
			case HEAD_CODE:
				extras = data.getExtras();
				// The clipped file's path is kept in head so upload() can attach it as the "file"
				// part.
				head = extras.getString("iPath");
				// An empty path skips the preview; head still holds that empty string.
				if(!"".equals(head)){
					mHead.setImageBitmap(BitmapFactory.decodeFile(head));
				}
				break;
			case PHOTO_WITH_DATA: // 图库相片返回
				// The picked image is loaded in full through the content resolver and then saved
				// again as JPEG before clipping.
				ContentResolver resolver = getContentResolver();
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					// The saved copy is then sent to the clipper by path, so the Bitmap can be
					// recycled right after saving.
					if(photo != null){
						// 生成头像文件名
						imgName = createPhotoFileName();
						// 存储头像
						savePicture(imgName, photo);
						// 释放Bitmap
						photo.recycle();
						// openFileOutput writes into getFilesDir(), so this joins to the same file
						// savePicture just wrote.
						String imgPath = getApplicationContext().getFilesDir() + "/"
								+ imgName;
							
						Intent intent = new Intent(UserInfoActivity.this,ClipPictureActivity.class);
						intent.putExtra("path", imgPath);
						startActivityForResult(intent,HEAD_CODE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}					
				break;
			case PHOTO_WITH_CAMERA: // 拍照返回		
				
				// Reads back the photo the camera was asked to write; if no file can be decoded
				// the result is ignored.
				String photoPath = SDCardUtils.getSDCardPath() + "image.jpg";
				Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
						
				if(bitmap != null){
					// 生成头像文件名
					imgName = createPhotoFileName();
					// 存储头像
					savePicture(imgName, bitmap);
					// 释放Bitmap
					bitmap.recycle();
							
					Intent intent = new Intent(UserInfoActivity.this,ClipPictureActivity.class);
					String imgPath = getApplicationContext().getFilesDir() + "/"
							+ imgName;
						
					intent.putExtra("path", imgPath);
					startActivityForResult(intent,HEAD_CODE);
				}
				break;
			}
		}
		// Called after local handling for every result, including unhandled codes and non-OK
		// results.
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	/**
	 * Returns the file path stored in the MediaStore DATA column of the first row the query finds
	 * for the uri.
	 */
	public String uri2filePath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery leaves closing the cursor to the activity.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		return path;
	}
	
	/** 
	 * 保存文件
	 */
	private void savePicture(String fileName, Bitmap bitmap) {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE writes into app-private storage and replaces any file already saved
			// under the same name.
			fos = openFileOutput(fileName, Context.MODE_PRIVATE);
			// JPEG at quality 100; a failure is logged and the stream is still closed in finally.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
	/** 
	  * 头像名称 
	  *  
	  * @return 
	  */  
	@SuppressLint("SimpleDateFormat") 
	private String createPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted text is a literal, so names look like CYCS360_<yyyyMMdd>_<HHmmss>.jpg; two
		// pictures in the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'CYCS360'_yyyyMMdd_HHmmss");
		String photoFileName = dateFormat.format(date) + ".jpg";
		return photoFileName;
	}
	  	
	/** 
	  * 从相册获取 
	  */  
	private void doPickPhotoFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, PHOTO_WITH_DATA);
	}
	
	/** 
	  * 启动相机 
	  */  
	private void doTakePhoto(){
		// EXTRA_OUTPUT asks the camera to write the full picture to this file, so the result
		// intent need not carry image data.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, PHOTO_WITH_CAMERA);  
	}
	 
	/**
	 * 检查EditText是否为空
	 * 
	 */
	private boolean isNull(EditText editText) {
		// Text is trimmed first, so a field holding only spaces counts as empty.
		String str = editText.getText().toString().trim();
		if (str == null || str.length() <= 0) {
			return true;
		}

		return false;
	}
	
	/**
	 * 上传至Server端
	 * 
	 */
	private void upload(){
		// 进度对话框
		final SweetAlertDialog pDialog = new SweetAlertDialog(UserInfoActivity.this, SweetAlertDialog.PROGRESS_TYPE)
			  	.setTitleText("处理中...");
					
		// Text fields are trimmed before sending; picker values come from the fields set by
		// showUserinfo or onActivityResult, not from the shown labels.
		RequestParams params = new RequestParams();
		// head is only set by a clipping result, so the picture file is sent only after the head
		// was changed in this session.
		if(head != null){
			try {
				params.put("file", new File(head),"image/jpeg");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
				
		params.put("userid", PreferencesUtils.getString(UserInfoActivity.this, "CYCS360_USERID"));
		params.put("nickname", mNickname.getText().toString().trim());
		params.put("sex",sex);
		params.put("edutype", mEdutype.getText().toString().trim());
		params.put("birthday", mBirthday.getText().toString().trim());
		params.put("incompany", mIncompany.getText().toString().trim());
		params.put("exper", exper);
		params.put("province", province);
		params.put("city", city);
		params.put("town", town);
		params.put("phonenum", mPhonenum.getText().toString().trim());
		// gk holds the last checkbox state, 1 or 0, and is sent as isPhone.
		params.put("isPhone", gk);
		params.put("telnum", mTelnum.getText().toString().trim());
		params.put("qqnum", mQqnum.getText().toString().trim());
		params.put("email", mEmail.getText().toString().trim());
		params.put("weibo", mWeibo.getText().toString().trim());
		params.put("speciality", speciality);
		params.put("introinfo", mIntroinfo.getText().toString().trim());
		params.put("trait", trait);
		params.put("position", position);
		params.put("experience", experience);
					
		// A plain byte handler is used here, so the JSON is decoded by hand from the UTF-8 body in
		// onSuccess.
		HttpUtils.post(url_save,params, new AsyncHttpResponseHandler(){

			@Override
	    	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network failure only closes the progress dialog; no message is shown and
				// IS_USERINFO is left unchanged.
				pDialog.dismiss();
			}
				
			@Override
			public void onFinish() {
				super.onFinish();
			}
				
			@Override
			public void onStart() {
				super.onStart();
				// Not cancelable, so the user cannot close the dialog before the request ends.
				pDialog.show();
				pDialog.setCancelable(false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				try{
					if(statusCode == 200){
						String retString = new String(responseBody,"UTF-8");	
						JSONObject object = new JSONObject(retString);	
							
						// On success the server sends back both profile parts, which replace both
						// caches so the next start shows the saved data.
						if(object.getBoolean("success")){
							String retString1 = object.getString("msg");
							String retString2 = object.getString("msg1");
								
							//写缓存
							String jsonPath2 = Constant.CACHE_PATH + "/userinfo";
							if(FileUtils.isFileExist(jsonPath2)){
								FileUtils.deleteFile(jsonPath2);
							}
							
							// Delete-then-append here too, because writeFile appends.
							retString2 = AESUtils.encrypt(Constant.AES, retString2);
							FileUtils.writeFile(jsonPath2, retString2, true);
							//写缓存
							String jsonPath1 = Constant.CACHE_PATH + "/userbase";
							if(FileUtils.isFileExist(jsonPath1)){	
								FileUtils.deleteFile(jsonPath1);
							}
								
							retString1 = AESUtils.encrypt(Constant.AES, retString1);
							FileUtils.writeFile(jsonPath1, retString1, true);		
								
							// 成功样式
							pDialog.setTitleText("个人基本信息保存成功").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
							
							// Setting the flag lets the next start trust the "userinfo" cache and
							// fetch from the server.
							PreferencesUtils.putBoolean(UserInfoActivity.this, "IS_USERINFO", true);
							
							// Leaves the success message on screen for two seconds before the
							// dialog closes.
							new Thread(new Runnable() {  
								@Override  
								public void run() {  
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									pDialog.dismiss();
								}  
							}).start();
								
						}else{
							// 错误样式
							pDialog.setTitleText("个人基本信息保存失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
							
							// A rejected save clears the flag, so the next start ignores the
							// detail cache and skips the server fetch.
							PreferencesUtils.putBoolean(UserInfoActivity.this, "IS_USERINFO", false);
						}	
					}else{
						pDialog.setTitleText("个人基本信息保存失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
						
						PreferencesUtils.putBoolean(UserInfoActivity.this, "IS_USERINFO", false);
					}
				}catch(Exception e){
					e.printStackTrace();
					
					pDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 检查各项信息是否完整
	 * 
	 */
	private void save() {
		
		// Checks run in a fixed order and stop at the first failure with one toast; only when all
		// pass is the confirm dialog shown.
		if(isNull(mNickname)){
			showCustomToast("请输入昵称");
			mNickname.requestFocus();
		}else{
			String nickname = mNickname.getText().toString().trim();
			
			// A nickname is at most 6 characters after trimming, e.g. "abcdefg" (7) is rejected.
			if(nickname.length()>6){
				showCustomToast("昵称长度不能超过6位");
				mNickname.requestFocus();
			}else{
				
				String edutype=mEdutype.getText().toString().trim();
				
				if(edutype==null||edutype.length()==0){
					showCustomToast("请选择学历");
				}else{
					
					String birthday=mBirthday.getText().toString().trim();
					
					if(birthday==null||birthday.length()==0){
						showCustomToast("请选择出生年月");
					}else{
						
						if(isNull(mIncompany)){
							showCustomToast("请输入工作机构");
							mIncompany.requestFocus();
						}else{
							
							String exper=mExper.getText().toString().trim();
							
							if(exper==null||exper.length()==0){
								showCustomToast("请选择从业经验");
							}else{
								
								String provinceText = mProvince.getText().toString().trim();
								
								if(provinceText==null||provinceText.length()==0){
									showCustomToast("请选择所在城市");
								}else{
									
									if(isNull(mPhonenum)){
										showCustomToast("请输入手机号码");
										mPhonenum.requestFocus();
									}else{
										
										String specialityText=mSpeciality.getText().toString().trim();
										
										if(specialityText==null||specialityText.length()==0){
											showCustomToast("请选择您的专长");
										}else{
											
											if(isNull(mIntroinfo)){
												showCustomToast("请输入个人简介");
												mIntroinfo.requestFocus();
											}else{
												
												String introinfo = mIntroinfo.getText().toString().trim();
												
												// The trimmed intro must be at least 30 characters,
												// e.g. 29 characters fail and 30 pass.
												if(introinfo.length()<30){
													showCustomToast("个人简介不能少于30位");
													mIntroinfo.requestFocus();
												}else{
													
													String traitText=mTrait.getText().toString().trim();
													
													if(traitText==null||traitText.length()==0){
														showCustomToast("请选择您的性格特征");
													}else{
														
														String positionText=mPosition.getText().toString().trim();
														
														if(positionText==null||positionText.length()==0){
															showCustomToast("请选择您的工作职位");
														}else{
															
															String experienceText=mExperience.getText().toString().trim();
															
															if(experienceText==null||experienceText.length()==0){
																showCustomToast("请选择您的阅历");
															}else{																
																// The upload only starts after the user confirms;
																// cancel just closes the dialog.
																new SweetAlertDialog(UserInfoActivity.this,SweetAlertDialog.WARNING_TYPE)
																  .setContentText("你确定要保存个人基本信息吗!")
																  .setCancelText("取消")
																  .setConfirmText("确定")
																  .setCancelClickListener(new OnSweetClickListener() {  
																       @Override  
																       public void onClick(SweetAlertDialog sDialog) {  
																           sDialog.dismiss();  
																       }  
																   })
																  .setConfirmClickListener(new OnSweetClickListener() {  
																       @Override  
																       public void onClick(SweetAlertDialog sDialog) {  
																           sDialog.dismiss();  
																           
																           // Connectivity is checked at confirm time, so going
																           // offline while the dialog is open is caught before
																           // sending.
																           if(NetUtils.isConnected(UserInfoActivity.this)){
																        	   //上传到网络端
																	           upload();
																	       }else{
																   				showCustomToast("网络不给力, 请检查您的网络！");
																       	   }
																       }  
																   })
																  .show();
															}
														}									
													}
												}
											}
										}				
									}
								}
							}							
						}
					}
				}
			}
		}
	}
		
	/**
	 * 是否为该手机显示
	 * 
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the "agree" checkbox is handled; gk mirrors its state, whether the user or
		// showUserbase's setChecked changed it.
		switch (buttonView.getId())
		{
			case R.id.agree:
				if(isChecked)
					gk = 1;
				else
					gk = 0;
				break;
		}
	 }
}
