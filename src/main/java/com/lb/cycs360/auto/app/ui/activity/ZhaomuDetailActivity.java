/*
 * Shows one team-recruitment post, identified by the "id" in the "filter" map from the launching
 * intent. The post is fetched from the server, or, when offline or on failure, read back from an
 * encrypted cache file. getData is the single place that turns the detail JSON into views, tag
 * rows and four embedded lists. Like, review-counter, comment and publish actions go through one
 * click handler. Each action updates the screen at once and posts the change to the server.
 * Whether the viewer may publish updates depends on comparing the stored user id with the post's
 * owner id, which is filled in during getData.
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

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.adapter.NewCommentAdapter;
import com.lb.cycs360.auto.app.ui.adapter.NewZhaomuAdapter;
import com.lb.cycs360.auto.app.ui.adapter.ZhaomuDynamicAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for buttons and bars and its own item listener for the embedded
 * lists, so both dispatch on view id.
 */
public class ZhaomuDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Map passed in by the caller. Its "id" entry is read by every request and cache path, so
	 * callers must always supply it.
	 */
	private HashMap<String, Object> filter;
	private Button mBack; //返回
	private TextView mBarName; //标题栏名
	private Button mBarOk; //标题栏按钮
	private ScrollView mScrollView; //自定义滚动布局
	private FrameLayout mFrameLayout; //背景
	private CircleImageView mHead; //头像
	private TextView mProject; //项目
	private TextView mProState; //项目阶段
	private TextView mProvince; //所在城市
	private TextView mZpnum; //招聘人数
	private TextView mNickname; //团队领袖名称
	private TextView mBirthday; //出生年份
	private TextView mSex; //性别
	private TextView mExper; //从业经验
	private TextView mGetnum; //想加入个数1
	private TextView mGoodnum; //被赞次数
	private TextView mReadnum; //阅读次数
	private TextView mBDate; //计划开始时间
	private TextView mProDirection; //项目所属行业
	private TextView mFundsfrom; //资金来源
	private TextView mZpobject; //招聘对象
	private TextView mGetnum1; //想加入个数2
	private TextView mZprequ; //特别招聘要求
	private TextView mProinfo; //项目详情
	private TextView mIntroinfo; //团队领袖介绍
	private TextView mTeaminfo; //团队详情
	private TextView mTeamnum; //团队人数
	private LinearLayout mLayout1; //岗位、品质标签
	private TextView mTvone; //弹出个数1
	private TextView mMethods; //合作方式
	private TextView mGq; //待遇：股权
	private TextView mQq; //待遇：期权
	private TextView mXc; //待遇：薪酬
	private TextView mFl; //待遇：福利
	private TextView mJm; //待遇：加盟
	private TextView mHz; //待遇：合作
	private RelativeLayout mZan; //赞
	private ImageView mIvzan; //赞
	private LinearLayout mLlcomment; //评论
	private LinearLayout mLayout; //招募动态块
	private LinearLayout mLayout2; //底部操作栏
	private RelativeLayout mLayout3; //评论输入栏
	private Button mBtnComment; //评论提交
	private EditText mEtComment; //评论输入框
	private LinearLayout mLayout4; //立即投递
	private RelativeLayout mRlkp; //审看计算
	private RelativeLayout mRlbkp; //审看计算
	private RelativeLayout mRlcy; //审看计算
	private RelativeLayout mRlsy; //审看计算
	private TextView mKp; //审看次数1
	private TextView mBkp; //审看次数2
	private TextView mCy; //审看次数3
	private TextView mSy; //审看次数4
	private TextView mTvone1; //弹出个数2
	private TextView mTvone2; //弹出个数3
	private TextView mTvone3; //弹出个数4
	private TextView mTvone4; //弹出个数5
	private TextView mFabu; //发布动态
	private LinearLayout mLayout5; //评论头
	private LinearLayout mLayout6; //发布动态块
	private ListViewForScrollView mListview1; //评论
	private ListViewForScrollView mListview2; //相关招募
	private ListViewForScrollView mListview3; //相关资讯
	private ListViewForScrollView mListview4; //招募动态
	
	/**
	 * Detail endpoint. Only getDataByUrl posts to it; the other requests build their own URLs
	 * locally.
	 */
	private String urlString = "http://203.0.113.10/platform_app/zhaomu/detail.shtml";	//加载详情
	private DisplayImageOptions mOptions; //图片
	private RequestParams params;	
	private Animation animation;
	/**
	 * Owner id taken from the detail JSON. It stays null until getData has run successfully.
	 */
	private String puserid = null;
	/**
	 * Set to 2 only when getData finds that the stored user id equals the owner id. The
	 * publish-update click reads it to choose between the editor and the web-site prompt.
	 */
	private Integer fabu =1;//2 表示当前用户为发布者，可发布动态
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: initViews binds the views and starts loading, so initEvents must come
		// after it to find non-null views, and init then sets the title and background.
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_detail_zhaomu);
		// Extras must exist and hold a serializable map under "filter"; otherwise this line throws
		// and the activity cannot start.
		this.filter = (HashMap<String, Object>)this.getIntent().getExtras().getSerializable("filter");
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void initViews() {
		// 图片配置
				mOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.head_person_icon)
						.showImageOnFail(R.drawable.head_person_icon)
						.showImageForEmptyUri(R.drawable.head_person_icon)
						.cacheInMemory(true).cacheOnDisk(true)
						.resetViewBeforeLoading(true)
						.displayer(new FadeInBitmapDisplayer(100)).build();
		
		mBack = (Button) findViewById(R.id.iv_back); //返回
		mBarName = (TextView) findViewById(R.id.barName); //标题栏名
		mBarOk = (Button) findViewById(R.id.barOk); //标题栏按钮
		mScrollView = (ScrollView) findViewById(R.id.scrollView); //自定义滚动布局
		mFrameLayout = (FrameLayout) findViewById(R.id.frameLayout); //背景
		mHead = (CircleImageView) findViewById(R.id.head); //头像
		mProject = (TextView) findViewById(R.id.project); //项目
		mProState = (TextView) findViewById(R.id.proState1); //项目阶段
		mProvince = (TextView) findViewById(R.id.province2); //所在城市
		mZpnum = (TextView) findViewById(R.id.zpnum1); //招聘人数
		mNickname = (TextView) findViewById(R.id.nickname); //团队领袖名称
		mBirthday = (TextView) findViewById(R.id.birthday); //出生年份
		mSex = (TextView) findViewById(R.id.sex); //性别
		mExper = (TextView) findViewById(R.id.exper2); //从业经验
		mGetnum = (TextView) findViewById(R.id.getnum); //想加入个数1
		mGoodnum = (TextView) findViewById(R.id.goodnum); //被赞次数
		mReadnum = (TextView) findViewById(R.id.readnum); //阅读次数
		mBDate = (TextView) findViewById(R.id.BDate); //计划开始时间
		mProDirection = (TextView) findViewById(R.id.proDirection); //项目所属行业
		mFundsfrom = (TextView) findViewById(R.id.fundsfrom); //资金来源
		mZpobject = (TextView) findViewById(R.id.zpobject); //招聘对象
		mGetnum1 = (TextView) findViewById(R.id.getnum1); //想加入个数2
		mZprequ = (TextView) findViewById(R.id.zprequ); //特别招聘要求
		mProinfo = (TextView) findViewById(R.id.proinfo); //项目详情
		mIntroinfo = (TextView) findViewById(R.id.introinfo); //团队领袖介绍
		mTeaminfo = (TextView) findViewById(R.id.teaminfo); //团队详情
		mTeamnum = (TextView) findViewById(R.id.teamnum); //团队人数
		// 岗位、品质标签
		mLayout1 = (LinearLayout) findViewById(R.id.layout1); 
		mTvone = (TextView) findViewById(R.id.tv_one); //弹出个数1
		mMethods = (TextView) findViewById(R.id.methods); //合作方式
		mGq = (TextView) findViewById(R.id.gq); //待遇：股权
		mQq = (TextView) findViewById(R.id.qq); //待遇：期权
		mXc = (TextView) findViewById(R.id.xc); //待遇：薪酬
		mFl = (TextView) findViewById(R.id.fl); //待遇：福利
		mJm = (TextView) findViewById(R.id.jm); //待遇：加盟
		mHz = (TextView) findViewById(R.id.hz); //待遇：合作
		mZan = (RelativeLayout) findViewById(R.id.zan); //赞
		mIvzan = (ImageView) findViewById(R.id.iv_zan); //赞
		mLlcomment = (LinearLayout) findViewById(R.id.ll_comment); //评论
		mLayout = (LinearLayout) findViewById(R.id.layout); //招募动态块
		mLayout2 = (LinearLayout) findViewById(R.id.layout2); //底部操作栏
		mLayout3 = (RelativeLayout) findViewById(R.id.layout3); //评论输入栏
		mBtnComment = (Button) findViewById(R.id.btnComment); //评论提交
		mEtComment = (EditText) findViewById(R.id.etComment); //评论输入框
		mLayout4 = (LinearLayout) findViewById(R.id.layout4); //立即投递
		mRlkp = (RelativeLayout) findViewById(R.id.rl_kp); //审看计算
		mRlbkp = (RelativeLayout) findViewById(R.id.rl_bkp); //审看计算
		mRlcy = (RelativeLayout) findViewById(R.id.rl_cy); //审看计算
		mRlsy = (RelativeLayout) findViewById(R.id.rl_sy); //审看计算
		//审看次数1-4
		mKp = (TextView) findViewById(R.id.kp); //审看次数1
		mBkp = (TextView) findViewById(R.id.bkp); //审看次数2
		mCy = (TextView) findViewById(R.id.cy); //审看次数3
		mSy = (TextView) findViewById(R.id.sy); //审看次数4
		mTvone1 = (TextView) findViewById(R.id.tv_one1); //弹出个数2
		mTvone2 = (TextView) findViewById(R.id.tv_one2); //弹出个数3
		mTvone3 = (TextView) findViewById(R.id.tv_one3); //弹出个数4
		mTvone4 = (TextView) findViewById(R.id.tv_one4); //弹出个数5
		mFabu = (TextView) findViewById(R.id.fabu); //发布动态
		mLayout5 = (LinearLayout) findViewById(R.id.layout5); //评论头
		mLayout6 = (LinearLayout) findViewById(R.id.layout6); //发布动态块
		
		//列表
		mListview1 = (ListViewForScrollView) findViewById(R.id.listview1); //评论
		mListview2 = (ListViewForScrollView) findViewById(R.id.listview2); //相关招募
		mListview3 = (ListViewForScrollView) findViewById(R.id.listview3); //相关资讯
		mListview4 = (ListViewForScrollView) findViewById(R.id.listview4); //招募动态
		
		// With a connection the detail is requested from the server; without one the cached copy,
		// if any, is shown straight away.
		if (NetUtils.isConnected(this)) { // 网络
			params=new RequestParams();
			getDataByUrl();
		} else {
			showCustomToast("网络不给力, 请检查您的网络！");
			getCache();
		}
	}
	
	/**
	 *异步请求详情
	 */
	private void getDataByUrl() {
		// filter.get("id") must be non-null, because toString on a missing id throws before any
		// request is made.
		params.put("id", filter.get("id").toString());
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// The loading dialog opened here is dismissed only in the failure path and the
				// HTTP 200 success path.
				showLoadingDialog("加载中......");
				super.onStart();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// After any failure the cached copy is tried, so the last saved detail is still
				// shown when the server can't be reached.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
				showCustomToast("加载失败");
				getCache();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Text (non-JSON) failures are sent to the JSON failure handler with a null body,
				// so both kinds get the same toast and cache fallback.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(statusCode==200){
					try {
						dismissLoadingDialog();
						// The server wraps the result: "success" says whether "msg" holds the
						// detail, and "msg" is itself a JSON string parsed again in getData.
						if (response.getBoolean("success")) {
							String retString = response.getString("msg");
							// The screen is filled before caching, so a failing cache write
							// (caught below) still leaves the fresh data visible but also shows a
							// failure toast and reloads the cache.
							getData(retString);
							//缓存数据
							String jsonPath=new StringBuilder(String.valueOf(Constant.DETAIL_CACHE)).append("zhaomu").append(filter.get("id")).toString();
							// writeFile is called with append set to true, so the old file is
							// deleted first. Without this, each load would append a second copy
							// and the decrypted text would no longer parse as one JSON object.
							if(FileUtils.isFileExist(jsonPath)){//文件存在则删除后重新写入
								FileUtils.deleteFile(jsonPath);
							}
							// Only the encrypted text is written to disk; getCache reverses this
							// with the same key string before calling getData.
							retString=AESUtils.encrypt("AES_KEY_PLACEHOLDER",retString);
							FileUtils.writeFile(jsonPath,retString,true);
						}else{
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
	 * 设置数据
	 * @param retString
	 */
	@SuppressLint({"ResourceAsColor", "NewApi"})
	private void getData(String retString) {
		try {
			// Parses the raw detail text and fills every section in order. Any missing key or
			// wrong type throws, stops the remaining sections and is only printed by the catch at
			// the end, so views filled earlier keep their values.
			JSONObject object = new JSONObject(retString);	
			// The "userpic" field holds a path that is appended to the server host to form the
			// full image URL.
			String imageUrl=new StringBuilder("http://203.0.113.10").append(object.get("userpic")).toString();
			//设置图片
			ImageLoader.getInstance().displayImage(imageUrl,mHead,mOptions);	
			
			mProject.setText(object.get("project").toString());	//项目名称
			// Stage text is shown with a "项目" prefix, e.g. prostate "种子期" becomes "项目种子期".
			mProState.setText(new StringBuilder("项目").append(object.get("prostate").toString()).toString());	//项目阶段
			mProvince.setText(object.get("province").toString());	//所在城市
			mZpnum.setText(object.get("zpnum").toString());	//招聘人数
			
			//创业者介绍
			mNickname.setText(object.getString("nickname"));	//团队领袖名称
			mBirthday.setText(object.getString("birthday"));	//出生年份
			// Sex code 0 shows female; any other value, not just 1, shows male.
			if(object.getInt("sex")==0){
				mSex.setText("女");			//性别
			}else{
				mSex.setText("男");			//性别
			}
			
			//从业经验
			if(object.getInt("exper")==0){
				// Experience codes 0 to 4 map to the five ranges; any other code leaves the label
				// as the layout set it.
				mExper.setText("从业经验\t1年以内");
			}else if(object.getInt("exper")==1){
				mExper.setText("从业经验\t1-3年");
			}else if(object.getInt("exper")==2){
				mExper.setText("从业经验\t3-5年");
			}else if(object.getInt("exper")==3){
				mExper.setText("从业经验\t5-10年");
			}else if(object.getInt("exper")==4){
				mExper.setText("从业经验\t10年以上");
			}	
			
			// The same join count is shown in two places on the page.
			mGetnum.setText(object.getString("getnum"));	   //想加入人数1
			mGetnum1.setText(object.getString("getnum"));	   //想加入人数2
			mGoodnum.setText(object.getString("goodnum"));	   //点赞数
			mReadnum.setText(object.getString("readnum"));     //阅读数
			
			//项目介绍
			mBDate.setText(object.getString("BDate"));	   							//开始时间
			// Comma-separated lists are shown space-separated, e.g. "互联网,教育" becomes "互联网 教育".
			mProDirection.setText(object.getString("proDirection").replaceAll(",", " "));    //项目所属行业
			mFundsfrom.setText(object.getString("fundsfrom"));    					//资金来源
			mZpobject.setText(object.getString("zpobject").replaceAll(",", " "));	//招聘对象
			
			//合作期望
			StringBuffer sb = new StringBuffer();
			// Cooperation methods are matched as substrings of the "methods" string in the fixed
			// order 1, 2, 3. For example, "1,3" yields "先兼职再全职  兼职  " with two spaces after each
			// entry.
			if(object.getString("methods").indexOf("1")>=0){
				sb.append("先兼职再全职").append("  ");
			}
			if(object.getString("methods").indexOf("2")>=0){
				sb.append("全职").append("  ");
			}
			if(object.getString("methods").indexOf("3")>=0){
				sb.append("兼职").append("  ");
			}
			mMethods.setText(sb.toString()); //合作方式
			mZprequ.setText(object.getString("zprequ")); //特别招聘要求
			mProinfo.setText(object.getString("proinfo")); //项目详情
			mIntroinfo.setText(object.getString("introinfo")); //团队领袖介绍
			
			//团队详情
			mTeaminfo.setText(object.getString("teaminfo"));	
			mTeamnum.setText(object.getString("teamnum"));;						
			
			//审看数量
			mKp.setText(object.getString("kp"));
			mBkp.setText(object.getString("bkp"));
			mCy.setText(object.getString("cy"));
			mSy.setText(object.getString("sy"));
			
			//招聘待遇
			String zptreat = object.getString("zptreat");
			//显示
			if(zptreat.indexOf("股权")>=0){
				// A treatment label is kept only when its word appears anywhere in "zptreat";
				// otherwise it is set GONE. For example, "股权,薪酬" leaves only the equity and salary
				// labels visible.
				mGq.setText("股权");	
			}else{
				mGq.setVisibility(View.GONE);
			}
			if(zptreat.indexOf("期权")>=0){
				mQq.setText("期权");
			}else{
				mQq.setVisibility(View.GONE);
			}
			if(zptreat.indexOf("薪酬")>=0){
				mXc.setText("薪酬");
			}else{
				mXc.setVisibility(View.GONE);
			}
			if(zptreat.indexOf("福利")>=0){
				mFl.setText("福利");
			}else{
				mFl.setVisibility(View.GONE);
			}
			if(zptreat.indexOf("加盟")>=0){
				mJm.setText("加盟");
			}else{
				mJm.setVisibility(View.GONE);
			}
			if(zptreat.indexOf("合作")>=0){
				mHz.setText("合作");
			}else{
				mHz.setVisibility(View.GONE);
			}
			
			//岗位标签
			JSONArray arr = object.getJSONArray("position");
			// Current row for position tags. It is always assigned at index 0 before the first tag
			// is added, so it is never null when used.
			LinearLayout positionRow = null;
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json = arr.getJSONObject(i);
				// A new horizontal row starts at indexes 0, 5, 10 … 30, giving five tags per row.
				// For 7 positions, row one holds tags 0–4 and row two holds tags 5–6. Tags after
				// index 34 keep going into the row started at 30.
				if(i==0||i==5||i==10||i==15||i==20||i==25||i==30){
					//每5个一行
					positionRow = new LinearLayout(this);
					positionRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					positionRow.setPadding(0, 10, 0, 10);
					positionRow.setOrientation(LinearLayout.HORIZONTAL);
					mLayout1.addView(positionRow);
				}			
				
				//创建单个标签的布局
				LinearLayout tagLayout = new LinearLayout(this);
				tagLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				// Each tag gets its own wrapper so the start and bottom padding spaces it from its
				// neighbours. setPaddingRelative needs API 17, hence the NewApi suppression on
				// this method.
				tagLayout.setPaddingRelative(10, 0, 0, 10);
				
				//加载单个岗位
				TextView textView = new TextView(this);
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				textView.setText(json.getString("name"));
				//设置相关属性
				textView.setBackgroundResource(R.drawable.text_view_fl_border);
				textView.setPadding(10, 10, 10, 10);
				textView.setTextColor(Color.WHITE);
				// Position tags use the fl border background; trait tags below use the gq border,
				// which keeps the two groups apart inside the same container.
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				tagLayout.addView(textView);
				positionRow.addView(tagLayout);
				
			}
			
			//品质标签
			JSONArray traits = object.getJSONArray("trait");
			// Trait rows are appended to the same container after the position rows. Their index 0
			// always starts a new row, so traits never share a row with positions.
			LinearLayout traitRow = null;
			for (int i = 0; i < traits.length(); i++) {
				JSONObject json = traits.getJSONObject(i);
				// Same five-per-row rule as the position tags.
				if(i==0||i==5||i==10||i==15||i==20||i==25||i==30){
					//每5个一行
					traitRow = new LinearLayout(this);
					traitRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					traitRow.setPadding(0, 10, 0, 10);
					traitRow.setOrientation(LinearLayout.HORIZONTAL);
					mLayout1.addView(traitRow);
				}			
				
				//创建单个标签的布局
				LinearLayout tagLayout = new LinearLayout(this);
				tagLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				tagLayout.setPaddingRelative(10, 0, 0, 10);
				
				//加载单个品质
				TextView textView = new TextView(this);
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				textView.setText(json.getString("name"));
				//设置相关属性
				textView.setBackgroundResource(R.drawable.text_view_gq_border);	
				textView.setPadding(10, 10, 10, 10);
				textView.setTextColor(Color.WHITE);
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				tagLayout.addView(textView);
				traitRow.addView(tagLayout);
				
			}
			
			//获取评论
			JSONArray comment = object.getJSONArray("comment");
			// With at least one comment, a "more" footer and adapter are attached. With none, the
			// comment header block is hidden instead.
			if(comment.length()>0){
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for(int i = 0;i < comment.length();i++){
		    		JSONObject json = comment.getJSONObject(i);
		    		HashMap<String, Object> map = new HashMap<String, Object>();
		    		map.put("id", json.get("id"));
		    		map.put("CContent", json.get("CContent"));
		    		map.put("nickname",json.get("nickname"));
		    		map.put("CDate",json.get("CDate"));
		    		map.put("userpic",json.get("userpic"));	
		    		list.add(map);
				}
				LayoutInflater inflater = LayoutInflater.from(this); 
				View view = inflater.inflate(R.layout.common_more, null);
				// The footer is added before setAdapter, which older ListView versions require for
				// footers to appear.
				mListview1.addFooterView(view);
				LinearLayout more = (LinearLayout) view.findViewById(R.id.more);
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("id", filter.get("id").toString());
						// Opens the full comment list for this post, passing only its id.
						startActivity(CommentMoreActivity.class, bundle);
					}
				});
				NewCommentAdapter adapter = new NewCommentAdapter(this,list);
				mListview1.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else{
				mLayout5.setVisibility(View.GONE);
			}
			
			//获取相关招募
			ArrayList<HashMap<String, Object>> zhaomuItems = new ArrayList<HashMap<String, Object>>();
			JSONArray zhaomu = object.getJSONArray("zhaomu");
            // Each related post is reduced to the keys that NewZhaomuAdapter reads, plus "id". The
            // whole map is later passed on as the next detail screen's filter.
            for (int i = 0; i < zhaomu.length(); i++) {
                    JSONObject json = zhaomu.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", json.get("id"));
                    map.put("project", json.get("project"));
                    map.put("prostate",json.get("prostate"));
                    // When province and city are equal the town is appended instead of the city,
                    // so the place never repeats. For example, province "北京" with city "北京" and
                    // town "朝阳" gives "北京朝阳".
                    if(json.getString("province").equals(json.getString("city"))){
                    	map.put("province",json.get("province")  + json.getString("town"));
                    }else{
                    	map.put("province",json.get("province")  + json.getString("city"));
                    }             
                    map.put("zpnum",json.get("zpnum"));
                    map.put("userpic",json.get("userpic"));               
                    zhaomuItems.add(map);
            }
            NewZhaomuAdapter adapter = new NewZhaomuAdapter(this,zhaomuItems);
            mListview2.setAdapter(adapter);
            adapter.notifyDataSetChanged();
			
			//获取相关资讯
			ArrayList<HashMap<String, Object>> newsItems = new ArrayList<HashMap<String, Object>>();
			JSONArray news = object.getJSONArray("news");
            for (int i = 0; i < news.length(); i++) {
                    JSONObject json = news.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", json.get("id"));
                    map.put("title", json.get("title"));
                    map.put("PDate",json.get("PDate"));
                    map.put("source",json.get("source"));
                    map.put("readnum",json.get("readnum"));                
                    newsItems.add(map);
            }
            // Only title, date and read count are bound to the row views. "id" and "source" stay
            // in the map for the click handler, which passes the whole map to the news screen.
            SimpleAdapter newsAdapter = new SimpleAdapter(this,newsItems,
					R.layout.common_news_interest_item_layout,	
					new String[] { "title", "PDate", "readnum" },// 标题、日期、阅读数
					new int[] { R.id.title1, R.id.PDate1,R.id.readnum1 });
            mListview3.setAdapter(newsAdapter);
            newsAdapter.notifyDataSetChanged();
            
	      //获取招募动态
            ArrayList<HashMap<String, Object>> dynamicItems = new ArrayList<HashMap<String, Object>>();
			// Every field is read with getString, so the dynamic adapter receives all values as
			// strings.
			JSONArray dynamic = object.getJSONArray("dynamic");
            for (int i = 0; i < dynamic.length(); i++) {
                    JSONObject json = dynamic.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", json.getString("id"));
                    map.put("pid",json.getString("pid"));
                    map.put("userid",json.getString("userid"));
                    map.put("content",json.getString("content"));
                    map.put("imagepic", json.getString("imagepic"));
                    map.put("imagenum", json.getString("imagenum"));
                    map.put("readnum",json.getString("readnum"));
                    map.put("commentnum", json.getString("commentnum"));
                    map.put("goodnum",json.getString("goodnum"));
                    map.put("ddate",json.getString("ddate"));
                    // Update entries carry no picture of their own; each uses the post owner's
                    // avatar path from the detail object.
                    map.put("userpic", object.get("userpic"));
                    dynamicItems.add(map);
            }
            
            // The update block is shown only when there is at least one update; its "more" footer
            // follows the same rule as the comment footer.
            if(dynamicItems.size()>0){
            	mLayout.setVisibility(View.VISIBLE);
            	LayoutInflater inflater = LayoutInflater.from(this); 
				View view = inflater.inflate(R.layout.common_more, null);
				mListview4.addFooterView(view);
				LinearLayout more = (LinearLayout) view.findViewById(R.id.more);
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							 Bundle bundle = new Bundle();
				             bundle.putString("id", filter.get("id").toString());
				             // The detail object is captured by this listener. get("userpic")
				             // declares JSONException, which is why the click body needs its own
				             // try block.
				             bundle.putString("userpic"	, object.get("userpic").toString());
						     startActivity(ZhaomuDynamicMoreActivity.class, bundle);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
            
            	ZhaomuDynamicAdapter dynamicAdapter = new ZhaomuDynamicAdapter(this,dynamicItems);
            	mListview4.setAdapter(dynamicAdapter);
            	dynamicAdapter.notifyDataSetChanged();
            }else{
            	mLayout.setVisibility(View.GONE);
            }
            
           //当前用户为发布者时可发布动态
            String userid = PreferencesUtils.getString(this, "CYCS360_USERID");
            // A missing "userid" throws here, so the publish rights below stay at their defaults.
            puserid = object.getString("userid");
            // Called on the owner id, so a null stored user id simply fails the comparison and
            // leaves publishing off.
            if(puserid.equals(userid)){
            	mFabu.setText("发布动态");
            	mBarOk.setBackgroundResource(R.drawable.btn_dynamic);
            	mBarOk.setVisibility(View.VISIBLE);
            	// Marks the viewer as the publisher for the publish-update click. The title-bar
            	// button shown above opens the same editor directly.
            	fabu = 2;
            }
            
            // Brings the scroll view back to the top after the embedded lists have been filled.
            mScrollView.smoothScrollTo(0, 0);			
		} catch (Exception e) {
			// Errors are printed only; the caller gets no signal, and the screen shows whatever
			// had been filled so far.
			e.printStackTrace();
		}
	}
	
	/**
	 * 缓存
	 */
	private void getCache() {
		try {
			// Cache path is built from the cache root plus "detail/zhaomu" and the post id. When
			// no file exists at that path, nothing is shown and no message is given.
			String jsonPath=new StringBuilder(String.valueOf(Constant.CACHE_PATH)).append("detail/zhaomu").append(filter.get("id")).toString();
			if(FileUtils.isFileExist(jsonPath)){
				String ret = FileUtils.readFile(jsonPath).toString();
				// Decrypts with the same key string used when writing, then feeds the text through
				// the same getData path as a fresh response.
				ret=AESUtils.decrypt("AES_KEY_PLACEHOLDER", ret);
				getData(ret);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化事件
	 */
	@Override
	protected void initEvents() {
		// All button clicks go to onClick and list clicks to onItemClick in this class, so new
		// views must also be handled there.
		mBack.setOnClickListener(this);//返回
		mZan.setOnClickListener(this);//点赞
		mBarOk.setOnClickListener(this);//标题栏动作按钮
		mLlcomment.setOnClickListener(this);//评论
		mBtnComment.setOnClickListener(this);//提交评论
		mLayout4.setOnClickListener(this);//立即投递
		mLayout6.setOnClickListener(this);//发布动态
		// Switches the comment button label between submit and cancel as the input becomes
		// non-empty or empty.
		mEtComment.addTextChangedListener(new TextChange());//评论输入框事件
		mRlkp.setOnClickListener(this);
		mRlbkp.setOnClickListener(this);
		mRlcy.setOnClickListener(this);
		mRlsy.setOnClickListener(this);
		// Comment and update list clicks are registered, but onItemClick only reacts to the
		// related-posts and related-news lists.
		mListview1.setOnItemClickListener(this);//评论
        mListview2.setOnItemClickListener(this);//相关招募
        mListview3.setOnItemClickListener(this);//相关资讯
        mListview4.setOnItemClickListener(this);//招募动态
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// 标题
		mBarName.setText("团队招募");
		// Background is picked at random on every creation, so reopening the same post may show a
		// different image.
		setBackground();
	}
	
	/**
	 * 随机设置背景
	 */
	private void setBackground(){
		 // Math.random() lies in [0,1), so the product lies in [1,10) and the cast yields 1 to 9
		 // with equal chance. For example, 0.5 gives 5.5, which becomes 5.
		 int s = (int)(Math.random()*9+1);//得到1-9随机数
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
		  }
	}
	
	/**
	 * 点赞、审看计数
	 * @param t 操作类型
	 */
	private void operation(Integer t) {
		 // Posts a counter change for this post: t is 1 for a like and 2 to 5 for the four review
		 // counters.
		 RequestParams params = new RequestParams();
		 params.put("t", t);
		 params.put("id", this.filter.get("id"));
		 String urlString = "http://203.0.113.10/platform_app/zhaomu/operation.shtml";
		 // The empty handler ignores the reply, so the on-screen increment is never checked
		 // against the server.
		 HttpUtils.post(urlString, params, new JsonHttpResponseHandler(){});
	}
	
	/**
	 * 发布评论
	 */
	private void comment(){
		// Posts the typed comment with the post id and the stored user id. On success the server
		// returns the full comment list, which replaces the current one.
		RequestParams params = new RequestParams();
		   params.put("id", this.filter.get("id"));
           params.put("content", mEtComment.getText().toString());
           // The stored user id is sent as is; this method does not check the login state.
           params.put("userid", PreferencesUtils.getString(this, "CYCS360_USERID"));
           String urlString = "http://203.0.113.10/platform_app/comment/save.shtml";
           HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
                            try {
                                    if (statusCode == 200) { 
                                            if(response.getBoolean("success")){
                                               // Clearing the input and restoring the bottom bar
                                               // returns the screen to its non-editing state.
                                               mEtComment.setText("");
                                               mBtnComment.setText(R.string.cancel);
                                               mLayout2.setVisibility(View.VISIBLE);
                                               mLayout3.setVisibility(View.GONE);                                               
                                               // Here "msg" is a JSON string holding the refreshed
                                               // comment array, read with the same keys as the
                                               // initial comment list.
                                               JSONArray comment = new JSONArray(response.get("msg").toString());
                                               ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                                               for(int i = 0;i < comment.length();i++){
											     		JSONObject json = comment.getJSONObject(i);
											     		HashMap<String, Object> map = new HashMap<String, Object>();
											     		map.put("id", json.get("id"));
											     		map.put("CContent", json.get("CContent"));
											     		map.put("nickname",json.get("nickname"));
											     		map.put("CDate",json.get("CDate"));
											     		map.put("userpic",json.get("userpic"));	
											     		list.add(map);
                                               }
                                 				// A new adapter replaces the old one instead of
                                 				// updating it, so the list always matches the
                                 				// server's latest reply.
                                 				NewCommentAdapter adapter = new NewCommentAdapter(ZhaomuDetailActivity.this,list);
                                 				mListview1.setAdapter(adapter);
            									adapter.notifyDataSetChanged();	
                                            }              
                                    }
                            } catch (Exception e) {
                                    e.printStackTrace();
                            }
                            // The parent callback runs after the list is rebuilt and also runs
                            // when parsing failed.
                            super.onSuccess(statusCode, headers, response);
                    }
           });
	}



	/**
	 * Shown when a non-owner taps publish. Confirming opens the web site in a browser, and
	 * cancelling just closes the dialog.
	 */
	private void open() {
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        .setContentText(new StringBuilder("手机端暂时不支持发布团队招募")
        .append("\n").append("请登录示例网站 www.startup-market.example发布").toString())
        .setCancelText("取消")
        .setConfirmText("确定")
        .showCancelButton(true)
        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
         @Override
         public void onClick(SweetAlertDialog sDialog) {
                 sDialog.dismiss();
         }
        })
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
	         @Override
	         public void onClick(SweetAlertDialog sDialog) {
		         sDialog.dismiss();
		         // The dialog is dismissed before the browser intent is started, so it is not left
		         // open when the user returns.
		         toUrl();
	         }
        })
        .show();
	}
	
	/**
	 * 跳转到URL
	 */
	private void toUrl(){
		// Starts an ACTION_VIEW intent, letting the system choose the browser.
		String url = "http://www.startup-market.example";
	    Intent intent= new Intent(Intent.ACTION_VIEW); 
	    intent.setData(Uri.parse(url)); 
	    startActivity(intent);
	}
	
	
	@Override
	public void onClick(View v) {
		// Counter buttons follow the same pattern: skip if the detail isn't loaded, bump the label
		// by one, float a "+1" for a second, then report to the server.
		switch (v.getId()) {			
	        case R.id.iv_back: //返回
	        	this.finish();
	        	break;
	        case R.id.layout4: //立即投递
	        	// Applying requires a login flag and then a completed-profile flag. Each missing
	        	// step shows its own prompt instead of opening the application form.
	        	boolean isLogin = PreferencesUtils.getBoolean(this,"IS_LOGIN");
	        	if(isLogin){
	        		boolean isUserinfo = PreferencesUtils.getBoolean(this,"IS_USERINFO");
	        		if(isUserinfo){
	        			Bundle bundle = new Bundle();
					    bundle.putString("id", this.filter.get("id").toString());
					    bundle.putString("project", mProject.getText().toString());
					    // The project name is read back from the label that getData filled, so it
					    // is empty if the detail never loaded.
					    startActivity(ZhaomuEmployActivity.class,bundle);
	        		}else{
	        			userinfo();
	        		}
	        	}else{
	        		//登录
	        		login();	        		
	        	}	        	
	        	break;
	        case R.id.zan://赞
	        	// An empty count means getData never filled it, so there is nothing to add to.
	        	if(mGoodnum.getText().length() == 0){//详情未加载，无赞数可加
	        		break;
	        	}
	        	// The heart image is changed on every tap; nothing here blocks repeated likes, so
	        	// each tap adds one and sends another request.
	        	mIvzan.setBackgroundResource(R.drawable.good_normal);
	        	animation = AnimationUtils.loadAnimation(this, R.anim.nn);
	        	mTvone.setVisibility(View.VISIBLE);
	        	// Parses the displayed count and adds one. For example, "12" becomes 13 and is
	        	// written back as "12"→"13".
	        	Integer goodnum = Integer.valueOf(mGoodnum.getText().toString()) + 1;
	        	mGoodnum.setText(String.valueOf(goodnum));
	        	mTvone.setText("+1");
	        	mTvone.startAnimation(animation);
	        	// Hides the floating "+1" after 1000 ms, roughly when the animation ends.
	        	new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mTvone.setVisibility(View.GONE);
					}
				}, 1000);
	        	// Type 1 is the like counter on the server side of operation().
	        	operation(1);//点赞计数
	        	break;
	        case R.id.ll_comment://去评论
	        	// Swaps the bottom action bar for the comment input bar. The button starts as
	        	// cancel because the input is empty.
	        	mLayout2.setVisibility(View.GONE);
                mLayout3.setVisibility(View.VISIBLE);
                mBtnComment.setText(R.string.cancel);
	        	break;
	        case R.id.layout6://发布动态
	        	// Owners (fabu 2) go to the update editor; everyone else gets the web-site prompt.
	        	if(fabu==2){//创建动态	        		
		        	Bundle b1 = new Bundle();
		        	b1.putString("id", this.filter.get("id").toString());
				    startActivity(ZhaomuDynamicActivity.class,b1);			
	        	}else{
	        		open();//提示到网站发布
	        	}
	        	break;
	        case R.id.btnComment://评论
	        	// The keyboard is closed in both branches before acting.
	        	KeyBoardUtils.closeKeybord(mEtComment, this);
                // The label kept by TextChange tells the mode: the cancel label means an empty
                // input, so the input bar is closed instead of submitting.
                if(mBtnComment.getText().toString().equals("取消")){
                    mLayout2.setVisibility(View.VISIBLE);
                    mLayout3.setVisibility(View.GONE);
                }else{
                       // Checks the network before submitting, so an offline tap only shows a
                       // toast.
                       if (NetUtils.isConnected(this)) 
                              comment();	
                       else 
                    	      showCustomToast("网络不给力, 请检查您的网络！");                              
                }
	        	break;
	        case R.id.rl_kp://审看计算
	        	// Same guard as the like counter, applied to the first review counter.
	        	if(mKp.getText().length() == 0){//详情未加载，无次数可加
	        		break;
	        	}
	        	animation = AnimationUtils.loadAnimation(this, R.anim.nn);
	        	mTvone1.setVisibility(View.VISIBLE);
	        	Integer kp = Integer.valueOf(mKp.getText().toString()) + 1;
	        	mKp.setText(String.valueOf(kp));
	        	mTvone1.setText("+1");
	        	mTvone1.startAnimation(animation);
	        	new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mTvone1.setVisibility(View.GONE);
					}
				}, 1000);
	        	// Type 2 reports the first review counter.
	        	operation(2);
	        	break;
	        case R.id.rl_bkp://审看计算
	        	if(mBkp.getText().length() == 0){//详情未加载，无次数可加
	        		break;
	        	}
	        	animation = AnimationUtils.loadAnimation(this, R.anim.nn);
	        	mTvone2.setVisibility(View.VISIBLE);
	        	Integer bkp = Integer.valueOf(mBkp.getText().toString()) + 1;
	        	mBkp.setText(String.valueOf(bkp));
	        	mTvone2.setText("+1");
	        	mTvone2.startAnimation(animation);
	        	new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mTvone2.setVisibility(View.GONE);
					}
				}, 1000);
	        	// Type 3 reports the second review counter.
	        	operation(3);
	        	break;
	        case R.id.rl_cy://审看计算
	        	if(mCy.getText().length() == 0){//详情未加载，无次数可加
	        		break;
	        	}
	        	animation = AnimationUtils.loadAnimation(this, R.anim.nn);
	        	mTvone3.setVisibility(View.VISIBLE);
	        	Integer cy = Integer.valueOf(mCy.getText().toString()) + 1;
	        	mCy.setText(String.valueOf(cy));
	        	mTvone3.setText("+1");
	        	mTvone3.startAnimation(animation);
	        	new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mTvone3.setVisibility(View.GONE);
					}
				}, 1000);
	        	// Type 4 reports the third review counter.
	        	operation(4);
	        	break;
	        case R.id.rl_sy://审看计算
	        	if(mSy.getText().length() == 0){//详情未加载，无次数可加
	        		break;
	        	}
	        	animation = AnimationUtils.loadAnimation(this, R.anim.nn);
	        	mTvone4.setVisibility(View.VISIBLE);
	        	Integer sy = Integer.valueOf(mSy.getText().toString()) + 1;
	        	mSy.setText(String.valueOf(sy));
	        	mTvone4.setText("+1");
	        	mTvone4.startAnimation(animation);
	        	new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mTvone4.setVisibility(View.GONE);
					}
				}, 1000);
	        	// Type 5 reports the fourth review counter.
	        	operation(5);
	        	break;
	        case R.id.barOk://标题栏按钮--发布动态
	        	// This button is made visible only for the owner in getData, so reaching here
	        	// means the viewer published the post.
	        	Bundle b = new Bundle();
	        	b.putString("id", this.filter.get("id").toString());
			    startActivity(ZhaomuDynamicActivity.class,b);			
	        	break;
		default:
			break;
		}
	}

	/**
	 * Asks the user to complete their profile before applying. Confirming closes this screen and
	 * opens the profile editor.
	 */
	private void userinfo() {
		new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE)
        .setContentText("请先完善个人基本信息？")
        .setCancelText("取消")
        .setConfirmText("确定")
        .showCancelButton(true)
        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
         @Override
         public void onClick(SweetAlertDialog sDialog) {
                 sDialog.dismiss();
         }
        })
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
	         @Override
	         public void onClick(SweetAlertDialog sDialog) {
		         sDialog.dismiss();
		         // This screen is finished before the next one starts, so returning from the
		         // profile editor does not come back here.
		         finish();
		         startActivity(UserInfoActivity.class);
	         }
        })
        .show();
	}
	
	/**
	 * Same pattern as userinfo, but leading to the login screen.
	 */
	private void login() {
		new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE)
        .setTitleText("您目前没有登录?")
        .setContentText("您是否现在登录")
        .setCancelText("取消")
        .setConfirmText("确定")
        .showCancelButton(true)
        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
         @Override
         public void onClick(SweetAlertDialog sDialog) {
                 sDialog.dismiss();
         }
        })
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
	         @Override
	         public void onClick(SweetAlertDialog sDialog) {
		         sDialog.dismiss();
		         finish();
		         startActivity(LoginActivity.class);
	         }
        })
        .show();
	}

	/**
	 * The local filter shadows the field; each row's map becomes the next screen's filter. Clicks
	 * on other lists fall through and do nothing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Related-post rows carry "id", which the new detail screen requires in its filter.
		if(R.id.listview2 == parent.getId()){
			  HashMap<String, Object> filter = (HashMap<String, Object>) mListview2.getItemAtPosition(position); 
        		  Bundle bundle = new Bundle();
        		  bundle.putSerializable("filter", filter);        	 
        		  // A fresh detail screen replaces this one because of the finish that follows.
        		  startActivity(ZhaomuDetailActivity.class,bundle); 
        		  finish();
		}else if (R.id.listview3 == parent.getId()) {
			// The whole news map, including its "id", is passed to the news detail screen.
			HashMap<String, Object> filter = (HashMap<String, Object>) mListview3.getItemAtPosition(position); 
        	Bundle bundle = new Bundle();
        	bundle.putSerializable("filter", filter);        	 
        	startActivity(NewsDetailActivity.class,bundle); 
        	finish();
		} 
	}
	
    /**
     * Keeps the comment button label in step with the input, which is how onClick tells submit
     * from cancel.
     */
    class TextChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {}
        @Override
        public void onTextChanged(CharSequence cs, int start, int before,
                        int count) {
            // Reads the field itself rather than cs; both hold the same text once this callback
            // runs.
            boolean hasComment = mEtComment.getText().length() > 0;
            if (hasComment) {
                 mBtnComment.setText(R.string.comment);
            } else {
                 mBtnComment.setText(R.string.cancel);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {}
    }	
}
