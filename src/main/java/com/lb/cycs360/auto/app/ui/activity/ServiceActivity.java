/*
 * Shows the user's applied services as swipeable tabs, each page being the window of a child
 * activity hosted by a LocalActivityManager. On create, if the network is up, it posts the stored
 * user id, and a successful reply's "msg" text is parsed by getData into titleList and mViews.
 * When at least one entry exists, initGroup builds one RadioButton per title and the pager gets an
 * adapter over mViews; otherwise the empty layout is shown. Radio ids are _id plus the page index,
 * which keeps the checked button, the pager page, the bar title and the indicator bar in step in
 * both directions.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.NetUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ServiceActivity extends BaseActivity implements View.OnClickListener{

	private Button mBack;
	private TextView mBarName;

	private LinearLayout layout;
	private LinearLayout layout1;
	private LinearLayout layout2;
	
	/**
	 * Hosts the child activities whose decor views become pager pages; created in onCreate, and
	 * each lifecycle callback is forwarded to it.
	 */
	LocalActivityManager manager = null;
	
	private HorizontalScrollView mHorizontalScrollView;
	private RadioGroup myRadioGroup;

	// 当前正在选中的RadioButton的left,初始为0即可.主要是用来进行位移动画时进行起始坐标的赋值
	private float mCurrentCheckedRadioLeft;
	private ViewPager mViewPager;
	private ArrayList<View> mViews;
	private int screenWidth;
	private ImageView mImageView;
	private int currentIndex;
	/**
	 * Base id for the tab buttons. Button i gets id _id + i, so page index = id - _id; for
	 * example, id 1002 maps to page 2.
	 */
	private int _id = 1000;

	/**
	 * Filled by getData with maps holding "id" and "title"; each map is also stored as the tag of
	 * its RadioButton.
	 */
	private List<Map<String, Object>> titleList = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_service);

		manager = new LocalActivityManager(this,true);  
		// Must run before getView starts any child activity through the manager.
		manager.dispatchCreate(savedInstanceState);
		
		initViews();
		initEvents();
		init();
		
		// With no connection no request is sent, so neither layout1 nor layout2 has its visibility
		// changed.
		if (NetUtils.isConnected(this)) {
			getTitleInfo();
		}else{
			showCustomToast("网络不给力, 请检查您的网络！");
		}

	}

	// The hosted child activities follow this screen's lifecycle.
	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		manager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);

		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
	}

	/**
	 * Only sets a placeholder title; the tab bar is built later, once getData has entries.
	 */
	private void init() {
		mBarName.setText("申请服务");
		// 标题栏在getData取得服务列表后初始化
	}
	

	/**
	 * Must run only after titleList is filled, since it creates one button per entry; getData
	 * calls it before setting the adapter because mViewPager is assigned here.
	 */
	private void initGroup() {
		layout = (LinearLayout) findViewById(R.id.lay);
		mImageView = (ImageView) findViewById(R.id.img1);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.pager);

		// 创建RadioGroup
		myRadioGroup = new RadioGroup(this);
		myRadioGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		myRadioGroup.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(myRadioGroup);

		for (int i = 0; i < titleList.size(); i++) {
			Map<String, Object> map = titleList.get(i);
			
			RadioButton radio = new RadioButton(this);
			radio.setBackgroundResource(R.color.white);
			radio.setButtonDrawable(android.R.color.transparent);
			// Width wraps the text while the weight shares the remaining row space among the
			// buttons.
			radio.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 17.0f));
			radio.setGravity(Gravity.CENTER);
			radio.setPadding(20, 10, 20, 10);
			radio.setId(_id + i);
			radio.setText(map.get("title") + "");
			if(i==0){
				// Strips every occurrence of the service word and appends it once, so "找会计"
				// becomes "我申请的找会计服务".
				mBarName.setText("我申请的" + map.get("title").toString().replaceAll("服务", "") + "服务");
				radio.setTextColor(getResources().getColor(R.color.common_top_bar_blue));
			}else{
				radio.setTextColor(Color.BLACK);
			}
			
			radio.setTextSize(14);

			radio.setTag(map);

			// 默认选择第一项
			if (i == 0) {
				// The check listener is attached after this loop, so selecting the first button
				// here triggers no animation or page change.
				radio.setChecked(true);
				// 指示条宽度：标题文字宽度 + 左右padding
				int itemWidth = (int) radio.getPaint().measureText(
						map.get("title") + "");
				// Indicator width is left padding + text width + right padding, e.g. 20 + 56 + 20
				// = 96 px wide and 4 px high.
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(
						(radio.getPaddingLeft() + itemWidth + radio
								.getPaddingRight()), 4));
			}
			myRadioGroup.addView(radio);
		}

		// 为RadioGroup设置监听事件
		myRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 先把所有RadioButton的文字恢复为黑色
						for (int i = 0; i < group.getChildCount(); i++) {
							// Relies on the buttons being numbered contiguously from _id, as the
							// loop above assigns them.
							int id = _id + i;
							RadioButton b = (RadioButton)findViewById(id);
							b.setTextColor(Color.BLACK);
						}
						// 拿到当前选中的RadioButton的id
						int radioButtonId = group.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) findViewById(radioButtonId);
						rb.setTextColor(getResources().getColor(R.color.common_top_bar_blue));
						@SuppressWarnings("unchecked")
						Map<String, Object> selectMap = (Map<String, Object>)rb.getTag();
						mBarName.setText("我申请的" + selectMap.get("title").toString().replaceAll("服务", "") + "服务");
						// 指示条ImageView从上一次选中位置平移到当前选中RadioButton的left
						AnimationSet animationSet = new AnimationSet(true);
						// A TranslateAnimation does not move the view's layout, so fillAfter is
						// what keeps the indicator under the new tab.
						TranslateAnimation translateAnimation = new TranslateAnimation(
								mCurrentCheckedRadioLeft, rb.getLeft(), 0f, 0f);
						animationSet.addAnimation(translateAnimation);
						// 动画开始前应用起始位置
						animationSet.setFillBefore(true);
						// 动画结束后停留在结束时的位置
						animationSet.setFillAfter(true);
						// 动画的持续时间
						animationSet.setDuration(300);
						// 让ImageView開始动画
						mImageView.startAnimation(animationSet);

						/*
						 * ViewPager根据RadioButton的点击来进行对应界面的切换。
						 * RadioButton的id为_id加上序号,
						 * radioButtonId-_id即ViewPager界面的序号.
						 */
						mViewPager.setCurrentItem(radioButtonId - _id);
						// 下一次动画开始时的坐标等于本次选中的RadioButton的left
						mCurrentCheckedRadioLeft = rb.getLeft();// 更新当前RadioButton的坐标
						// HorizontalScrollView移动到当前RadioButton
						mHorizontalScrollView.smoothScrollTo(
								(int) mCurrentCheckedRadioLeft
										- (int) getResources().getDimension(R.dimen.rdo2), 0);
						// Resizes the indicator to the selected button's laid-out width, which may
						// differ from the first tab's text-based width.
						mImageView
								.setLayoutParams(new LinearLayout.LayoutParams(rb
										.getRight() - rb.getLeft(), 4));
					}
				});

		// 为ViewPager设置监听事件
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	/**
	 * Mirrors pager swipes back onto the tab buttons.
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Shifts the indicator by the swipe fraction of a third of screenWidth, but only for
			// moves between pages 0, 1 and 2. For example, with screenWidth 900, currentIndex 1,
			// position 0 and offset 0.25, the margin is -(0.75 × 300) + 300 = 75.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImageView
					.getLayoutParams();
			// 滑动ViewPager时按偏移量改变ImageView的leftMargin
			if (currentIndex == 0 && position == 0)// 0->1移动
			{
				lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex
						* (screenWidth / 3));
			} else if (currentIndex == 1 && position == 0) // 1->0移动
			{
				lp.leftMargin = (int) (-(1 - positionOffset)
						* (screenWidth * 1.0 / 3) + currentIndex
						* (screenWidth / 3));
			} else if (currentIndex == 1 && position == 1) // 1->2移动
			{
				lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex
						* (screenWidth / 3));
			} else if (currentIndex == 2 && position == 1) // 2->1移动
			{
				lp.leftMargin = (int) (-(1 - positionOffset)
						* (screenWidth * 1.0 / 3) + currentIndex
						* (screenWidth / 3));
			}
			mImageView.setLayoutParams(lp);
		}

		@Override
		public void onPageSelected(int position) {
			// 当前选中ViewPager界面的序号position对应RadioButton的id=_id+position
			RadioButton radioButton = (RadioButton) findViewById(_id + position);

			// 模拟触发此RadioButton的一次单击事件
			radioButton.performClick();
		}
	}

	/**
	 * ViewPagerAdapter
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Pages are the fixed views in mViews, and each view is also its own key, which is why
		 * isViewFromObject compares identity.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returns no state, so the pager keeps nothing of its own across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Starts, or looks up, the child activity under the given id and returns its window's root
	 * view to use as a pager page.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
    }

	/**
	 * Posts the stored user id. The loading dialog opens in onStart and is dismissed in both
	 * failure paths and on a 200 success.
	 */
	private void getTitleInfo(){  
		final RequestParams params = new RequestParams();
		String urlString = "http://203.0.113.12/platform_app/userBase/getEmployState.shtml";
		params.put("userid", PreferencesUtils.getString(ServiceActivity.this, "CYCS360_USERID"));
		HttpUtils.post(urlString, params,
				new JsonHttpResponseHandler() {
					public void onStart() {
						// 开始执行前
						showLoadingDialog("加载中......");
						super.onStart();
					};

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// 返回失败信息
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						dismissLoadingDialog();
						showCustomToast("加载失败");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Routes string-body failures to the JSON failure handler with a null
						// body, so the dialog is closed and a toast is shown there.
						onFailure(statusCode, headers, throwable, (JSONObject) null);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// 返回json格式数据
						super.onSuccess(statusCode, headers, response);
						if (statusCode == 200) {
							try {
								dismissLoadingDialog();
								// "success" gates the result; "msg" carries a JSON text that
								// getData parses a second time.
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
	
    /**
     * Rebuilds mViews on each call; a "jizhang" value of 1 adds the only tab this method creates.
     * Any parse error, such as a missing key, is printed, and neither layout is toggled.
     */
    private void getData(String retString){
    	try {
    		mViews = new ArrayList<View>();
    		JSONObject object = new JSONObject(retString);
    		Integer i = 0;
    		if (object.getInt("jizhang") == 1) {
    			Map<String, Object> map = new HashMap<String, Object>();
    			map.put("id", i);
    			map.put("title", "找会计");
    			titleList.add(map);
    			// The map keeps id 0, but the intent extra and activity key use the incremented
    			// value, giving "id" = 1 and "View1".
    			i = i + 1;
    			Intent intent = new Intent(ServiceActivity.this, MessageJizhangActivity.class);
    			intent.putExtra("id", i);
        		mViews.add(getView("View" + i, intent));
			}
    		// layout1 holds the tabs and pager, while layout2 is shown when there is nothing to
    		// list.
    		if (titleList.size() > 0) {
    			layout1.setVisibility(View.VISIBLE);
    			layout2.setVisibility(View.GONE);
    			// 初始化标题栏
    			initGroup();
    			mViewPager.setAdapter(new MyPagerAdapter());
				// 默认选中第一个页卡
				mViewPager.setCurrentItem(0);
			}else{
				layout1.setVisibility(View.GONE);
    			layout2.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.iv_back:
				finish();
				break;
		
		}
	}

}
