/*
 * Shows a paged list of comments for the item named by the id and type extras, with
 * pull-to-refresh and pull-up loading. page and totalPage hold the paging state, shared by the
 * request, its callbacks and the refresh listener. Each successful reply appends its rows to
 * mList, which the adapter displays after notifyDataSetChanged. A refresh resets page to 1 and
 * empties the list before fetching again. Load-more advances page only when the server's totalPage
 * says more pages exist.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.adapter.NewCommentAdapter;
import com.lb.cycs360.auto.app.ui.view.PullToRefreshLayout;
import com.lb.cycs360.auto.app.ui.view.PullToRefreshLayout.OnRefreshListener;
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
 * 评论
 */

public class CommentMoreActivity extends BaseActivity implements OnClickListener{
	
	
	/**
	 * Created once in init and reused for every request; put overwrites the page, id and type keys
	 * each time, so only the current values are sent.
	 */
	private RequestParams params;
	private Integer page = 1;
	/**
	 * Stays null until the first reply is parsed, and load-more treats null as having no further
	 * pages.
	 */
	private Integer totalPage;
	private String urlString = null;
	
	// 顶部控件
	private Button mBack; // 返回键
	private TextView mBarName;

	// 列表控件
	List<HashMap<String, Object>> mList = null;
	private PullToRefreshLayout refreshLayout;
	private ListView listView;
	private NewCommentAdapter adapter;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_comment_more);

		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) this.findViewById(R.id.iv_back);
		mBarName = (TextView) this.findViewById(R.id.barName);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		listView = (ListView) findViewById(R.id.content_view);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new PullRefreshListener());
	}

	private void init() {
		mBarName.setText("评论");
		
		// The list must exist before the request starts and before the adapter is built, because
		// getData and the adapter are given this same instance.
		mList = new ArrayList<HashMap<String, Object>>();
		
		urlString = Constant.HTTP_URL_1 + "comment/getData.shtml";
		params = new RequestParams();
		if (NetUtils.isConnected(this)) {
			page = 1;
			getDataByUrl();
		} else {
			showCustomToast("网络不给力, 请检查您的网络！");
		}
		
		adapter = new NewCommentAdapter(this, mList);
		listView.setAdapter(adapter);
	}

	private void getDataByUrl() {
		params.put("page", page);
		params.put("id", getIntent().getExtras().getString("id"));
		params.put("type", getIntent().getExtras().getString("type"));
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
				// 加载更多失败时退回页码, 下次上拉重新加载这一页
				if (page > 1) {
					page--;
				}
				showCustomToast("加载失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			// 加载成功
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					dismissLoadingDialog();
					if (statusCode == 200) {
						if(response.getBoolean("success")) {
							String retString = response.getString("msg");
							// getData catches its own parse errors, so setData still refreshes the
							// list with any rows added before the error.
							getData(retString);
							setData();
						} else {
							showCustomToast("数据加载失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showCustomToast("数据加载失败");
				}
			}

		});
	}

	private void getData(String retString){
		try {
			JSONObject object = new JSONObject(retString);
			// Rows are appended rather than replacing mList, so successive pages build up in one
			// list; only a refresh removes earlier pages.
			JSONArray arr = object.getJSONArray("rows");
			// Read after rows, so a reply without rows throws first and leaves totalPage at its
			// previous value.
			totalPage = object.getInt("totalPage");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json = arr.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", json.get("id"));
				map.put("CContent", json.get("CContent"));
				map.put("nickname", json.get("nickname"));
				map.put("CDate", json.get("CDate"));
				map.put("userpic", json.get("userpic"));
				mList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setData(){
		// 刷新ListView
		adapter.notifyDataSetChanged();
	}

	public class PullRefreshListener implements OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			if (NetUtils.isConnected(CommentMoreActivity.this)) {
				// The work is posted to a Handler with a 100 ms delay. The refresh indicator is
				// marked finished as soon as the request is sent, not when its reply arrives.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						page = 1;
						if(mList != null) {
							// Clearing and notifying before the fetch empties the visible list
							// first, so page 1 is never appended after old rows.
							mList.clear();
						}
						setData();
						getDataByUrl();
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}

				}.sendEmptyMessageDelayed(0, 100);
			} else {
				showCustomToast("网络不给力, 请检查您的网络！");
				pullToRefreshLayout.refreshFinish(5);
			}

		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			if (NetUtils.isConnected(CommentMoreActivity.this)) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Example: with totalPage 3 and page 3, no request is sent and the toast
						// shows; with page 2, page becomes 3 and that page is fetched.
						if(totalPage == null || page >= totalPage){
							showCustomToast("目前没有新数据");
						} else{
							page = page + 1;
							getDataByUrl();
						}
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 100);
			} else {
				showCustomToast("网络不给力, 请检查您的网络！");
				pullToRefreshLayout.loadmoreFinish(5);
			}

		}
	}

	
	@Override
	protected void onDestroy() {
		// Fields are nulled, mList is cleared and the id extra is removed from the intent, all
		// before the superclass teardown runs.
		mBack = null;
		mBarName = null;
		listView = null;
		refreshLayout = null;
		params = null;
		urlString = null;
		adapter = null;
		if(mList != null) {
			mList.clear();
			mList = null;
		}
		getIntent().removeExtra("id"); 
		super.onDestroy();
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}

	}

}
