/*
 * Shows a paged, two-column list of received invitations for the stored user, loading it from a
 * server one page at a time. onCreate finds the views, wires the back button, the synced
 * horizontal scrollers and the pull-from-end listener, and then init requests page 1 if a network
 * is present. Each response is parsed into row maps that are appended to mList. Both the left and
 * right adapters share that list, so one notify on each adapter redraws both columns. Pulling up
 * advances mPageNo until it reaches mTotalPage, and a failed request steps it back so the same
 * page is asked for next time.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.adapter.TeamworkLeftAdapter;
import com.lb.cycs360.auto.app.ui.adapter.TeamworkRightAdapter;
import com.lb.cycs360.auto.app.ui.view.ListViewForScrollView;
import com.lb.cycs360.auto.app.ui.view.ObserverHScrollView;
import com.lb.cycs360.auto.app.ui.view.pulltorefresh.PullToRefreshBase;
import com.lb.cycs360.auto.app.ui.view.pulltorefresh.PullToRefreshBase.Mode;
import com.lb.cycs360.auto.app.ui.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.lb.cycs360.auto.app.ui.view.pulltorefresh.PullToRefreshScrollView;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.NetUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收到的创业邀请<br>
 */
public class TeamworkActivity extends BaseActivity implements View.OnClickListener {
	private Button mBack;
	private TextView mBarName;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;

	private LinearLayout layout1;
	private LinearLayout layout2;
	private TextView mTvItem;

	ObserverHScrollView rightTitleHorscrollView = null;
	ObserverHScrollView rightContentHorscrollView = null;
	ListViewForScrollView contentListViewLeft = null;
	ListViewForScrollView contentListViewRight = null;
	TeamworkLeftAdapter leftAdapter = null;
	TeamworkRightAdapter rightAdapter = null;

	/**
	 * 1-based page last requested; after a failed load of the first page it stays at 1.
	 */
	private int mPageNo = 1;
	/**
	 * Page count reported by the last parsed response. While it is 0, no pull can pass the mPageNo
	 * < mTotalPage check, so no further request is sent.
	 */
	private int mTotalPage = 0;
	/**
	 * Grows across pages and is never cleared here. The same list instance is handed to both
	 * adapters, so they always show the same rows.
	 */
	List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

	private String urlString = "http://203.0.113.12/platform_app/support/getDataByUserId.shtml";
	/**
	 * Created once in init and reused, so each request overwrites its userid and page entries
	 * rather than adding new ones. It stays null when init finds no network, and onRefresh never
	 * reaches getDataByUrl then, because mTotalPage is still 0.
	 */
	private RequestParams params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        mApplication.addActivity(this);
	        
		setContentView(R.layout.activity_teamwork);
		// initViews must run first, since initEvents and init dereference the views it finds.
		initViews();
		initEvents();
		init();

	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		mTvItem = (TextView) findViewById(R.id.tv_item);
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		
		rightTitleHorscrollView = (ObserverHScrollView)findViewById(R.id.rightTitleHorscrollView);
		rightContentHorscrollView = (ObserverHScrollView)findViewById(R.id.rightContentHorscrollView);
		
		contentListViewLeft = (ListViewForScrollView)findViewById(R.id.contentListViewLeft);
		contentListViewRight = (ListViewForScrollView)findViewById(R.id.contentListViewRight);
		
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		
		// 设置HorizontalScrollView的滚动事件(相互联动)
		rightTitleHorscrollView.setmSyncView(rightContentHorscrollView);
		rightContentHorscrollView.setmSyncView(rightTitleHorscrollView);
		mPullRefreshScrollView
		.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Example: with mTotalPage 3 and mPageNo 2, a pull loads page 3, and a further
				// pull only shows the no-more-data toast.
				if (mPageNo < mTotalPage) {
					mPageNo++;
					getDataByUrl();
				} else {
					showCustomToast("没有更多的数据");
				}
				// Called at once, before any response arrives, so the pull indicator resets
				// whether or not the load later succeeds.
				mPullRefreshScrollView.onRefreshComplete();
			}

		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();

	}

	private void init() {
		mBarName.setText("收到创业邀请");
		mTvItem.setText("内容");
		
		// Only a pull from the bottom triggers onRefresh, so the list is extended and never
		// reloaded from page 1.
		mPullRefreshScrollView.setMode(Mode.PULL_FROM_END);
		if (NetUtils.isConnected(TeamworkActivity.this)) {
			mPageNo = 1;
			params = new RequestParams();
			getDataByUrl();
		} else {
			showCustomToast("网络不给力, 请检查您的网络！");
		}
		
		leftAdapter = new TeamworkLeftAdapter(TeamworkActivity.this, mList);
		contentListViewLeft.setAdapter(leftAdapter);
		
		rightAdapter = new TeamworkRightAdapter(TeamworkActivity.this, mList);
		contentListViewRight.setAdapter(rightAdapter);
	}

	private void getDataByUrl() {
		params.put("userid",
				PreferencesUtils.getString(TeamworkActivity.this, "CYCS360_USERID"));
		params.put("page", mPageNo);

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
				// 加载更多失败时退回页码, 下次上拉重新加载这一页
				if (mPageNo > 1) {
					mPageNo--;
				}
				showCustomToast("加载失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The text-body failure is routed into the JSON-body overload with a null body, so
				// both failure kinds dismiss the dialog and roll the page back exactly once.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only a 200 status is processed. The "msg" field carries the page payload as a
				// JSON string, which getData parses a second time.
				if (statusCode == 200) {
					try {
						dismissLoadingDialog();
						if (response.getBoolean("success")) {
							String retString = response.getString("msg");
							// getData must finish before setData, so the adapters are notified
							// only after the new rows are in mList.
							getData(retString);
							setData();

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
			JSONArray arr = object.getJSONArray("rows");
			// totalPage is read before any row, so it is updated even when a later row lacks a
			// field. Rows parsed before that failure stay in mList.
			mTotalPage = object.getInt("totalPage");
			// An empty rows array shows layout2 and hides layout1; a non-empty one does the
			// reverse.
			if(arr.length() > 0){
				for (int i = 0; i < arr.length(); i++) {
					JSONObject json = arr.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", json.getString("id"));
					map.put("getnum", json.getString("getnum"));
					map.put("bdate", json.getString("bdate"));
					mList.add(map);
				}
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				
			}else{
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
			}
			
			

		} catch (Exception e) {
			e.printStackTrace();
			showCustomToast("数据加载失败");
		}
	}
	
	private void setData() {
		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		}
	}

	/**
	 * Wraps the id in a one-entry map under "filter" for SupportDetailActivity and opens that
	 * screen through BaseActivity's startActivity overload.
	 */
	public void open(String id) {
		HashMap<String, Object> filter = new HashMap<String, Object>();
		filter.put("id", id);
		Bundle bundle = new Bundle();
		bundle.putSerializable("filter", filter);
		startActivity(SupportDetailActivity.class, bundle);
	}
	
	/**
	 * Passes the id as a plain string extra, which TeamworkPersonalActivity reads back with
	 * getStringExtra("id") to build its own request.
	 */
	public void personal(String id) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		startActivity(TeamworkPersonalActivity.class, bundle);
	}

}
