/*
 * Lists the applicants for one recruitment project, identified by the "id" extra, in the same
 * two-pane synchronized table placed inside a pull-to-refresh scroll view that acts as a load-more
 * control. init fetches page 1 when online. Each pull from the end advances mPageNo up to
 * mTotalPage and fetches that page, and getData appends its rows to the shared mList and updates
 * the total label and page count. There is no cache, so offline only shows a toast.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.adapter.TeamEmployLeftAdapter;
import com.lb.cycs360.auto.app.ui.adapter.TeamEmployRightAdapter;
import com.lb.cycs360.auto.app.ui.view.ListViewForScrollView;
import com.lb.cycs360.auto.app.ui.view.ObserverHScrollView;
import com.lb.cycs360.auto.app.ui.view.pulltorefresh.PullToRefreshBase;
import com.lb.cycs360.auto.app.ui.view.pulltorefresh.PullToRefreshScrollView;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.NetUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 申请应聘页面
 */
public class TeamEmployActivity extends BaseActivity implements View.OnClickListener{
	
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	
	private Button mBack;
	private TextView mBarName, mTvItem, mTotal;

	
	ObserverHScrollView rightTitleHorscrollView = null;
	ObserverHScrollView rightContentHorscrollView = null;
	ListViewForScrollView contentListViewLeft = null;
	ListViewForScrollView contentListViewRight = null;
	
	TeamEmployLeftAdapter leftAdapter = null;
	TeamEmployRightAdapter rightAdapter = null;
	
	private int mPageNo = 1;
	/**
	 * Set from totalPage on each successful response. While it is still 0, any pull just shows the
	 * no-more-data toast.
	 */
	private int mTotalPage = 0;
	/**
	 * Rows from successive pages accumulate here and are never cleared on this screen.
	 */
	List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	
	private RequestParams params;
	private String urlString = "http://203.0.113.12/platform_app/zhaomu/getPerson.shtml";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
        setContentView(R.layout.activity_team_employ);
        
        initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button)findViewById(R.id.iv_back);
		mBarName = (TextView)findViewById(R.id.barName);
		mTvItem = (TextView)findViewById(R.id.tv_item);
		mTotal = (TextView)findViewById(R.id.total);
		
		mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		
		rightTitleHorscrollView = (ObserverHScrollView)findViewById(R.id.rightTitleHorscrollView);
		rightContentHorscrollView = (ObserverHScrollView)findViewById(R.id.rightContentHorscrollView);
		contentListViewLeft = (ListViewForScrollView) findViewById(R.id.contentListViewLeft);
		contentListViewRight = (ListViewForScrollView) findViewById(R.id.contentListViewRight);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		rightTitleHorscrollView.setmSyncView(rightContentHorscrollView);
        rightContentHorscrollView.setmSyncView(rightTitleHorscrollView);
        
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        	
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// For example, with mPageNo 1 and mTotalPage 3, two pulls load pages 2 and 3, and
				// a third pull shows the toast.
				if(mPageNo < mTotalPage) {
					mPageNo++;
					getDataByUrl();
				}
				else {
					showCustomToast("没有更多的数据");
				}
				//停止刷新
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
        
        mScrollView  = mPullRefreshScrollView.getRefreshableView();
	}
	
	/**
	 * @Title: init
	 * @Description: 初始化数据
	 */
	private void init() {
		mBarName.setText("申请应聘人信息");
		mTvItem.setText("应聘人");
		// Only pulling up from the bottom triggers onRefresh, which matches its role of loading
		// the next page.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		if(NetUtils.isConnected(this)) {
			mPageNo = 1;
			params = new RequestParams();
			getDataByUrl();
		}
		else {
			// Unlike TeamActivity there is no cache fallback, so the table stays empty and pulls
			// only show the toast.
			showCustomToast("网络不给力, 请检查您的网络！");
		}
		// The adapters are bound right after the request is started; its response arrives later
		// and calls setData on them.
		leftAdapter = new TeamEmployLeftAdapter(this, mList);
		contentListViewLeft.setAdapter(leftAdapter);
		
		rightAdapter = new TeamEmployRightAdapter(this, mList);
		contentListViewRight.setAdapter(rightAdapter);
	}
	
	/**
	 * @Title: getDataByUrl
	 * @Description: 获取网络数据
	 */
	private void getDataByUrl() {
		// 请求参数
		params.put("id", getIntent().getStringExtra("id"));
		// The project id and current page are put again on the reused params before every request.
		params.put("page", mPageNo);
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler()
		{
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
				// 加载更多失败时退回页码, 下次上拉重新加载这一页
				if (mPageNo > 1) {
					// The guard keeps page 1 from going below 1; a failed page 3 leaves mPageNo at
					// 2, so the next pull requests page 3 again.
					mPageNo--;
				}
				showCustomToast("加载失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A false success flag or a parse error does not roll back mPageNo the way
				// onFailure does.
				if (statusCode == 200) {
					try {
						dismissLoadingDialog();
						if(response.getBoolean("success")) {
							String retString = response.getString("msg"); 
							getData(retString);
							setData();
						}
						else {
							showCustomToast("数据加载失败");
						}
					}
					catch(Exception e) {
						e.printStackTrace();
						showCustomToast("数据加载失败");
					}
				}
			}
		});
	}
	
	/**
	 * @Title: getData
	 * @Description: 网络数据解析
	 */
	private void getData(String retString) {
		try {
			JSONObject object = new JSONObject(retString);
			JSONArray arr = object.getJSONArray("rows");
			
			// totalCount is shown verbatim as text, and totalPage is refreshed from every page's
			// response.
			mTotal.setText(object.getString("totalCount"));
			mTotalPage = object.getInt("totalPage");
			// An empty rows array simply adds nothing; no empty view is switched here.
			for(int i = 0; i < arr.length(); i++) {
				JSONObject json = arr.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", json.getString("id"));
				// The server's nickname field is stored under getname, the key the adapters read.
				map.put("getname", json.getString("nickname"));
				map.put("sex", json.getInt("sex"));
				map.put("age", json.getInt("age"));
				map.put("edutype", json.getString("edutype"));
				map.put("exper", json.getInt("exper"));
				map.put("GDate", json.getString("GDate"));
				map.put("state", json.getInt("state"));
				
				mList.add(map);
			}
		}
		catch(Exception e) {
			// Fields parsed before the failure, including the total and page count, keep their new
			// values, and the rows added before it stay in mList.
			e.printStackTrace();
			showCustomToast("数据加载失败");
		}
	}
	
	/**
	 * @Title: setData
	 * @Description: 数据填充视图
	 */
	private void setData() {
		// Both panes render the same mList, so both adapters must be notified together.
		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
	}
	
	public void personal(String id) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		// Opens PersonalActivity for the chosen applicant, passing the applicant's id under "id".
		startActivity(PersonalActivity.class, bundle);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.iv_back:
				finish();
				break;
		}
	}
}
