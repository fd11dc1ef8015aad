/*
 * Shows one service provider's detail page and lets the user hire, like, follow or comment.
 * onCreate reads a "filter" map from the intent, binds the views and listeners, then init either
 * posts the id and stored user id to the detail endpoint or, when offline, falls back to an
 * encrypted local copy. Both paths hand the same JSON string to getData, which fills the profile
 * text, prices, pay cycles, the extras and comment lists, and the avatar. A successful fetch
 * re-encrypts the response and rewrites the cache file for that id. The like and follow handlers
 * read their counters back out of the TextViews that getData filled.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.adapter.NewCommentAdapter;
import com.lb.cycs360.auto.app.ui.view.CircleImageView;
import com.lb.cycs360.auto.app.ui.view.ListViewForScrollView;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog;
import com.lb.cycs360.auto.app.util.AESUtils;
import com.lb.cycs360.auto.app.util.FileUtils;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.KeyBoardUtils;
import com.lb.cycs360.auto.app.util.NetUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class JizhangDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Map passed in by the caller. It must hold "id", which is used as a request parameter and as
	 * the cache file name. getData adds "nickname" to it so the hire screen gets one even when the
	 * caller passed only the id.
	 */
	private HashMap<String, Object> filter;
	/**
	 * Avatar display options, built once in initViews and reused by getData.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * Created in init only on the online path. getDataByUrl dereferences it, so that method must
	 * not run before init creates it.
	 */
	private RequestParams params;
	/**
	 * Reloaded on every like tap before it is started on the "+1" label.
	 */
	private Animation animation;

	private Button mBack;
	private TextView mBarName;
	private ScrollView mScrollView;
	private FrameLayout mFrameLayout;
	private CircleImageView mHead;
	private TextView mNickname;
	private TextView mSex;
	private TextView mAuthtype;
	private TextView mBirthday;
	private TextView mProvince;
	private TextView mExper;
	private TextView mServernum;
	private TextView mGoodnum;
	private TextView mFans;
	private TextView mReadnum;
	private TextView mDXLowprice;
	private TextView mJXLowprice;
	private TextView mDYLowprice;
	private TextView mJYLowprice;
	private TextView mSArea;
	private TextView mServercon;
	private TextView mIntroinfo;
	private TextView mJPay;
	private LinearLayout mLayout;
	private LinearLayout mLayout2;
	private LinearLayout mLayout3;
	private RelativeLayout mLayout4;
	private LinearLayout mLayout5;
	private LinearLayout mLayout6;
	private RelativeLayout mLayout7;
	private LinearLayout mLayout8;
	private LinearLayout mLlExtra;
	private ListViewForScrollView mListView1;
	private ListViewForScrollView mListView2;
	private TextView mAuthDetail;
	private Button mBtnComment;
	private EditText mEtComment;
	private ImageView mIvCredit;
	private ImageView mIvZan;
	private TextView mHp;
	private TextView mZp;
	private TextView mCp;
	private TextView mOne;
	private TextView mGz;

	/**
	 * Detail endpoint that getDataByUrl posts to. gz and goodnum declare local urlString variables
	 * that shadow this field.
	 */
	private String urlString = "http://203.0.113.12/platform_app/jizhang/detail.shtml";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_jizhang_detail);

		// Expects a serializable HashMap under "filter". Everything below reads filter.get("id")
		// without a null check, so a launch without it fails later.
		filter = (HashMap<String, Object>) this.getIntent().getExtras()
				.getSerializable("filter");
		// Order matters: views must be found before listeners are attached, and before init sets
		// the background and may fill views synchronously from the cache.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mFrameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		mHead = (CircleImageView) findViewById(R.id.head);
		mIvCredit = (ImageView) findViewById(R.id.iv_credit);
		mNickname = (TextView) findViewById(R.id.nickname);
		mSex = (TextView) findViewById(R.id.sex);
		mAuthtype = (TextView) findViewById(R.id.authtype);
		mBirthday = (TextView) findViewById(R.id.birthday);
		mProvince = (TextView) findViewById(R.id.province);
		mExper = (TextView) findViewById(R.id.exper);
		mServernum = (TextView) findViewById(R.id.servernum);
		mGoodnum = (TextView) findViewById(R.id.goodnum);
		mFans = (TextView) findViewById(R.id.fans);
		mReadnum = (TextView) findViewById(R.id.readnum);
		mDXLowprice = (TextView) findViewById(R.id.DXLowprice);
		mJXLowprice = (TextView) findViewById(R.id.JXLowprice);
		mDYLowprice = (TextView) findViewById(R.id.DYLowprice);
		mJYLowprice = (TextView) findViewById(R.id.JYLowprice);
		mSArea = (TextView) findViewById(R.id.SArea);
		mServercon = (TextView) findViewById(R.id.servercon);
		mIntroinfo = (TextView) findViewById(R.id.introinfo);
		mJPay = (TextView) findViewById(R.id.JPay);
		mLlExtra = (LinearLayout) findViewById(R.id.ll_extra);
		mLayout = (LinearLayout) findViewById(R.id.layout);
		mLayout2 = (LinearLayout) findViewById(R.id.layout2);
		mLayout3 = (LinearLayout) findViewById(R.id.layout3);
		mLayout4 = (RelativeLayout) findViewById(R.id.layout4);
		mLayout5 = (LinearLayout) findViewById(R.id.layout5);
		mLayout6 = (LinearLayout) findViewById(R.id.layout6);
		mLayout7 = (RelativeLayout) findViewById(R.id.layout7);
		mLayout8 = (LinearLayout) findViewById(R.id.layout8);
		mListView1 = (ListViewForScrollView) findViewById(R.id.listview1);
		mListView2 = (ListViewForScrollView) findViewById(R.id.listview2);
		mAuthDetail = (TextView) findViewById(R.id.authDetail);
		mBtnComment = (Button) findViewById(R.id.btnComment);
		mEtComment = (EditText) findViewById(R.id.etComment);
		mIvZan = (ImageView) findViewById(R.id.iv_zan);
		mHp = (TextView) findViewById(R.id.hp);
		mZp = (TextView) findViewById(R.id.zp);
		mCp = (TextView) findViewById(R.id.cp);
		mOne = (TextView) findViewById(R.id.tv_one);
		mGz = (TextView) findViewById(R.id.gz);

		// Loading, empty and failed states all show head_person_icon, so the avatar is never
		// blank. Images are cached in memory and on disk and fade in over 100 ms.
		mOptions = new DisplayImageOptions.Builder()
				// 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.head_person_icon)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.head_person_icon)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.head_person_icon)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置图片加载重置前是否把视图隐藏和设置背景图片
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间
				.build(); // 构建完成
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mLayout3.setOnClickListener(this);
		mLayout4.setOnClickListener(this);
		mLayout5.setOnClickListener(this);
		mLayout6.setOnClickListener(this);
		mLayout8.setOnClickListener(this);
		mBtnComment.setOnClickListener(this);
	}

	/**
	 * The background is picked first, then connectivity decides between network and cache.
	 * Offline, a toast is shown and getCache runs, which quietly does nothing if no file exists
	 * for this id.
	 */
	private void init() {
		setBackground();
		if (NetUtils.isConnected(this)) {
			params = new RequestParams();
			getDataByUrl();
		} else {
			this.showCustomToast("网络不给力, 请检查您的网络！");
			getCache();
		}
	}

	private void getDataByUrl() {
		// Throws if the filter map has no "id", because toString is called on the value.
		params.put("id", filter.get("id").toString());
		params.put("userid",
				PreferencesUtils.getString(this, "CYCS360_USERID"));
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				// The dialog is dismissed in onFailure and in the status-200 branch of onSuccess.
				showLoadingDialog("加载中......");
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
				showCustomToast("加载失败");
				getCache();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Forwards the plain-string failure to the JSON variant with a null body. Both
				// failure kinds therefore share dialog dismissal, the toast and the cache
				// fallback.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						dismissLoadingDialog();
						// "success" gates the update. "msg" carries the detail object as a JSON
						// string, which getData parses again.
						if (response.getBoolean("success")) {
							String retString = response.getString("msg");
							getData(retString);
							// 详情数据加密后写入本地缓存
							String jsonPath = Constant.DETAIL_CACHE
									+ filter.get("id");
							// Removes the earlier copy before writing, so the file holds only the
							// latest response.
							if (FileUtils.isFileExist(jsonPath)) {
								FileUtils.deleteFile(jsonPath);
							}
							// Stored encrypted under the same key that getCache decrypts with;
							// changing one key requires changing the other.
							retString = AESUtils.encrypt(
									"CACHE_KEY_PLACEHOLDER", retString);
							FileUtils.writeFile(jsonPath,
									retString, true);
						} else {
							getCache();
							showCustomToast("数据加载失败");
						}
					} catch (Exception e) {
						getCache();
						e.printStackTrace();
						showCustomToast("数据加载失败");
					}
				}

			}

		});
	}

	/**
	 * Everything runs inside one try block. The first missing key or wrong type stops the filling,
	 * and views after that point keep their earlier content.
	 */
	private void getData(String retString) {
		try {
			JSONObject object = new JSONObject(retString);
			mBarName.setText("服务市场-" + object.getString("nickname"));
			mNickname.setText(object.getString("nickname"));
			// 从关注、我的服务打开时filter只有id, 申请表单要用昵称
			filter.put("nickname", object.getString("nickname"));
			// 0 shows 女 and every other value shows 男.
			if (object.getInt("sex") == 0) {
				mSex.setText("女");
			} else {
				mSex.setText("男");
			}
			// Values outside 0 to 2 leave the auth text unchanged.
			if (object.getInt("authtype") == 0) {
				mAuthtype.setText("普通认证");
			} else if (object.getInt("authtype") == 1) {
				mAuthtype.setText("身份认证");
			} else if (object.getInt("authtype") == 2) {
				mAuthtype.setText("高级认证");
			}
			// 0 hides the badge and 1 to 4 pick fw_1 to fw_4. Any other value leaves the badge's
			// visibility and image as they were.
			switch (object.getInt("credit")) {
			case 0:
				mIvCredit.setVisibility(View.GONE);
				break;
			case 1:
				mIvCredit.setVisibility(View.VISIBLE);
				mIvCredit.setBackgroundResource(R.drawable.fw_1);
				break;
			case 2:
				mIvCredit.setVisibility(View.VISIBLE);
				mIvCredit.setBackgroundResource(R.drawable.fw_2);
				break;
			case 3:
				mIvCredit.setVisibility(View.VISIBLE);
				mIvCredit.setBackgroundResource(R.drawable.fw_3);
				break;
			case 4:
				mIvCredit.setVisibility(View.VISIBLE);
				mIvCredit.setBackgroundResource(R.drawable.fw_4);
				break;
			default:
				break;
			}
			mProvince.setText(object.getString("province"));
			// Maps an experience code to a year range; for example, 2 shows "3-5年". Unknown codes
			// leave the text unchanged.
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
			mServernum.setText(object.getString("servernum"));
			mBirthday.setText(object.getString("birthday"));
			mReadnum.setText(object.getString("readnum"));
			mFans.setText(object.getString("fans"));
			mGoodnum.setText(object.getString("goodnum"));
			// FType is read as a string of digit flags. If it contains "1", the DX and DY prices
			// are shown with "/月"; if it contains "2", the JX and JY prices are. For example, "12"
			// shows all four, while "2" shows "--" for DX and DY.
			if (object.get("FType").toString().indexOf("1") >= 0) {
				mDXLowprice.setText(object.getString("DXLowprice")
						+ "/月");
				mDYLowprice.setText(object.getString("DYLowprice")
						+ "/月");
			} else {
				mDXLowprice.setText("--");
				mDYLowprice.setText("--");
			}
			if (object.get("FType").toString().indexOf("2") >= 0) {
				mJXLowprice.setText(object.getString("JXLowprice")
						+ "/月");
				mJYLowprice.setText(object.getString("JYLowprice")
						+ "/月");
			} else {
				mJXLowprice.setText("--");
				mJYLowprice.setText("--");
			}
			mSArea.setText(object.getString("SArea"));
			mServercon.setText(object.getString("servercon"));
			mIntroinfo.setText(object.getString("introinfo"));
			mAuthDetail.setText(object.getString("code"));
			// JPay digits 1 to 4 append their labels in fixed order, whatever order they appear in
			// the string. "41" gives 月付 then 年付, and an empty JPay leaves only the "付款周期：" prefix.
			String payCycles = "";
			if (object.getString("JPay").indexOf("1") >= 0) {
				payCycles += "月付     ";
			}
			if (object.getString("JPay").indexOf("2") >= 0) {
				payCycles += "季付    ";
			}
			if (object.getString("JPay").indexOf("3") >= 0) {
				payCycles += "半年付    ";
			}
			if (object.getString("JPay").indexOf("4") >= 0) {
				payCycles += "年付    ";
			}
			mJPay.setText("付款周期：" + payCycles);
			mHp.setText(object.getString("HGrade"));
			mZp.setText(object.getString("ZGrade"));
			mCp.setText(object.getString("CGrade"));
			// A nonzero isGz marks the provider as followed. On zero the text stays as the layout
			// set it, and onClick compares that text against "关注".
			if (object.getInt("isGz") != 0) {
				mGz.setText("已关注");
				mGz.setTextColor(getResources().getColor(R.color.common_top_bar_blue));
			}
			
			// Each "ex" row becomes a map of orders with "：" appended, extra, and type. etype is
			// compared with the string "1" through equals, so a numeric 1 in the JSON falls into
			// the 面议 branch. For example, price "200" and eitem "次" give "200/次".
			JSONArray arr = object.getJSONArray("ex");
			if (arr.length() > 0) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject json = arr.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("orders", json.get("orders") + "：");
					map.put("extra", json.get("extra"));
					String type;
					if (json.get("etype").equals("1")) {
						type = json.getString("price") + "/"
								+ json.getString("eitem");
					} else {
						type = "面议";
					}
					map.put("type", type);
					list.add(map);
				}
				// The keys orders, extra and type are bound in that order to tv_orders, tv_extra
				// and tv_type in common_extra.
				SimpleAdapter adapter = new SimpleAdapter(this, list,
						R.layout.common_extra, new String[] { "orders",
								"extra", "type" }, new int[] { R.id.tv_orders,
								R.id.tv_extra, R.id.tv_type });
				mListView1.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				// An empty array hides the whole extras section.
				mLlExtra.setVisibility(View.GONE);
			}

			// Comment rows are copied key by key into maps for NewCommentAdapter; an empty array
			// hides mLayout instead.
			JSONArray comment = object.getJSONArray("comment");
			if (comment.length() > 0) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < comment.length(); i++) {
					JSONObject json = comment.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", json.get("id"));
					map.put("CContent", json.get("CContent"));
					map.put("nickname", json.get("nickname"));
					map.put("CDate", json.get("CDate"));
					map.put("userpic", json.get("userpic"));
					list.add(map);
				}
				NewCommentAdapter adapter = new NewCommentAdapter(this, list);
				mListView2.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				mLayout.setVisibility(View.GONE);
			}

			// userpic is a path that is appended to the server host.
			String imageUrl = "http://203.0.113.12" + object.getString("userpic");
			ImageLoader.getInstance().displayImage(imageUrl, mHead, mOptions);
			// Returns the scroll view to the top after the content has been filled.
			mScrollView.smoothScrollTo(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the file named by the provider id, decrypts it and renders it through getData. A
	 * missing file does nothing, and errors are only printed. It is used when offline, on network
	 * failure and on an unsuccessful response.
	 */
	private void getCache() {
		try {
			String jsonPath = Constant.CACHE_PATH + "detail/"
					+ filter.get("id");
			if (FileUtils.isFileExist(jsonPath)) {
				StringBuilder sb = FileUtils.readFile(jsonPath);
				String ret = AESUtils.decrypt("CACHE_KEY_PLACEHOLDER", sb.toString());
				getData(ret);
			}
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
		case R.id.layout3: {
			// The login state comes from preferences. Without it, the login dialog is shown
			// instead of the hire screen.
			boolean isLogin = PreferencesUtils.getBoolean(this, "IS_LOGIN");
			if (isLogin) {
				Bundle bundle = new Bundle();
				bundle.putString("id", filter.get("id").toString());
				// Passes an empty nickname if getData never ran, since only getData puts
				// "nickname" into the filter map.
				bundle.putString("nickname", filter.get("nickname") == null ? "" : filter.get("nickname").toString());
				this.startActivity(JizhangEmployActivity.class, bundle);
			} else {
				login();
			}
		}
			break;
		case R.id.layout4: {
			if(mNickname.getText().length() == 0){//详情未加载，无赞数可加
				break;
			}
			// Switches the thumb icon, then shows an animated "+1" over the counter.
			mIvZan.setBackgroundResource(R.drawable.good_normal);
			animation = AnimationUtils.loadAnimation(this, R.anim.nn);
			mOne.setVisibility(View.VISIBLE);
			// The displayed count is parsed and incremented locally; for example, "12" becomes 13.
			Integer goodnum = Integer.valueOf(mGoodnum.getText().toString())+ 1;
			mGoodnum.setText(String.valueOf(goodnum));
			mOne.setText("+1");
			mOne.startAnimation(animation);
			// Hides the "+1" label again after 1000 ms.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mOne.setVisibility(View.GONE);
				}
			}, 1000);
			// Runs after the displayed count was updated, so the server receives the incremented
			// value.
			goodnum();
		}
			break;
		case R.id.layout5:
			// Only acts while the label reads "关注". Once following succeeds, or isGz was set, the
			// label is "已关注" and further taps do nothing.
			if (mGz.getText().toString().equals("关注")) {
				if (NetUtils.isConnected(this)) {
					gz();
				} else {
					this.showCustomToast("网络不给力, 请检查您的网络！");
				}
			}
			break;
		// Shows the comment input bar, hides layout2 and turns the button into a cancel button.
		case R.id.layout6:
			mLayout7.setVisibility(View.VISIBLE);
			mLayout2.setVisibility(View.GONE);
			mBtnComment.setText(R.string.cancel);
			break;
		case R.id.btnComment:
			KeyBoardUtils.closeKeybord(mEtComment, this);
			// The button text decides the branch. Only the cancel branch changes the layout,
			// restoring layout2 and hiding the input bar.
			if (mBtnComment.getText().toString().equals("取消")) {
				mLayout2.setVisibility(View.VISIBLE);
				mLayout7.setVisibility(View.GONE);
			} else {
				if (!NetUtils.isConnected(this)) {
					this.showCustomToast("网络不给力, 请检查您的网络！");
				}
			}
			break;
		case R.id.layout8:
			open();
			break;
		default:
			break;
		}
	}

	/**
	 * A warning dialog where cancel just dismisses and confirm dismisses, then opens the external
	 * site through toUrl.
	 */
	private void open() {
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setContentText("手机端暂时不支持服务发布\n请登录服务市场网 www.service-market.example\n注册服务者发布服务")
				.setCancelText("取消").setConfirmText("确定")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}

				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						toUrl();
					}

				}).show();
	}

	private void toUrl() {
		String url = "http://www.service-market.example";
		// An ACTION_VIEW intent with a web URI, so the system hands the link to a browser.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Requires login and otherwise shows the login dialog. It posts the id, the type "jizhang" and
	 * the user id, and only a successful save updates the page.
	 */
	private void gz() {
		boolean isLogin = PreferencesUtils
				.getBoolean(this, "IS_LOGIN");
		if (isLogin) {
			RequestParams params = new RequestParams();
			params.put("id", filter.get("id"));
			params.put("type", "jizhang");
			params.put("userid",
					PreferencesUtils.getString(this, "CYCS360_USERID"));
			String urlString = "http://203.0.113.12/platform_app/guanzhu/save.shtml";
			HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						if (statusCode == 200) {
							if (response.getBoolean("success")) {
								// 关注保存成功后粉丝数才加一
								Integer fans = Integer.valueOf(mFans.getText().toString()) + 1;
								mFans.setText(String.valueOf(fans));
								mGz.setText("已关注");
								mGz.setTextColor(getResources().getColor(R.color.common_top_bar_blue));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The base handler is called after the page has been updated, and it runs even
					// when parsing failed.
					super.onSuccess(statusCode, headers, response);
				}

			});
		} else {
			login();
		}
	}

	private void login() {
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("您目前没有登录?").setContentText("您是否现在登录")
				.setCancelText("取消").setConfirmText("确定")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}

				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						// Finishing before starting LoginActivity keeps this page off the back
						// stack.
						JizhangDetailActivity.this.finish();
						JizhangDetailActivity.this.startActivity(LoginActivity.class);
					}

				}).show();
	}
    
	/**
	 * Sends g as the displayed like count, which the caller has already incremented, and r as the
	 * read count plus one; readnum 40 sends r 41. The response is ignored and the read count on
	 * screen is not changed.
	 */
	private void goodnum() {
		RequestParams params = new RequestParams();
		params.put("id", filter.get("id"));
		params.put("g", Integer.valueOf(mGoodnum.getText().toString()));
		params.put("r", (Integer.valueOf(mReadnum.getText().toString())+1));
		String urlString = "http://203.0.113.12/platform_app/jizhang/goodnum.shtml";
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {});
	}

	private void setBackground() {
		// Math.random() lies in [0,1), so the expression lies in [1,10) and the cast yields 1 to
		// 9. For example, 0.5 gives 5.5, then 5, then zhaomuxq5, so the default case is never
		// reached.
		int index = (int) (Math.random() * 9 + 1);
		switch (index) {
		case 1:
			mFrameLayout.setBackgroundResource(R.drawable.zhaomuxq1);
			break;
		case 2:
			mFrameLayout.setBackgroundResource(R.drawable.zhaomuxq2);
			break;
		case 3:
			mFrameLayout.setBackgroundResource(R.drawable.zhaomuxq3);
			break;
		case 4:
			mFrameLayout.setBackgroundResource(R.drawable.zhaomuxq4);
			break;
		case 5:
			mFrameLayout.setBackgroundResource(R.drawable.zhaomuxq5);
			break;
		case 6:
			mFrameLayout.setBackgroundResource(R.drawable.zhaomuxq6);
			break;
		case 7:
			mFrameLayout.setBackgroundResource(R.drawable.zhaomuxq7);
			break;
		case 8:
			mFrameLayout.setBackgroundResource(R.drawable.zhaomuxq8);
			break;
		case 9:
			mFrameLayout.setBackgroundResource(R.drawable.zhaomuxq9);
			break;
		default:
			break;
		}
	}
}
