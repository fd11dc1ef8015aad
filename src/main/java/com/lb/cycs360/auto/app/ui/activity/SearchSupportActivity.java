/*
 * Searches support-side entries by keyword and shows paged results in a pull-to-refresh list, with
 * a floating keyword cloud whose tags fill the search box. search() resets the page and the list,
 * stores the keyword in params and binds a new adapter over mList. getDataByUrl adds the page
 * number and posts the request; on success getData appends rows to mList and switches between the
 * list and the tag cloud, and setData tells the adapter to redraw. Refresh and load-more reuse the
 * same params and page counter. Tapping a row passes its map to SupportDetailActivity.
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

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.adapter.SupportAdapter;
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
 * 搜索支持方
 *
 */
public class SearchSupportActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Button mBack;
	private TextView mBarName;
	private Button mSearch;
	private EditTextWithDel mKeyword;
	private KeywordsFlow keywordsFlow;
	private LinearLayout mListview;
	private LinearLayout mTags;
	private PullToRefreshLayout refreshLayout;
	private ListView listView;
	/**
	 * The page number is 1-based; load-more increments it and a failed request rolls it back.
	 */
	private Integer page = 1; //需要传给后台的页数
	/**
	 * Null until the first successful response, and load-more refuses to request while it is null.
	 */
	private Integer totalPage; //总页数
	/**
	 * The adapter holds this same list, so getData appends to it in place and notifyDataSetChanged
	 * shows the new rows; replacing the list needs a new adapter, which search() creates.
	 */
	List<HashMap<String,Object>> mList = null;
	private SupportAdapter adapter = null;
	/**
	 * Kept between calls so refresh and load-more resend the original keyword with only the page
	 * changed.
	 */
	private RequestParams params;
	private String urlString = "http://203.0.113.12/platform_app/support/getSearchData.shtml";
	private String[] keywords = {"O2O","社交","电商","金融","教育","健康医疗","技术","旅游","产品","运营","管理","北京"};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_support);
		mApplication.addActivity(this);
		initViews();
		initEvents();
		init();
		// Must follow initViews, because keywordsFlow is looked up there.
		refreshTags();
	}

	@Override
	protected void initViews() {
		mBack = (Button)findViewById(R.id.iv_back);
		mBarName = (TextView)findViewById(R.id.barName);
		
		mSearch = (Button)findViewById(R.id.search);
		mKeyword = (EditTextWithDel)findViewById(R.id.keyword);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsflow);
		mListview = (LinearLayout)findViewById(R.id.listview);
		mTags = (LinearLayout)findViewById(R.id.tags);
		refreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		listView = (ListView)findViewById(R.id.content_view);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mKeyword.addTextChangedListener(new TextChange());
		refreshLayout.setOnRefreshListener(new PullRefreshListener());
		listView.setOnItemClickListener(this);
	}

	protected void init(){
		mBarName.setText(R.string.search_title_support);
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
		default:
			break;
		}
	}
	
	private void search(){
		// The keyword is not trimmed, so a box holding only spaces still counts as a keyword.
		String keyword = mKeyword.getText().toString();
		if(keyword.length() > 0){
			// The list is replaced even when offline, so a search without a connection empties the
			// results shown.
			mList = new ArrayList<HashMap<String,Object>>();
			if(NetUtils.isConnected(this)){
				page = 1; //重新搜索页数置为1
				params = new RequestParams();
				params.put("keyword", keyword);
				getDataByUrl();
			}else{
				showCustomToast("数据加载失败");
			}
			// The adapter is bound at once over the still-empty list; rows appear when the
			// response fills it.
			adapter = new SupportAdapter(this, mList);
			listView.setAdapter(adapter);
		}else{
			showCustomToast("请输入关键字！");
		}
	}
	
	private void getDataByUrl(){
		try {
			// RequestParams is keyed by name, so each call replaces the previous page value
			// instead of adding a second one.
			params.put("page", page);
			HttpUtils.post(urlString, params, new JsonHttpResponseHandler(){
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
					if (page > 1) {
						page--;
					}
					showCustomToast("加载失败");
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// The cast selects the JSON overload, so plain-text failures also roll back
					// the page and show the toast.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					dismissLoadingDialog();
					if(statusCode == 200){
						try {
							if(response.getBoolean("success")){
								String retString = response.getString("msg");
								// "msg" holds a JSON string containing "rows" and "totalPage",
								// which getData parses.
								getData(retString);
								setData();
							}else{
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
	 * 1.获取数据
	 * @param retString
	 */
	public void getData(String retString){
		try {
			JSONObject object = new JSONObject(retString);
			JSONArray arr = object.getJSONArray("rows");
			// totalPage is read before the rows, and a missing row key throws part-way through,
			// leaving earlier rows added and skipping the visibility switch.
			totalPage = object.getInt("totalPage");
			for(int i=0;i<arr.length();i++) {
				JSONObject json = arr.getJSONObject(i);
				HashMap<String,Object> map = new HashMap<String, Object>();
				map.put("id", json.getString("id"));
				map.put("state", json.getInt("state"));
				map.put("userid", json.getString("userid"));
				map.put("userpic", json.getString("userpic"));
				map.put("birthday", json.getInt("birthday"));
				map.put("speciality", json.getString("speciality"));
				map.put("nickname", json.getString("nickname"));
				map.put("sex", json.getInt("sex"));
				map.put("authtype", json.getInt("authtype"));
				map.put("province", json.getString("province"));
				map.put("exper", json.getInt("exper"));
				map.put("organ", json.getString("organ"));
				map.put("readnum", json.getInt("readnum"));
				map.put("edutype", json.getString("edutype"));
				// Read with get so the value keeps whatever JSON type the server sent.
				map.put("demand", json.get("demand"));
				mList.add(map);
			}
			// A non-empty list shows the results and hides the tag cloud; an empty result shows
			// the tags again.
			if(mList.size() > 0){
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
	 * 2.设置数据
	 */
	public void  setData(){
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(R.id.content_view == parent.getId()){
			// The item is the HashMap built in getData, and HashMap is Serializable, so it can go
			// into the Bundle under "filter".
			HashMap<String,Object> filter = (HashMap<String, Object>) listView.getItemAtPosition(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("filter", filter);
			startActivity(SupportDetailActivity.class, bundle);
		}
	}
	
	/**
	 * 监听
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
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			// The search button is enabled only while the box holds at least one character.
			boolean hasKeyword = mKeyword.getText().length() > 0;
            if (hasKeyword) {
            	mSearch.setTextColor(Color.WHITE);
                mSearch.setEnabled(true);
            }
            else {
            	mSearch.setTextColor(0xFFD0EFC6);
                mSearch.setEnabled(false);
            }
		}
		
	}
	
	private void refreshTags(){
        // The long literal 800l is the duration handed to KeywordsFlow for its animation.
        keywordsFlow.setDuration(800l);
        keywordsFlow.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = ((TextView)v).getText().toString();
				// A tapped tag only fills the search box, which enables the search button through
				// TextChange; it does not start a search.
				mKeyword.setText(keyword);
			}
		});
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
	}
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {
        for (int i = 0; i < arr.length; i++) {
            keywordsFlow.feedKeyword(arr[i]);
        }
    }
	
	public class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener{

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			if(NetUtils.isConnected(SearchSupportActivity.this)){
				// The Handler is bound to the calling thread's looper and runs the reload after a
				// 100 ms delay.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						page = 1;
						if(mList != null)
							mList.clear();
						getDataByUrl();
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 100);
			}else{
				showCustomToast("网络不给力, 请检查您的网络！");
				// The value 5 is passed as the result code when there is no connection.
				pullToRefreshLayout.refreshFinish(5);
			}
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			if(NetUtils.isConnected(SearchSupportActivity.this)){
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// With totalPage 3 and page 3, no request is sent; the same happens before
						// any response has set totalPage.
						if(totalPage == null || page >= totalPage)
							showCustomToast("目前没有新数据");
						else{
							page++;
							getDataByUrl();
						}
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 100);
			}else{
				showCustomToast("网络不给力, 请检查您的网络！");
				pullToRefreshLayout.loadmoreFinish(5);
			}
		}
		
	}
}
