/*
 * Runs a keyword search screen whose results come from a paged POST request and fill a list, with
 * a keyword tag cloud shown when there are no results. Tapping a tag copies its text into the
 * input box, and the text watcher enables the search button only while the box is non-empty.
 * search() starts a fresh list, request params and adapter, then getDataByUrl() posts the current
 * page; on success, getData() appends parsed rows to mList and setData() refreshes the adapter.
 * Pull-to-refresh restarts at page 1, and load-more advances the page until it reaches totalPage.
 * All of these paths share page, totalPage, params, mList and adapter.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.adapter.ZhaomuAdapter;
import com.lb.cycs360.auto.app.ui.view.EditTextWithDel;
import com.lb.cycs360.auto.app.ui.view.KeywordsFlow;
import com.lb.cycs360.auto.app.ui.view.PullToRefreshLayout;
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
 * 招募搜索界面
 */
public class SearchZhaomuActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button mBack;
	private TextView mBarName;
	private Button mSearch;
	private EditTextWithDel mKeyword;
	private KeywordsFlow keywordsFlow;
	private LinearLayout mListview;
	private LinearLayout mTags;

	private PullToRefreshLayout refreshLayout;
	private ZhaomuAdapter adapter;
	private ListView listView;
	/**
	 * One-based page number shared by search, refresh and load-more, and stepped back when a
	 * load-more request fails.
	 */
	private Integer page = 1;
	/**
	 * Set from every successfully parsed response and null until the first one.
	 */
	private Integer totalPage;
	/**
	 * Reused for every page of one search: the keyword stays and the page entry is overwritten on
	 * each request.
	 */
	private RequestParams params;
	/**
	 * The same list object is handed to the adapter, so getData appends and refresh clears in
	 * place.
	 */
	List<HashMap<String, Object>> mList = null;

	private String urlString = "http://203.0.113.12/platform_app/zhaomu/getSearchData.shtml";

	private String[] keywords = { "O2O", "社交", "电商", "金融", "教育", "健康医疗", "技术",
			"旅游", "产品", "开发中", "北京", "咖啡", "猪蹄", "养生", "美容", "早餐", "家政", "资源整合",
			"礼品", "停车", "烧烤", "校园", "厨师" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_search_zhaomu);
		// initViews must run before initEvents, because the listeners attach to the views it
		// finds.
		initViews();
		initEvents();
		init();
		refreshTags();
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mSearch = (Button) findViewById(R.id.search);
		mKeyword = (EditTextWithDel) findViewById(R.id.keyword);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsflow);
		mListview = (LinearLayout) findViewById(R.id.listview);
		mTags = (LinearLayout) findViewById(R.id.tags);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		listView = (ListView) findViewById(R.id.content_view);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mKeyword.addTextChangedListener(new TextChange());
		refreshLayout.setOnRefreshListener(new PullRefreshListener());
		listView.setOnItemClickListener(this);
	}

	protected void init() {
		mBarName.setText(R.string.search_title_zhaomu);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.search:
			search();
			break;

		}
	}

	private void search() {
		String keyword = mKeyword.getText().toString().trim();
		// The text is trimmed, so input made only of whitespace is rejected here.
		if (keyword.length() > 0) {
			// A new list is made even when offline, so the adapter bound below shows an empty list
			// in place of earlier results.
			mList = new ArrayList<HashMap<String, Object>>();
			if (NetUtils.isConnected(this)) {
				page = 1;
				params=new RequestParams();
				params.put("keyword", keyword);
				getDataByUrl();
			} else {
				showCustomToast("网络不给力, 请检查您的网络！");
			}
			// The request is asynchronous, so the adapter is bound before its rows arrive, and
			// setData refreshes it later.
			adapter = new ZhaomuAdapter(this, mList);
			listView.setAdapter(adapter);
		} else {
			showCustomToast("请输入关键字！");
		}

	}

	/**
	 * 第二次分页请求、第一次请求
	 */
	private void getDataByUrl() {
		try {
			// put replaces the page value from the previous request on the same params.
			params.put("page", page);
			HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					showLoadingDialog("加载中......");
					super.onStart();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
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
					// A failure with a plain-text body is routed to the JSON overload with a null
					// body, so dialog dismissal and page rollback happen in one place.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					dismissLoadingDialog();
					// Only status 200 is parsed; any other success code leaves the list untouched.
					if (statusCode == 200) {
						try {
							if (response.getBoolean("success")) {
								// The msg field holds JSON text, which getData parses a second
								// time.
								String retString = response.getString("msg");
								getData(retString);
								setData();
							} else {
								showCustomToast("数据加载失败");
								dismissLoadingDialog();
							}

						} catch (Exception e) {
							e.printStackTrace();
							showCustomToast("数据加载失败");
							dismissLoadingDialog();
						}
					}
				}
			});
		} catch (Exception e) {
			dismissLoadingDialog();
			e.printStackTrace();
		}
	}

	/**
	 * 提取数据值
	 */
	public void getData(String retString) {
		try {
			JSONObject object = new JSONObject(retString);
			JSONArray arr = object.getJSONArray("rows");
			totalPage = object.getInt("totalPage");
			HashMap<String, Object> map;
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json = arr.getJSONObject(i);
				map = new HashMap<String, Object>();
				map.put("id", json.getString("id"));
				map.put("project", json.getString("project"));
				map.put("zpnum", json.getInt("zpnum"));
				map.put("zptreat", json.getString("zptreat"));
				map.put("userpic", json.getString("userpic"));
				map.put("ZState", json.getInt("ZState"));
				map.put("readnum", json.getInt("readnum"));
				map.put("proinfo", json.getString("proinfo"));
				// The city is skipped when it equals the province, so province A, city A, town T
				// gives "AT", while city B gives "ABT".
				map.put("province", json.getString("province") + (json.getString("province").equals(json.getString("city")) ? "" : json.getString("city")) + json.getString("town"));
				map.put("city", json.getString("city"));
				map.put("town", json.getString("town"));
				map.put("getnum", json.getInt("getnum"));
				map.put("prostate", json.getString("prostate"));
				map.put("goodnum", json.getInt("goodnum"));
				map.put("dynamic", json.getJSONArray("dynamic"));
				// Rows are appended, so successive pages accumulate in the same list.
				mList.add(map);
			}
			// With no rows at all, the list is hidden and the tag cloud comes back.
			if (mList.size()>0) {
				mListview.setVisibility(View.VISIBLE);
				mTags.setVisibility(View.GONE);
			}else{
				mListview.setVisibility(View.GONE);
				mTags.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置数据值列表
	 */
	public void setData() {
		// Depends on the adapter created in search() and bound to mList.
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reacts only to clicks on the result list.
		if (R.id.content_view == parent.getId()) {
			// Only the id goes to the detail screen: the row's dynamic (a JSONArray) can't be serialized.
			HashMap<String, Object> filter = new HashMap<String, Object>();
			filter.put("id", ((HashMap<String, Object>) listView.getItemAtPosition(position)).get("id"));
			Bundle bundle = new Bundle();
			bundle.putSerializable("filter", filter);
			startActivity(ZhaomuDetailActivity.class, bundle);
		}
	}

	private void refreshTags() {
		keywordsFlow.setDuration(800L);
		keywordsFlow.setOnItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyword = ((TextView) v).getText().toString();
				// Only fills the box, which triggers TextChange and enables the button; the search
				// still waits for a button press.
				mKeyword.setText(keyword);
			}
		});
		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
	}

	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arr) {
		for (int i = 0; i < arr.length; i++) {
			keywordsFlow.feedKeyword(arr[i]);
		}
	}

	public class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// Refresh data from remote
			if (NetUtils.isConnected(SearchZhaomuActivity.this)) {
				// The handler runs its message about 100 ms later on the thread that created it.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						page = 1;
						// mList is null until the first search, and then there is nothing to
						// clear.
						if (mList != null) {
							mList.clear();
							setData();
						}
						getDataByUrl();
						// Notify PullToRefreshLayout that the refresh has
						// finished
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
			// Load data from remote
			if (NetUtils.isConnected(SearchZhaomuActivity.this)) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// equals compares values, so with totalPage 3, page 3 only shows the
						// toast, while page 2 moves to 3 and requests it; if totalPage is still
						// null, equals is false and the page advances.
						if (page.equals(totalPage)) {
							showCustomToast("目前没有新数据");
						} else {
							page++;
							getDataByUrl();
						}
						// Notify PullToRefreshLayout that loading has
						// finished
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 100);
			} else {
				showCustomToast("网络不给力, 请检查您的网络！");
				pullToRefreshLayout.loadmoreFinish(5);
			}
		}
	}

	class TextChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			boolean hasKeyword = true;
			// The button state follows only whether the box is non-empty, using the field rather
			// than the cs argument.
			if (mKeyword.getText().length() > 0) {
				hasKeyword = true;
			} else {
				hasKeyword = false;
			}
			if (hasKeyword) {
				mSearch.setTextColor(Color.WHITE);
				mSearch.setEnabled(true);
			} else {
				// The disabled state pairs a fixed text colour with setEnabled(false), and the
				// white colour above marks it enabled again.
				mSearch.setTextColor(0xffd0efc6);
				mSearch.setEnabled(false);
			}
		}

	}

}
