/*
 * Shows the details of one service application. On create it checks connectivity, posts the id
 * extra to a URL built from the type extra, and fills an avatar image and five text fields from
 * the reply. The network callback runs onStart, then onSuccess or one of the onFailure overloads,
 * and those paths close the loading dialog that onStart opened. The JSON reply carries its payload
 * as a string in msg, which getData parses a second time.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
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

public class ApplyActivity extends BaseActivity implements OnClickListener {

	/**
	 * init replaces this with a fresh instance before the request, so only the id key is sent.
	 */
	private RequestParams params = new RequestParams();

	// 顶部控件
	private Button mBack; // 返回键
	private TextView mBarName;

	// 申请控件
	private CircleImageView mIvHead;
	private TextView mNickname;
	private TextView mGetname;
	private TextView mWorkinfo;
	private TextView mContact;
	private TextView mGetdate;

	// 其它
	private DisplayImageOptions mOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_apply);

		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) this.findViewById(R.id.iv_back);
		mBarName = (TextView) this.findViewById(R.id.barName);

		mIvHead = (CircleImageView) this.findViewById(R.id.iv_head);
		mNickname = (TextView) this.findViewById(R.id.nickname);
		mGetname = (TextView) this.findViewById(R.id.getname);
		mWorkinfo = (TextView) this.findViewById(R.id.workinfo);
		mContact = (TextView) this.findViewById(R.id.contact);
		mGetdate = (TextView) this.findViewById(R.id.getdate);

		// The avatar shows the default head icon while loading, on failure and for an empty URL.
		// It is cached in memory and on disk and fades in over 100 ms.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_person_icon)
				.showImageOnFail(R.drawable.head_person_icon)
				.showImageForEmptyUri(R.drawable.head_person_icon)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);

	}

	private void init() {
		mBarName.setText("服务申请内容");
		// Without a connection no request is sent, so the text fields keep the values from the
		// layout.
		if (NetUtils.isConnected(this)) {
			params = new RequestParams();
			getDataByUrl();
		} else {
			showCustomToast("网络不给力, 请检查您的网络！");
		}
	}

	private void getDataByUrl() {
		params.put("id", getIntent().getStringExtra("id"));
		// For a type extra of "x", the request goes to HTTP_URL_1 + "x/apply.shtml". A missing
		// type extra becomes the text "null" in the path through string concatenation.
		String urlString = Constant.HTTP_URL_1 + getIntent().getStringExtra("type")
				+ "/apply.shtml";
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
			// 开始加载
			@Override
			public void onStart() {
				showLoadingDialog("加载中......");
				super.onStart();
			}

			// 加载失败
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
				// Passes the plain-text failure to the JSON overload with a null body, so both
				// failure kinds share one dismiss-and-toast path.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			// 加载成功
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						dismissLoadingDialog();
						// getBoolean throws when success is missing or can't be read as a boolean;
						// the catch below then shows the same toast as a false flag.
						if (response.getBoolean("success")) {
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

	private void getData(String retString) {
		try {
			JSONObject object = new JSONObject(retString);
			// The userpic value is appended directly to HTTP_URL_4, with no separator added.
			String imageUrl = Constant.HTTP_URL_4
					+ object.getString("userpic");
			ImageLoader.getInstance().displayImage(imageUrl, mIvHead, mOptions);
			// Fields are set in order and getString throws on the first missing key. Later fields
			// then stay unchanged, while the image request and earlier fields have already been
			// applied.
			mGetname.setText(object.getString("getname"));
			mNickname.setText(object.getString("nickname"));
			mWorkinfo.setText(object.getString("workinfo"));
			mContact.setText(object.getString("contact"));
			mGetdate.setText(object.getString("getdate"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}
	}

}
