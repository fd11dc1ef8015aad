/*
 * Read-only partner profile. It is loaded once at creation, when the network is up, by posting the
 * intent's "id" and "s" extras to the server. The response's "msg" field carries a JSON string.
 * getData parses that string and copies it into text views, turning the sex and experience codes
 * into labels. It loads the avatar through the shared ImageLoader with placeholder options built
 * in initViews, and hides the phone row when the number comes back masked. A loading dialog covers
 * the request and is dismissed on success or failure.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.view.CircleImageView;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.NetUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.apache.http.Header;
import org.json.JSONObject;

public class SupportPersonalActivity extends BaseActivity implements View.OnClickListener {
	
	private CircleImageView mIvHead;
    /**
     * Built in initViews, which runs before init starts the request, so getData always finds it
     * set.
     */
    private DisplayImageOptions mOptions;
	private TextView mNickname, mSex, mEdutype, mBirthday,    //     基本信息
			         mIncompany, mExper, mProvince, mIntroinfo, mTrait,  //     简要信息     
			         mEmail, mPhonenum, mGetname, mWorkinfo, mContact;   //     联系方式
	private LinearLayout mLlPhonenum;
	
	private Button mBack;
	private TextView mBarName;
	
	/**
	 * Request body; init gives it a fresh instance before getDataByUrl fills it.
	 */
	private RequestParams params = new RequestParams();	
	private String urlString = "http://203.0.113.12/platform_app/support/personal.shtml";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		mApplication.addActivity(this);
		setContentView(R.layout.activity_support_personal);
		
		initViews();
		initEvents();
		init();
	}
	
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		
		mIvHead = (CircleImageView) findViewById(R.id.iv_head);
		mNickname = (TextView) findViewById(R.id.nickname);
		mSex = (TextView) findViewById(R.id.sex);
		mEdutype = (TextView) findViewById(R.id.edutype);
		mBirthday = (TextView) findViewById(R.id.birthday);
		mIncompany = (TextView) findViewById(R.id.incompany);
		mExper = (TextView) findViewById(R.id.exper);
		mProvince = (TextView) findViewById(R.id.province);
		mIntroinfo = (TextView) findViewById(R.id.introinfo);
		mTrait = (TextView) findViewById(R.id.trait);
		mEmail = (TextView) findViewById(R.id.email);
		mPhonenum = (TextView) findViewById(R.id.phonenum);
		mGetname = (TextView) findViewById(R.id.getname);
		mWorkinfo = (TextView) findViewById(R.id.workinfo);
		mContact = (TextView) findViewById(R.id.contact);
		mLlPhonenum = (LinearLayout) findViewById(R.id.ll_phonenum);
		
		// 头像图片初始配置
		mOptions = new DisplayImageOptions.Builder()
    	.showImageOnLoading(R.drawable.head_person_icon)
    	.showImageOnFail(R.drawable.head_person_icon)
    	.showImageForEmptyUri(R.drawable.head_person_icon)
    	.cacheInMemory(true)
    	.cacheOnDisk(true)
    	.resetViewBeforeLoading(true)
    	.displayer(new FadeInBitmapDisplayer(100))
    	.build();
	}

	protected void initEvents() {
		mBack.setOnClickListener(this);
	}
	
	private void init(){
		mBarName.setText("创业伙伴信息");
		// Offline, nothing is requested and the views keep their layout defaults.
		if(NetUtils.isConnected(this)){
			params = new RequestParams();
			getDataByUrl();
		} else {
			showCustomToast("网络不给力, 请检查您的网络！");
		}
	}
	
	private void getDataByUrl(){
		// getStringExtra returns null for a missing extra, so an absent "id" or "s" is passed on
		// as null.
		params.put("id", getIntent().getStringExtra("id"));
		params.put("s", getIntent().getStringExtra("s"));
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler(){
			
			public void onStart() {
				// The dialog opens before the request is sent and is closed by either result path.
				showLoadingDialog("加载中......");
				super.onStart();
			}
			
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
				showCustomToast("加载失败");
			}
			
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Failures with a non-JSON body use the same path with a null body, so both show
				// "加载失败".
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(statusCode == 200){
					try {
						// Dismissed before parsing, so the dialog closes even if the body then
						// fails to parse.
						dismissLoadingDialog();
						boolean success = response.getBoolean("success");
						if(success){
							// "msg" holds the profile as a JSON string, which getData parses a
							// second time.
							String retString = response.getString("msg");
							getData(retString);
						} else {
							showCustomToast("数据加载失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showCustomToast("数据加载失败");
					}
				}
			}
		});
	}
	
	private void getData(String retString){
		try {
			// A missing key throws and stops filling at that field. For example, with no
			// "birthday", the sex and education text stay set and the later fields keep their
			// defaults.
			JSONObject object = new JSONObject(retString);
			// "userpic" is a path appended to the server host to form the avatar URL.
			String imageUrl = "http://203.0.113.12" + object.getString("userpic");
		    ImageLoader.getInstance().displayImage(imageUrl, mIvHead, mOptions);
			mNickname.setText(object.getString("nickname"));
			// 0 shows 女; any other value shows 男.
			if(object.getInt("sex") == 0){
				mSex.setText("女");
			} else {
				mSex.setText("男");
			}
			mEdutype.setText(object.getString("edutype"));
			mBirthday.setText(object.getString("birthday"));
			mIncompany.setText(object.getString("incompany"));
			// Codes 0–4 map to experience ranges; any other value leaves the text unchanged.
			switch (object.getInt("exper")) {
				case 0:
					mExper.setText("1年以内");
					break;
				case 1:
					mExper.setText("1-3年");
					break;
				case 2:
					mExper.setText("3-5年");
					break;
				case 3:
					mExper.setText("5-10年");
					break;
				case 4:
					mExper.setText("10年以上");
					break;
			}
			mProvince.setText(object.getString("diqu"));
			mIntroinfo.setText(object.getString("introinfo"));
			mTrait.setText(object.getString("trait"));
			mWorkinfo.setText(object.getString("workinfo"));
			mContact.setText(object.getString("contact"));
			
			mEmail.setText(object.getString("email"));
			mGetname.setText(object.getString("getname"));
			// Exactly six asterisks marks a masked number, and the whole phone row is hidden
			// instead of showing it.
			if(object.getString("phonenum").equals("******")){
				mLlPhonenum.setVisibility(View.GONE);
			} else {
				mLlPhonenum.setVisibility(View.VISIBLE);
				mPhonenum.setText(object.getString("phonenum"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
