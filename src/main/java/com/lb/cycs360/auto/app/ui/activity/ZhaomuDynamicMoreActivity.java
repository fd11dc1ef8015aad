/*
 * Shows a paged list of dynamic entries for the item whose "id" arrives in the launching Intent,
 * inside a pull-to-refresh layout. A POST response's "msg" JSON goes through getData, which
 * appends one map per row to mList; setData then tells the adapter, which shares that list, to
 * redraw. Each successful response is encrypted with AESUtils and written to a cache file for that
 * id. When the device is offline at start, or page 1 fails, getCache decrypts that file and feeds
 * it through the same parse path. page and totalPage are shared between the fetch and the pull
 * listener, which resets page on refresh and raises it before loading more.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.adapter.ZhaomuDynamicAdapter;
import com.lb.cycs360.auto.app.ui.view.PullToRefreshLayout;
import com.lb.cycs360.auto.app.util.AESUtils;
import com.lb.cycs360.auto.app.util.FileUtils;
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
 * 招募动态
 */
public class ZhaomuDynamicMoreActivity extends BaseActivity implements View.OnClickListener{

	private  Button mBack;
	private  TextView mBarName;
	private  ListView listView;
	private  PullToRefreshLayout refreshLayout;
	/**
	 * 1-based; onLoadMore raises it before a fetch and loadFailed lowers it again if that fetch
	 * fails.
	 */
	private Integer page = 1;
	/**
	 * Stays null until a response has been parsed; onLoadMore treats null as "no more pages".
	 */
	private Integer totalPage;
	private String urlString = null;
	private RequestParams params;
	private ZhaomuDynamicAdapter adapter;
	/**
	 * The adapter holds this same list, so rows appended here appear after setData; it must exist
	 * before getDataByUrl or getCache add to it.
	 */
	List<HashMap<String, Object>> mList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_zhaomu_dynamic_more);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		listView = (ListView) findViewById(R.id.content_view);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new PullRefreshListener());	
	}

	private void init() {
		mBarName.setText("项目动态");
		mList = new ArrayList<HashMap<String,Object>>();
		urlString = "http://203.0.113.12/platform_app/zhaomu/dynamic/getData.shtml";
		params = new RequestParams();
		// 判断网络是否连接
		if (NetUtils.isConnected(this)) {
			page = 1;
			getDataByUrl();
		} else {
			getCache();
		}
	
		// Rows already added to mList, including any from getCache above, appear as soon as the
		// adapter is attached.
		adapter = new ZhaomuDynamicAdapter(this, mList);
		listView.setAdapter(adapter);
	}


	private void getDataByUrl(){
		// params is reused across requests; put replaces the earlier "page" and "id" values, so
		// each request carries the current page.
		params.put("page", page);
		params.put("id", getIntent().getExtras().getString("id"));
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
				showCustomToast("加载失败");
				loadFailed();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Non-JSON failures go through the JSON overload, so both failure kinds dismiss
				// the dialog and call loadFailed exactly once.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					dismissLoadingDialog();
					// A success callback with any other status code only dismisses the dialog; the
					// list and page stay unchanged.
					if (statusCode == 200) {					
						if (response.getBoolean("success")) {
							String retString = response.getString("msg");
							getData(retString);
							setData();
							/**
							 * 存入缓存
							 */
							String jsonPath = Constant.CACHE_PATH+ "/dynamic/" + getIntent().getExtras().getString("id");
							if(FileUtils.isFileExist(jsonPath)){
								FileUtils.deleteFile(jsonPath);
							}
							retString = AESUtils.encrypt("CACHE_KEY_PLACEHOLDER",retString);
							FileUtils.writeFile(jsonPath ,retString , true);
						} else {
							showCustomToast("数据加载失败");
							loadFailed();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					showCustomToast("数据加载失败");
					loadFailed();
				}

			}
		});
	}

	/**
	 * Expects {"totalPage":n,"rows":[...]} and copies each row's fields as strings, with the
	 * Intent's "userpic" added to every row. totalPage is read before the loop, so it updates even
	 * when a row then throws. A missing key stops the loop, but rows appended before it stay in
	 * mList.
	 */
	private void getData(String retString){
		try {
			JSONObject object = new JSONObject(retString);
			JSONArray arr = object.getJSONArray("rows");
			totalPage = object.getInt("totalPage");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json = arr.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", json.getString("id"));
				map.put("pid", json.getString("pid"));
				map.put("userid", json.getString("userid"));
				map.put("content", json.getString("content"));
				map.put("imagepic", json.getString("imagepic"));
				map.put("imagenum", json.getString("imagenum"));
				map.put("readnum", json.getString("readnum"));
				map.put("commentnum", json.getString("commentnum"));
				map.put("goodnum", json.getString("goodnum"));
				map.put("ddate", json.getString("ddate"));
				map.put("userpic", getIntent().getExtras().getString("userpic"));
				mList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 加载更多失败时保留已显示的行并退回页码, 下次上拉再取这一页; 第一页失败(列表已清空)时显示缓存
	 */
	private void loadFailed() {
		// For example, a failed fetch of page 3 sets page back to 2, so the next pull-up asks for
		// page 3 again.
		if (page > 1) {
			page--;
		} else {
			getCache();
		}
	}

	/** 如果没有网络连接进行缓存数据的获取 */
	private void getCache() {
		// If no cache file exists, nothing happens; decrypt and parse errors are swallowed and
		// leave the list as it was.
		try {
			String jsonPath = Constant.CACHE_PATH+ "/dynamic/" + getIntent().getExtras().getString("id");
			if (FileUtils.isFileExist(jsonPath)) {
				String ret = AESUtils.decrypt("CACHE_KEY_PLACEHOLDER",FileUtils.readFile(jsonPath).toString());
				getData(ret);
				setData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setData() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		mBack=null;
		mBarName=null;
		listView=null;
		refreshLayout=null;
		params=null;
		urlString=null;
		adapter=null;
		if(mList.size()>0){
			mList.clear();
			mList=null;
		}
		getIntent().removeExtra("id");
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Both callbacks run their work on a Handler after 100 ms and report the pull as finished at
	 * once, without waiting for the request.
	 */
	public class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			if (NetUtils.isConnected(ZhaomuDynamicMoreActivity.this)) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Page 1 and an emptied list, shown by setData before the fetch, make the
						// refresh replace the rows instead of appending to them.
						page = 1;
						if(mList!=null)
							mList.clear();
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
			if (NetUtils.isConnected(ZhaomuDynamicMoreActivity.this)) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// With totalPage 3, page 3 only shows the toast, while page 2 becomes 3
						// and is fetched.
						if (totalPage == null || page >= totalPage) {
							showCustomToast("目前没有新数据");
						} else {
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
	
}
