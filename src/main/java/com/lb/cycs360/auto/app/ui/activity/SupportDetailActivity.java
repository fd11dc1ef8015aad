/*
 * Shows the detail page of one partner record, identified by the "id" in the "filter" map passed
 * with the launching intent. On start it either posts that id to the detail endpoint or, when
 * offline, reads an encrypted cached copy, and both routes end in getData, which fills the profile
 * text, builds tag rows and fills the comment, recruitment and news lists. A successful network
 * load also rewrites the encrypted cache for that id. User actions reuse the same id: liking posts
 * it to a counter endpoint, commenting posts it with the text and stored user id and redraws the
 * comment list, and list taps open other detail screens. The comment bar switches between a
 * collapsed entry row and an input row, and the input's text decides whether its button submits or
 * cancels.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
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
import com.lb.cycs360.auto.app.ui.adapter.NewZhaomuAdapter;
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

/**
 * 创业伙伴详情
 * 
 */
public class SupportDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private Button mBack,mBtnComment;// 返回
	/**
	 * Image options for the round head picture: the same placeholder shows while loading, on
	 * failure and for an empty URL, and results are cached in memory and on disk.
	 */
	private DisplayImageOptions mOptions;
	private ListViewForScrollView mListview2, mListview3, mListview1;
	private TextView mBarName,mNickname,mSex,mBirthday,mOrgan,mAuthType,mProvince,
					mGetnum,mGoodnum,mReadnum,mBdate,mExper,mSpeciality,mIntroinfo,
					mDescription,mCondition,mStype,mSupplement,mDemand,mTvone,
					mGq,mQq,mXc,mFl,mQt;
	private RelativeLayout mRlGq,mRlQq,mRlXc,mRlFl,mRlQt,mLayout6,mZan;
	private CircleImageView mHead;
	private ImageView mIvzan;
	private FrameLayout mFrameLayout;
	private Animation animation;
	private LinearLayout mLayout1,mLayout2,mLayout3,mLayout4,mLayout5,mLayout7,mLlcomment;
	/**
	 * Map from the launching intent; its "id" entry keys the detail request, the cache file name,
	 * likes, comments and the screens opened from here, so it must be present before any of those
	 * run.
	 */
	private HashMap<String, Object> filter;
	/**
	 * Created only on the online path in init and used only by getDataByUrl; readnum and comment
	 * build their own local params.
	 */
	private RequestParams params;
	private EditText mEtComment;
	private ScrollView mScrollView;
	/**
	 * Detail endpoint; getDataByUrl posts the record id here.
	 */
	private String urlString = "http://203.0.113.1/platform_app/support/detail.shtml";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_detail_support);
		// getExtras() must be non-null and hold a serializable HashMap under "filter", otherwise
		// the cast or later filter.get calls fail.
		filter = (HashMap<String, Object>) this.getIntent().getExtras().getSerializable("filter");
		// Views must be looked up before listeners are attached and before init fills them.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_person_icon)
				.showImageOnFail(R.drawable.head_person_icon)
				.showImageForEmptyUri(R.drawable.head_person_icon)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		
		mBack = (Button)findViewById(R.id.iv_back);// 返回
	    mBarName = (TextView)findViewById(R.id.barName);//标题
	    mScrollView = (ScrollView)findViewById(R.id.scrollView);
	    mFrameLayout = (FrameLayout)findViewById(R.id.frameLayout);
	    
	    mHead = (CircleImageView)findViewById(R.id.head);
	    mNickname = (TextView)findViewById(R.id.nickname);
	    mSex = (TextView)findViewById(R.id.sex);
	    mBirthday = (TextView)findViewById(R.id.birthday);
	    mOrgan = (TextView)findViewById(R.id.organ);
	    mProvince = (TextView)findViewById(R.id.province2);
	    mAuthType = (TextView)findViewById(R.id.authType);
	    mGetnum = (TextView)findViewById(R.id.getnum);
	    mGoodnum = (TextView)findViewById(R.id.goodnum);
	    mReadnum = (TextView)findViewById(R.id.readnum);
	    mBdate = (TextView)findViewById(R.id.bdate);
	    
	    mExper = (TextView)findViewById(R.id.exper);
	    mSpeciality = (TextView)findViewById(R.id.speciality);
	    mIntroinfo = (TextView)findViewById(R.id.introinfo);
	    mDescription = (TextView)findViewById(R.id.description);
	    mCondition = (TextView)findViewById(R.id.condition);
	    mStype = (TextView)findViewById(R.id.stype);
	    mSupplement = (TextView)findViewById(R.id.supplement);
	    mDemand = (TextView)findViewById(R.id.demand);
	    
	    mRlGq = (RelativeLayout)findViewById(R.id.rl_gq);
	    mRlQq = (RelativeLayout)findViewById(R.id.rl_qq);
	    mRlXc = (RelativeLayout)findViewById(R.id.rl_xc);
	    mRlFl = (RelativeLayout)findViewById(R.id.rl_fl);
	    mRlQt = (RelativeLayout)findViewById(R.id.rl_qt);
	    
	    mGq = (TextView)findViewById(R.id.gq);
	    mQq = (TextView)findViewById(R.id.qq);
	    mXc = (TextView)findViewById(R.id.xc);
	    mFl = (TextView)findViewById(R.id.fl);
	    mQt = (TextView)findViewById(R.id.qt);
	    
	    mLayout1 = (LinearLayout)findViewById(R.id.layout1);
	    mLayout2 = (LinearLayout)findViewById(R.id.layout2);
	    mLayout3 = (LinearLayout)findViewById(R.id.layout3);
	    mLayout4 = (LinearLayout)findViewById(R.id.layout4);
	    mLayout5 = (LinearLayout)findViewById(R.id.layout5);
	    mLayout6 = (RelativeLayout)findViewById(R.id.layout6);
	    mLayout7 = (LinearLayout)findViewById(R.id.layout7);
	    mBtnComment = (Button)findViewById(R.id.btnComment);
	    mEtComment = (EditText)findViewById(R.id.etComment);

		mListview1 = (ListViewForScrollView)findViewById(R.id.listview1);
		mListview2 = (ListViewForScrollView)findViewById(R.id.listview2);
		mListview3 = (ListViewForScrollView)findViewById(R.id.listview3);
		mZan = (RelativeLayout) findViewById(R.id.zan);
		mIvzan = (ImageView)findViewById(R.id.iv_zan);
		mLlcomment = (LinearLayout)findViewById(R.id.ll_comment);
		mTvone = (TextView)findViewById(R.id.tv_one);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mZan.setOnClickListener(this);
		// mLayout5 leads to the apply flow; mLayout7 only opens a dialog pointing to the website.
		mLayout5.setOnClickListener(this);
		mLayout7.setOnClickListener(this);
		mLlcomment.setOnClickListener(this);
		mBtnComment.setOnClickListener(this);
		// The watcher flips the comment button label between submit and cancel as the input gains
		// or loses text.
		mEtComment.addTextChangedListener(new TextChange());
		mListview1.setOnItemClickListener(this);
		mListview2.setOnItemClickListener(this);
		mListview3.setOnItemClickListener(this);
	}
	
	private void init(){
		mBarName.setText("创业伙伴");
		setBackground();
		// Only the online path creates params, because only getDataByUrl uses it; offline goes
		// straight to the cached copy.
		if (NetUtils.isConnected(this))
		{
			params = new RequestParams();
			getDataByUrl();
		}else{
			showCustomToast("网络不给力, 请检查您的网络！");
			// If no cache file exists the page stays with its layout defaults.
			getCache();//加载缓存
		}
	}
	
	/**
	 * Warning dialog saying publishing is not available on the phone; confirming dismisses it and
	 * then opens the website.
	 */
	private void open(){
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        .setContentText("手机端暂时不支持发布创业伙伴\n请登录创业超市网 www.venture-market.example发布")
        .setCancelText("取消")
        .setConfirmText("确定")
        .showCancelButton(true)
        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismiss();
			}
        })
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
        	public void onClick(SweetAlertDialog sDialog) {
        		sDialog.dismiss();
        		toUrl();
        	}
        })
        .show();
	}
	
    /**
     * An implicit ACTION_VIEW intent lets the system choose an app for the web address;
     * startActivity throws ActivityNotFoundException when no app can handle it.
     */
    private void toUrl(){
    	String url = "http://www.venture-market.example";// web地址 
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(url));
    	startActivity(intent);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回点击事件
			finish();
			break;
		case R.id.layout7://发布聘请
			open();
			break;
		// Apply flow gated on two stored flags in order: not logged in shows the login prompt,
		// logged in without completed profile shows the profile prompt, and only both true opens
		// SupportEmployActivity with the record id.
		case R.id.layout5:
			boolean isLogin = PreferencesUtils.getBoolean(SupportDetailActivity.this, "IS_LOGIN");
			if(isLogin){
			   boolean isUserinfo = PreferencesUtils.getBoolean(SupportDetailActivity.this, "IS_USERINFO");
			   if(isUserinfo){
				   Bundle bundle = new Bundle();
				   bundle.putString("id", filter.get("id").toString());
				   startActivity(SupportEmployActivity.class,bundle);
			   }else{
				   userinfo();
			   }
			}else {
				login();
			}
			break;
		case R.id.zan:
			// The like count comes from the loaded detail; with nothing loaded there is no number
			// to add one to.
			if(mGoodnum.getText().length() == 0){//详情未加载，无赞数可加
				break;
			}
			mIvzan.setBackgroundResource(R.drawable.good_normal);
			animation = AnimationUtils.loadAnimation(SupportDetailActivity.this, R.anim.nn);
			mTvone.setVisibility(View.VISIBLE);
			// The count text must be a plain integer; a non-numeric value makes Integer.valueOf
			// throw. Example: "12" becomes 13 and is shown as "13".
			Integer goodnum=Integer.valueOf(mGoodnum.getText().toString()).intValue()+1;
			mGoodnum.setText(String.valueOf(goodnum));
			mTvone.setText("+1");
			mTvone.startAnimation(animation);
			
			// A Handler created on the UI thread runs the Runnable there after 1000 ms, hiding the
			// "+1" label once its animation has played.
			new Handler().postDelayed(new Runnable(){ 
	            public void run() {
	                mTvone.setVisibility(View.GONE);
	            } 
	        }, 1000);
			// The displayed count is raised locally at once; the server is told through readnum
			// without waiting for or checking a reply.
			readnum();
			break;
		// Expands the comment input row in place of the entry row and sets the button to its
		// cancel label, since the input starts empty.
		case R.id.ll_comment:
			mLayout4.setVisibility(View.GONE);
			mLayout6.setVisibility(View.VISIBLE);
			mBtnComment.setText(R.string.cancel);
			break;
		case R.id.btnComment:
			// The keyboard closes in both branches before the layout changes or the request
			// starts.
			KeyBoardUtils.closeKeybord(mEtComment, SupportDetailActivity.this);
			// The button label decides its role: reading 取消 it collapses the input row, otherwise
			// it submits the typed text.
			if(mBtnComment.getText().toString().equals("取消")){
				mLayout4.setVisibility(View.VISIBLE);
				mLayout6.setVisibility(View.GONE);
			}else{
				// Submission needs connectivity; offline the text stays in the field.
				if (NetUtils.isConnected(this))
				{
					comment();
				}else{
					showCustomToast("网络不给力, 请检查您的网络！");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts only the record id to the counter endpoint; the default handler ignores the reply.
	 */
	private void readnum() {//点赞阅读量+1
		RequestParams params = new RequestParams();
		params.put("id", filter.get("id"));
		String urlString = "http://203.0.113.1/platform_app/support/readnum.shtml";
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler());
	}
	
	/**
	 * Posts the record id, the typed content and the user id kept in preferences; on success the
	 * server's "msg" is treated as the whole comment list and replaces the adapter of mListview1.
	 */
	private void comment() {//发表评论
		RequestParams params = new RequestParams();
		params.put("id", filter.get("id"));
		params.put("content", mEtComment.getText().toString());
		params.put("userid", PreferencesUtils.getString(this, "CYCS360_USERID"));
		String urlString = "http://203.0.113.1/platform_app/support/commentSave.shtml";
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (statusCode == 200) {
						if(response.getBoolean("success")){
							// Clearing the field also fires TextChange, which sets the cancel
							// label; the explicit setText below gives the same result.
							mEtComment.setText("");
							mBtnComment.setText(R.string.cancel);
							mLayout6.setVisibility(View.GONE);
							mLayout4.setVisibility(View.VISIBLE);
							// mLayout3 is hidden by getData when the record had no comments, so it
							// is shown again now that at least one exists.
							mLayout3.setVisibility(View.VISIBLE);
							// "msg" is read as text and parsed as a JSON array; each item is
							// remapped to the keys NewCommentAdapter reads: content to CContent
							// and sdate to CDate.
							JSONArray comment = new JSONArray(response.get("msg").toString());
							ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
							for (int i = 0; i < comment.length(); i++) {
								JSONObject json = comment.getJSONObject(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("id", json.get("id"));
								map.put("CContent", json.get("content"));
								map.put("nickname", json.get("nickname"));
								map.put("CDate", json.get("sdate"));
								map.put("userpic", json.get("userpic"));
								list.add(map);
							}
							NewCommentAdapter adapter = new NewCommentAdapter(SupportDetailActivity.this, list);
							mListview1.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}else{
							showCustomToast("评论失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showCustomToast("评论失败");
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**
	 * Confirming closes this screen before opening UserInfoActivity, so returning from the profile
	 * screen does not come back here.
	 */
	private void userinfo(){
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        .setContentText("请先完善个人基本信息？")
        .setCancelText("取消")
        .setConfirmText("确定")
        .showCancelButton(true)
        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismiss();
			}
        })
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
        	public void onClick(SweetAlertDialog sDialog) {
        		sDialog.dismiss();
        		finish();
        		startActivity(UserInfoActivity.class);
        	}
        })
        .show();
	}
	
	/**
	 * Same pattern as userinfo: confirming finishes this screen and opens LoginActivity.
	 */
	private void login() {
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("您目前没有登录?").setContentText("您是否现在登录")
				.setCancelText("取消").setConfirmText("确定")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						finish();
						startActivity(LoginActivity.class);
					}
				}).show();
	}
	

	@SuppressLint("NewApi")
	private void getData(String retString) {
		try {
			JSONObject object = new JSONObject(retString);
			mNickname.setText(object.getString("nickname"));
			// Sex 0 shows 女; every other number shows 男.
			if(object.getInt("sex")==0){
				mSex.setText("女");
			}else{
				mSex.setText("男");
			}
			mBirthday.setText(object.getString("birthday"));
			mOrgan.setText(object.getString("organ"));
			mProvince.setText(object.getString("province"));
			// Only authtype 0, 1 and 2 have labels; other values leave the view unchanged.
			if(object.getInt("authtype")==0){
				mAuthType.setText("普通认证");
			}else if (object.getInt("authtype")==1) {
				mAuthType.setText("身份认证");
			}else if(object.getInt("authtype")==2){
				mAuthType.setText("高级认证");
			}
			// Experience codes 0 to 4 map to growing year ranges; other codes leave the text as
			// laid out.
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
			mGetnum.setText(object.getString("getnum"));
			mGoodnum.setText(object.getString("goodnum"));
			mReadnum.setText(object.getString("readnum"));
			mBdate.setText(object.getString("bdate"));
			mSpeciality.setText(object.getString("speciality"));
			mIntroinfo.setText(object.getString("introinfo"));
			mDescription.setText(object.getString("description"));
			mCondition.setText(object.getString("condition"));
			// stype is compared as text, so "1", "2" and "3" match but other values leave the view
			// unchanged.
			if(object.getString("stype").equals("1")){
				mStype.setText("先兼职再全职");
			}else if(object.getString("stype").equals("2")){
				mStype.setText("全职");
			}else if(object.getString("stype").equals("3")){
				mStype.setText("兼职");
			}
			mSupplement.setText(object.getString("supplement"));
			mDemand.setText(object.getString("demand"));
			// tag1 entries become bordered white-text labels in horizontal rows added to mLayout1.
			JSONArray tag1 = object.getJSONArray("tag1");
			 LinearLayout tag1Row = null;
			 for (int i = 0; i < tag1.length(); i++) {
				 JSONObject json = tag1.getJSONObject(i);
				 // A new row starts at every fourth index up to 24, giving four labels per row.
				 // Example: 6 tags make a row with tags 0 to 3 and a row with tags 4 and 5. From
				 // index 28 on no new row starts, so later tags join the row begun at 24.
				 if (i == 0 || i == 4 || i == 8 || i == 12 || i == 16
							|| i == 20 || i == 24) {
					    tag1Row = new LinearLayout(this);
						tag1Row.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						tag1Row.setPadding(10, 10, 10, 10);
						tag1Row.setOrientation(LinearLayout.HORIZONTAL);
						mLayout1.addView(tag1Row);
				 }
				 LinearLayout cell = new LinearLayout(this);
				 cell.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				 // setPaddingRelative needs API 17, which is why the method carries the NewApi
				 // suppression.
				 cell.setPaddingRelative(10, 0, 0, 10);
				 TextView textView = new TextView(this);
				 textView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				 textView.setText(json.getString("name"));
				 textView.setBackgroundResource(R.drawable.text_view_fl_border);
				 textView.setPadding(10, 10, 10, 10);
				 textView.setTextColor(Color.WHITE);
				 textView.setMovementMethod(LinkMovementMethod.getInstance());
				 cell.addView(textView);
				 // tag1Row is never null here because index 0 always creates the first row.
				 tag1Row.addView(cell);
			}
			 
			 // Same row building as tag1, for the "tag" array into mLayout2.
			 JSONArray tag = object.getJSONArray("tag");
			 LinearLayout tagRow = null;
			 for (int i = 0; i < tag.length(); i++) {
				 JSONObject json = tag.getJSONObject(i);
				 if (i == 0 || i == 4 || i == 8 || i == 12 || i == 16
							|| i == 20 || i == 24) {
					    tagRow = new LinearLayout(this);
						tagRow.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
						tagRow.setPadding(10, 10, 10, 10);
						tagRow.setOrientation(LinearLayout.HORIZONTAL);
						mLayout2.addView(tagRow);
				 }
				 LinearLayout cell = new LinearLayout(this);
				 cell.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				 cell.setPaddingRelative(10, 0, 0, 10);
				 TextView textView = new TextView(this);
				 textView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				 textView.setText(json.getString("name"));
				 textView.setBackgroundResource(R.drawable.text_view_fl_border);
				 textView.setPadding(10, 10, 10, 10);
				 textView.setTextColor(Color.WHITE);
				 textView.setMovementMethod(LinkMovementMethod.getInstance());
				 cell.addView(textView);
				 tagRow.addView(cell);
			}
			 
			 // Each treat entry's "orders" value 1 to 5 picks one of five hidden rows, sets its
			 // detail text and reveals it; other order values are ignored and a repeated order
			 // overwrites the earlier text.
			 JSONArray treat = object.getJSONArray("treat");
			 if(treat.length()>0){
				for (int i = 0; i < treat.length(); i++) {
					JSONObject json = treat.getJSONObject(i);
					if(json.getInt("orders")==1){
						mGq.setText(json.getString("detail"));
						mRlGq.setVisibility(View.VISIBLE);
					}
					if(json.getInt("orders")==2){
						mQq.setText(json.getString("detail"));
						mRlQq.setVisibility(View.VISIBLE);
					}
					if(json.getInt("orders")==3){
						mXc.setText(json.getString("detail"));
						mRlXc.setVisibility(View.VISIBLE);
					}
					if(json.getInt("orders")==4){
						mFl.setText(json.getString("detail"));
						mRlFl.setVisibility(View.VISIBLE);
					}
					if(json.getInt("orders")==5){
						mQt.setText(json.getString("detail"));
						mRlQt.setVisibility(View.VISIBLE);
					}
				}
			 }
			 
			JSONArray comment = object.getJSONArray("comment");
			// With comments, a "more" footer is attached and the list is filled; with none, the
			// whole comment section mLayout3 is hidden.
			if (comment.length() > 0) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < comment.length(); i++) {
					JSONObject json = comment.getJSONObject(i);

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", json.get("id"));
					map.put("CContent", json.get("content"));
					map.put("nickname", json.get("nickname"));
					map.put("CDate", json.get("sdate"));
					map.put("userpic", json.get("userpic"));
					list.add(map);
				}
				View view = LayoutInflater.from(this).inflate(R.layout.common_more, null);
				// The footer is added before setAdapter, as ListView on older platforms requires.
				mListview1.addFooterView(view);
				LinearLayout more = (LinearLayout) view.findViewById(R.id.more);
				more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("id", filter.get("id").toString());
						// type "support" tells CommentMoreActivity which kind of record the id
						// belongs to.
						bundle.putString("type", "support");
						startActivity(CommentMoreActivity.class, bundle);
					}
				});
				NewCommentAdapter adapter = new NewCommentAdapter(this, list);
				mListview1.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else{
				mLayout3.setVisibility(View.GONE);
			}

			ArrayList<HashMap<String, Object>> zhaomuItems = new ArrayList<HashMap<String, Object>>();
			JSONArray zhaomu = object.getJSONArray("zhaomu");
			for (int i = 0; i < zhaomu.length(); i++) {
				JSONObject json = zhaomu.getJSONObject(i);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", json.get("id"));
			    map.put("project", json.get("project"));
			    map.put("prostate", json.get("prostate"));
			    // When province and city are the same the town is appended instead, so the place
			    // is not named twice. Example: province A, city A, town B gives "AB"; province A,
			    // city C gives "AC".
			    if(json.getString("province").equals(json.getString("city"))){
			    	 map.put("province", json.get("province")+json.getString("town"));
			    }else{
			    	 map.put("province", json.get("province")+json.getString("city"));
			    }
			    map.put("zpnum", json.get("zpnum"));
			    map.put("userpic", json.get("userpic"));
				zhaomuItems.add(map);
			}

			// Each item map keeps its id so onItemClick can pass the whole map to
			// ZhaomuDetailActivity.
			NewZhaomuAdapter adapter = new NewZhaomuAdapter(this, zhaomuItems);
			mListview2.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// Items keep id and source besides the three bound fields, so the map handed to
			// NewsDetailActivity carries them too.
			ArrayList<HashMap<String, Object>> newsItems = new ArrayList<HashMap<String, Object>>();
			JSONArray news = object.getJSONArray("news");
			for (int i = 0; i < news.length(); i++) {
				JSONObject json = news.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", json.get("id"));
				map.put("title", json.get("title"));
				map.put("PDate", json.get("PDate"));
				map.put("source", json.get("source"));
				map.put("readnum", json.get("readnum"));
				newsItems.add(map);
			}
			// Binds only title, PDate and readnum to the three text views of each row.
			SimpleAdapter newsAdapter = new SimpleAdapter(this, newsItems,
					R.layout.common_news_interest_item_layout, new String[] {
							"title", "PDate", "readnum" }, new int[] {
							R.id.title1, R.id.PDate1, R.id.readnum1 });
			mListview3.setAdapter(newsAdapter);
			newsAdapter.notifyDataSetChanged();
			
			// userpic is a path appended to the server address; a failed load shows the
			// placeholder from mOptions.
			String imageUrl = "http://203.0.113.1" + object.getString("userpic");
			ImageLoader.getInstance().displayImage(imageUrl, mHead, mOptions);
			// Scrolling back to the top after the lists are filled keeps the page from opening at
			// a list that grew below.
			mScrollView.smoothScrollTo(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		
	}

	private void getDataByUrl() {
		// The id is sent as text; the same id later names the cache file.
		params.put("id", filter.get("id").toString());
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				// The loading dialog is dismissed in onFailure and in onSuccess when the status is
				// 200.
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
				// The text-body failure route delegates to the JSON route so both show the toast
				// and fall back to the cache.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						dismissLoadingDialog();
						// A false "success" or any exception, including the one getData throws,
						// falls back to the cached copy with a failure toast.
						if (response.getBoolean("success")) {
							String retString = response.getString("msg");
							// The page is drawn before caching, so a reply getData cannot parse is
							// never written to the cache.
							getData(retString);
							/***
							 * 创建缓存
							 */
							String jsonPath = new StringBuilder(Constant.DETAIL_CACHE).append("support").append(filter.get("id")).toString();
							// Deleting first leaves only this response in the file, whatever
							// writeFile does with existing content.
							if(FileUtils.isFileExist(jsonPath)){
								FileUtils.deleteFile(jsonPath);
							}
							// The cache holds the "msg" string AES-encrypted; getCache decrypts
							// with the same key before parsing.
							retString = AESUtils.encrypt("AES_KEY_PLACEHOLDER", retString);
							FileUtils.writeFile(jsonPath, retString, true);
						}else{
						    getCache();//加载缓存
							showCustomToast("数据加载失败");
						}
					} catch (Exception e) {
						getCache();//加载缓存
						e.printStackTrace();
						showCustomToast("数据加载失败");
					}
				}
			}
		});

	}

	/**
	 * Reads and decrypts the cache file named by CACHE_PATH, "detail/support" and the record id,
	 * then draws it with getData; no file means nothing happens, and any failure is only logged.
	 */
	private void getCache() {//加载缓存
		try {
			 String jsonPath = new StringBuilder(Constant.CACHE_PATH).append("detail/support").append(filter.get("id")).toString();
			  if(FileUtils.isFileExist(jsonPath)){
				  String ret = AESUtils.decrypt("AES_KEY_PLACEHOLDER", FileUtils.readFile(jsonPath).toString());
				  getData(ret);
			  }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setBackground() {
		// Math.random() is in [0,1), so the value lies in [1,10) and the cast gives 1 to 9; the
		// default branch is never reached. Example: 0.5 gives 5.5, then 5.
		int s = (int)(Math.random()*9+1);
		switch (s) {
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
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the recruitment and news lists open detail screens; clicks on mListview1 do nothing
		// here. This screen is finished after starting the next one.
		if(R.id.listview2 == parent.getId()){
			// This local filter shadows the field and holds the clicked row's map built in
			// getData.
			HashMap<String, Object> filter = (HashMap<String, Object>) mListview2.getItemAtPosition(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("filter", filter);
			startActivity(ZhaomuDetailActivity.class,bundle);
			finish();
		}else if (R.id.listview3 == parent.getId()) {
			HashMap<String, Object> filter = (HashMap<String, Object>) mListview3.getItemAtPosition(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("filter", filter);
			startActivity(NewsDetailActivity.class,bundle);
			finish();
		}
	}
	
	/**
	 * Keeps the comment button label in step with the input: any text gives the submit label, an
	 * empty field gives the cancel label that onClick checks for.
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
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			boolean hasText;
			if(mEtComment.getText().length()>0){
				hasText = true;
			}else{
				hasText  = false;
			}
			if(hasText){
				mBtnComment.setText(R.string.comment);
			}else{
				mBtnComment.setText(R.string.cancel);
			}
		}
		
	}

}
