/*
 * Shows a paged list of the current user's "jizhang" entries as two side-by-side lists (a fixed
 * left column and a horizontally scrollable right part) that share one data list. onCreate runs
 * initViews, initEvents and init in that order, and init issues the first request for page 1.
 * getDataByUrl posts the user id and page number, and a successful reply goes through getData,
 * which appends rows to mList, then through setData, which refreshes both adapters. Pulling up
 * from the end loads the next page until mTotalPage is reached. The public methods open popups or
 * other screens for a single row.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.adapter.JizhangLeftAdapter;
import com.lb.cycs360.auto.app.ui.adapter.JizhangRightAdapter;
import com.lb.cycs360.auto.app.ui.view.ListViewForScrollView;
import com.lb.cycs360.auto.app.ui.view.ObserverHScrollView;
import com.lb.cycs360.auto.app.ui.view.PopupCommentWindow;
import com.lb.cycs360.auto.app.ui.view.PopupContactWindow;
import com.lb.cycs360.auto.app.ui.view.pulltorefresh.PullToRefreshBase;
import com.lb.cycs360.auto.app.ui.view.pulltorefresh.PullToRefreshScrollView;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务者列表界面
 * 
 */
public class MessageJizhangActivity extends BaseActivity {
	/* 标题 */
	private TextView mTvItem;

	/**
	 * Shows the server's totalCount text as received; it is set again on every page that loads.
	 */
	private TextView mTotal;

	PullToRefreshScrollView mPullRefreshScrollView = null;
	ScrollView mScrollView = null;

	/**
	 * The title and content horizontal scrollers are linked to each other in initEvents, so
	 * scrolling either one moves the other.
	 */
	ObserverHScrollView rightTitleHorscrollView = null;
	ObserverHScrollView rightContentHorscrollView = null;

	ListViewForScrollView contentListViewLeft = null;
	ListViewForScrollView contentListViewRight = null;

	JizhangLeftAdapter leftAdapter = null;
	JizhangRightAdapter rightAdapter = null;

	// 分页
	private int mPageNo = 1;
	// 总页数
	private int mTotalPage = 0;
	/**
	 * Backing list shared by both adapters, so row i on the left and row i on the right always
	 * describe the same entry; pages are appended to it and it is never cleared.
	 */
	List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Created once in init and reused for every page; each request overwrites the "userid" and
	 * "page" keys rather than adding new ones.
	 */
	private RequestParams params;
	private String urlString = "http://203.0.113.12/platform_app/jizhang/getByUserid.shtml";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_message_jizhang);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mTvItem = (TextView) findViewById(R.id.tv_item);
		mTotal = (TextView) findViewById(R.id.total);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		rightTitleHorscrollView = (ObserverHScrollView) findViewById(R.id.rightTitleHorscrollView);
		rightContentHorscrollView = (ObserverHScrollView) findViewById(R.id.rightContentHorscrollView);

		contentListViewLeft = (ListViewForScrollView) findViewById(R.id.contentListViewLeft);
		contentListViewRight = (ListViewForScrollView) findViewById(R.id.contentListViewRight);
	}

	@Override
	protected void initEvents() {
		mTvItem.setText("服务者");

		rightTitleHorscrollView.setmSyncView(rightContentHorscrollView);
		rightContentHorscrollView.setmSyncView(rightTitleHorscrollView);

		// Until a page has loaded, mTotalPage stays 0, so pulling only shows the toast. With
		// totalPage 3, pulls request pages 2 and 3, and a pull at page 3 shows "no more data".
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				//加载更多
				if(mPageNo < mTotalPage){
					mPageNo++;
					getDataByUrl();
				}else{
					showCustomToast("没有更多的数据");
				}
				// Ends the pull gesture right away, without waiting for the request started above
				// to finish.
				mPullRefreshScrollView.onRefreshComplete();
			}
		});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}

	/**
	 * PULL_FROM_END makes the pull gesture work only at the bottom, so it serves purely as "load
	 * more"; there is no pull-down refresh of page 1.
	 */
	private void init() {
		//设置模式
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			
		if(NetUtils.isConnected(this)){
			mPageNo = 1;
			params = new RequestParams();
			getDataByUrl();
		}else{
			showCustomToast("网络不给力, 请检查您的网络！");
		}
		
		// The adapters are given the same mList instance, so later appends become visible after
		// notifyDataSetChanged in setData.
		leftAdapter = new JizhangLeftAdapter(this, mList);
		contentListViewLeft.setAdapter(leftAdapter);

		rightAdapter = new JizhangRightAdapter(this, mList);
		contentListViewRight.setAdapter(rightAdapter);
	}

	private void getDataByUrl() {
		params.put("userid", PreferencesUtils.getString(MessageJizhangActivity.this, "CYCS360_USERID"));
		params.put("page", mPageNo);
		
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog("加载中......");
				super.onStart();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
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
				// Sends the plain-text failure variant to the JSON variant above, so both kinds of
				// failure share the dialog, page-rollback and toast handling.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				if (statusCode == 200) {
					try {
						dismissLoadingDialog();
						// The payload sits in "msg" as a JSON string, not a nested object, so
						// getData parses it a second time.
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

	/**
	 * Reads totalCount and totalPage, then copies each row's fields into a map under the same key
	 * names. A missing key throws; the exception is caught here, so rows added before the bad one
	 * stay in mList.
	 */
	private void getData(String retString) {
		try {
			JSONObject object = new JSONObject(retString);
			JSONArray arr = object.getJSONArray("rows");//得到JSON数组
			
			mTotal.setText(object.getString("totalCount"));
			mTotalPage = object.getInt("totalPage");
			
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json = arr.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", json.getString("id"));
				map.put("getname", json.getString("getname"));
				map.put("jiage", json.getString("jiage"));
				map.put("getdate", json.getString("getdate"));
				map.put("stopser", json.getString("stopser"));
				map.put("type", json.getString("type"));
				map.put("pid", json.getString("pid"));
				
				map.put("phonenum", json.getString("phonenum"));
				map.put("telnum", json.getString("telnum"));
				map.put("qqnum", json.getString("qqnum"));
				map.put("email", json.getString("email"));
				map.put("weibo", json.getString("weibo"));
				mList.add(map);				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both adapters must be notified, because they render different columns of the same rows.
	 */
	private void setData(){
		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
	}
	
	private PopupCommentWindow popup;
	/**
	 * 评论
	 * @param id
	 */
	public void comment(String id){
		// The popup is tagged with the "jizhang" type and the row id, together with the stored
		// user id.
		popup = new PopupCommentWindow(MessageJizhangActivity.this,"jizhang",id,PreferencesUtils.getString(MessageJizhangActivity.this, "CYCS360_USERID"));
		popup.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 申请
	 * @param id
	 */
	public void personal(String id){
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("type", "jizhang");
		// ApplyActivity receives the row id and the type "jizhang" as separate Bundle strings.
		startActivity(ApplyActivity.class, bundle);
	}

	/**
	 * 查看联系方式
	 */
	public void contact(String phonenum,String telnum,String qqnum,String email,String weibo){
		// Packs the five contact fields under the keys PopupContactWindow is given; null values
		// are passed through as they are.
		Map<String,String> map = new HashMap<String,String>();
		map.put("phonenum", phonenum);
		map.put("telnum",telnum);
		map.put("qqnum",qqnum);
		map.put("email",email);
		map.put("weibo", weibo);
		
		PopupContactWindow popup = new PopupContactWindow(this,map,"服务者联系方式");
		popup.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 详情
	 * @param id
	 */
	public void detail(String id){
		// Wraps the id in a serializable map under "filter", the same Bundle key pattern
		// NewsDetailActivity reads its input from.
		HashMap<String,Object> filter = new HashMap<String, Object>();
		filter.put("id",id);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("filter", filter);
		startActivity(JizhangDetailActivity.class,bundle);
	}
}
