/*
 * Shows one applicant's profile, fetched with the id passed in the launching Intent. onCreate
 * looks up the views and builds the avatar options, then init posts a single request when the
 * network is up. The success callback hands the msg JSON text to getData, which fills each field
 * in turn and starts the avatar load. There is no paging or retry, and every failure ends in a
 * toast.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

/**
 * 应聘者信息
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {

	private Button mBack;
	private TextView mBarName;
	private CircleImageView mIvHead;
	/**
	 * While the avatar loads, if it fails or if the URL is empty, the default head icon is shown.
	 * Images are cached in memory and on disk and fade in over 100 ms.
	 */
	private DisplayImageOptions mOptions;
	private TextView mNickname;
	private TextView mSex;
	private TextView mEdutype;
	private TextView mBirthday;
	private TextView mIncompany;
	private TextView mExper;
	private TextView mProvince;
	private TextView mIntroinfo;
	private TextView mTrait;
	private TextView mWorkinfo;
	private TextView mContact;
	private TextView mMethods;
	private TextView mSupply;
	private TextView mEmail;
	private TextView mGDate;
	/**
	 * init replaces this with a fresh instance before the only request is sent.
	 */
	private RequestParams params = new RequestParams();
	private String urlString = "http://203.0.113.12/platform_app/zhaomu/personal.shtml";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_personal);
		initViews();
		initEvents();
		init();
	}

	@Override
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
		mWorkinfo = (TextView) findViewById(R.id.workinfo);
		mContact = (TextView) findViewById(R.id.contact);
		mMethods = (TextView) findViewById(R.id.methods);
		mSupply = (TextView) findViewById(R.id.supply);
		mEmail = (TextView) findViewById(R.id.email);
		mGDate = (TextView) findViewById(R.id.GDate);
		// 加载图片初始化
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_person_icon)
				.showImageOnFail(R.drawable.head_person_icon)
				.showImageForEmptyUri(R.drawable.head_person_icon)
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(100)).build();
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
	}

	private void init() {
		mBarName.setText("应聘者信息");
		if (NetUtils.isConnected(this)) {
			params = new RequestParams(); // 创建请求参数
			getDataByUrl();
		} else {
			showCustomToast("网络不给力, 请检查您的网络！");
		}
	}

	/** 服务器请求数据 */
	private void getDataByUrl() {
		// The id extra must be a String. getStringExtra returns null when the extra is missing.
		params.put("id", getIntent().getStringExtra("id"));
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog("加载中......");
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
				showCustomToast("加载失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failure body that is not JSON goes to the JSON failure handler with a null
				// body, so both cases dismiss the dialog and show the same toast.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						dismissLoadingDialog();
						// The response needs a boolean success and, when true, a msg string that
						// is itself JSON text. A missing key falls to the catch.
						boolean success = response.getBoolean("success");
						if (success) {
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

	/** json数据处理 */
	private void getData(final String retString) {
		try {
			JSONObject object = new JSONObject(retString);
			// userpic is a path that is appended to the server host to form the full image URL.
			String imageUrl = "http://203.0.113.12" + object.getString("userpic");
			ImageLoader.getInstance().displayImage(imageUrl, mIvHead, mOptions);
			mNickname.setText(object.getString("nickname"));
			// A sex value of 0 is shown as 女, and any other integer as 男.
			if (object.getInt("sex") == 0) {
				mSex.setText("女");
			} else {
				mSex.setText("男");
			}
			mEdutype.setText(object.getString("edutype"));
			mBirthday.setText(object.getString("birthday"));
			mIncompany.setText(object.getString("incompany"));
			// exper codes 0 to 4 map to five experience ranges. Any other value leaves the view
			// with its layout text.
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

			default:
				break;
			}
			mProvince.setText(object.getString("diqu"));
			mIntroinfo.setText(object.getString("introinfo"));
			mTrait.setText(object.getString("trait"));
			mWorkinfo.setText(object.getString("workinfo"));
			mContact.setText(object.getString("contact"));
			// methods codes 1 to 3 map to three work modes. 0 or any other value leaves the view
			// unchanged.
			switch (object.getInt("methods")) {
			case 1:
				mMethods.setText("先兼职再全职");
				break;

			case 2:
				mMethods.setText("全职");
				break;

			case 3:
				mMethods.setText("兼职");
				break;

			default:
				break;
			}
			mSupply.setText(object.getString("supply"));
			mEmail.setText(object.getString("email"));
			mGDate.setText(object.getString("GDate"));
		} catch (Exception e) {
			// A missing key or wrong type stops filling at that field. Views set before it keep
			// their new text, and later ones keep their old text.
			e.printStackTrace();
			showCustomToast("数据加载失败");
		}
	}

	@Override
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
