/*
 * Shows a paged, two-column list of people tied to one invitation, whose id arrives as the "id"
 * string extra. Views are found, the horizontal scrollers are synced, page 1 is requested if a
 * network is present, and pulling from the end requests further pages until mTotalPage is reached.
 * Each response's rows are appended to mList, which the left and right adapters share, and the
 * latest total count is written into mTotal. Three public methods open detail screens for a given
 * id.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.adapter.TeamworkPersonalLeftAdapter;
import com.lb.cycs360.auto.app.ui.adapter.TeamworkPersonalRightAdapter;
import com.lb.cycs360.auto.app.ui.view.ListViewForScrollView;
import com.lb.cycs360.auto.app.ui.view.ObserverHScrollView;
import com.lb.cycs360.auto.app.ui.view.pulltorefresh.PullToRefreshBase;
import com.lb.cycs360.auto.app.ui.view.pulltorefresh.PullToRefreshBase.Mode;
import com.lb.cycs360.auto.app.ui.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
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
 * 创业邀请-邀请人列表<br>
 */
public class TeamworkPersonalActivity extends BaseActivity implements View.OnClickListener {
	private Button mBack;
	private TextView mBarName;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;


	private TextView mTvItem;
	/**
	 * Holds the server's totalCount text exactly as received, replaced on every successfully
	 * parsed page.
	 */
	private TextView mTotal;

	ObserverHScrollView rightTitleHorscrollView = null;
	ObserverHScrollView rightContentHorscrollView = null;
	ListViewForScrollView contentListViewLeft = null;
	ListViewForScrollView contentListViewRight = null;
	TeamworkPersonalLeftAdapter leftAdapter = null;
	TeamworkPersonalRightAdapter rightAdapter = null;

	/**
	 * Page last requested, starting at 1. The failure handler never lowers it below 1.
	 */
	private int mPageNo = 1;
	/**
	 * Zero until a response is parsed, which blocks every pull from issuing a request.
	 */
	private int mTotalPage = 0;
	/**
	 * Accumulates rows from all loaded pages and is shared by both adapters, which keeps the two
	 * columns aligned row for row.
	 */
	List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

	private String urlString = "http://203.0.113.12/platform_app/support/getPerson.shtml";
	/**
	 * Built in init only when a network is present. Later requests reuse it and replace its id and
	 * page values.
	 */
	private RequestParams params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        mApplication.addActivity(this);
	        
		setContentView(R.layout.activity_teamwork_personal);
		initViews();
		initEvents();
		// Order matters: init and initEvents use the views that initViews looks up.
		init();

	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		
		mTvItem = (TextView) findViewById(R.id.tv_item);
		mTotal = (TextView) findViewById(R.id.total);
		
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
				// Example: after a response reporting 2 pages, the first pull loads page 2 and the
				// next one only shows the toast.
				if (mPageNo < mTotalPage) {
					mPageNo++;
					getDataByUrl();
				} else {
					showCustomToast("没有更多的数据");
				}
				// Resets the pull indicator immediately instead of waiting for the request to
				// finish.
				mPullRefreshScrollView.onRefreshComplete();
			}

		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();

	}

	private void init() {
		mBarName.setText("创业邀请");
		mTvItem.setText("邀请人");
		// Restricts refreshing to pulls at the bottom, which makes each pull a load-more rather
		// than a reload.
		mPullRefreshScrollView.setMode(Mode.PULL_FROM_END);
		if (NetUtils.isConnected(TeamworkPersonalActivity.this)) {
			mPageNo = 1;
			params = new RequestParams();
			getDataByUrl();
		} else {
			showCustomToast("网络不给力, 请检查您的网络！");
		}
		
		leftAdapter = new TeamworkPersonalLeftAdapter(TeamworkPersonalActivity.this, mList);
		contentListViewLeft.setAdapter(leftAdapter);
		
		rightAdapter = new TeamworkPersonalRightAdapter(TeamworkPersonalActivity.this, mList);
		contentListViewRight.setAdapter(rightAdapter);
	}

	private void getDataByUrl() {
		// The id is read from the launching intent on every request; TeamworkActivity.personal
		// supplies it as a string extra.
		params.put("id", getIntent().getStringExtra("id"));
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
				// Forwards a non-JSON failure to the JSON overload with a null body, so the page
				// rollback and toast happen in one place.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Non-200 statuses are left unprocessed. On success, "msg" holds the payload as a
				// nested JSON string.
				if (statusCode == 200) {
					try {
						dismissLoadingDialog();
						if (response.getBoolean("success")) {
							String retString = response.getString("msg");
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
			// totalCount is read before totalPage, so a response missing totalCount throws before
			// mTotalPage changes. For example, if page 1 reported 4 pages, the limit stays 4.
			mTotal.setText(object.getString("totalCount"));
			mTotalPage = object.getInt("totalPage");
			// There is no empty-state switch here: an empty rows array leaves mList and the
			// visible rows unchanged, and only the count text is refreshed.
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json = arr.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// All nine fields are required. A row missing any of them throws, ends the loop,
				// and keeps the rows already added from that page.
				map.put("id", json.getString("id"));
				map.put("getname", json.getString("getname"));
				map.put("sex", json.getString("sex"));
				map.put("age", json.getString("age"));
				map.put("edutype", json.getString("edutype"));
				map.put("exper", json.getString("exper"));
				map.put("getdate", json.getString("getdate"));
				map.put("pid", json.getString("pid"));
				map.put("pid1", json.getString("pid1"));
				mList.add(map);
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
	 * Opens ZhaomuDetailActivity with the id wrapped in a "filter" map, the same bundle shape that
	 * support uses for SupportDetailActivity.
	 */
	public void zhaomu(String id) {
		HashMap<String, Object> filter = new HashMap<String, Object>();
		filter.put("id", id);
		Bundle bundle = new Bundle();
		bundle.putSerializable("filter", filter);
		startActivity(ZhaomuDetailActivity.class, bundle);
	}
	
	public void support(String id) {
		HashMap<String, Object> filter = new HashMap<String, Object>();
		filter.put("id", id);
		Bundle bundle = new Bundle();
		bundle.putSerializable("filter", filter);
		startActivity(SupportDetailActivity.class, bundle);
	}
	
	/**
	 * Unlike the other two methods, puts the id and a fixed "s" value of "p" directly into the
	 * bundle as serializable entries instead of inside a filter map.
	 */
	public void personal(String id) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("id", id);
		bundle.putSerializable("s", "p");
		startActivity(SupportPersonalActivity.class, bundle);
	}

}
