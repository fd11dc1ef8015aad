/*
 * Shows one news article: the header comes from the "filter" map passed in the Intent, and the
 * body and two lists of related items come from the server. If the network is up, init posts the
 * article id, and on success getData fills the body, the related news list and the related
 * "zhaomu" list, then writes the reply to an AES-encrypted cache file. If the network is down or
 * the request fails, getCache decrypts a cached reply from disk and feeds it through the same
 * getData. Tapping a related item opens that item's detail screen and finishes this one.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.adapter.NewZhaomuAdapter;
import com.lb.cycs360.auto.app.ui.view.ConstomTextView;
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

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{	
	private Button mBack;
	private TextView mBarName,mTitle,mSource,mPDate,mReadnum;
	private ConstomTextView mBody;
	private ListView mListview1,mListview2;
	private ScrollView mScrollView;
	
	private HashMap<String,Object> filter;
	
	private RequestParams params;
	private String urlString = "http://203.0.113.12/platform_app/news/detail.shtml";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mApplication.addActivity(this);
		setContentView(R.layout.activity_detail_news);
		
		// The filter must contain id, title, source, PDate and readnum; init calls toString on
		// each of them, so a missing entry throws.
		filter = (HashMap<String,Object>)getIntent().getExtras().getSerializable("filter");
		
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button)findViewById(R.id.iv_back);
		
		mBarName = (TextView)findViewById(R.id.barName);
		mTitle = (TextView)findViewById(R.id.title);
		mSource = (TextView)findViewById(R.id.source);
		mPDate = (TextView)findViewById(R.id.PDate);
		mReadnum = (TextView)findViewById(R.id.readnum);
		mBody = (ConstomTextView)findViewById(R.id.body);
		
		mListview1 = (ListView)findViewById(R.id.listview1);
		mListview2 = (ListView)findViewById(R.id.listview2);
		
		mScrollView = (ScrollView)findViewById(R.id.scrollView);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mListview1.setOnItemClickListener(this);
		mListview2.setOnItemClickListener(this);
	}

	private void init() {
		//set header info
		mBarName.setText(filter.get("title").toString());
		mTitle.setText(filter.get("title").toString());
		mSource.setText(filter.get("source").toString());
		mPDate.setText(filter.get("PDate").toString());
		// The view count shown is one more than the value passed in. For example, "41" is shown as
		// "42 浏览". The filter map itself is not changed.
		Integer readnum = Integer.valueOf(filter.get("readnum").toString())+1;
		mReadnum.setText(readnum + " 浏览");
		
		if(NetUtils.isConnected(this)){
			params = new RequestParams();
			getDataByUrl();
		}else{
			showCustomToast("网络不给力, 请检查您的网络！");
			getCache();
		}
	}
	
	List<HashMap<String,String>> body =null;
	
	private void getCache(){
		try {
			// Builds the cache path from the article id. The file content is AES-encrypted, so it
			// is decrypted before the same parsing runs. A missing file, or any failure, leaves
			// the header-only view.
			String jsonPath =Constant.CACHE_PATH +"detail/news"+filter.get("id");
			if (FileUtils.isFileExist(jsonPath)) {
				String ret = FileUtils.readFile(jsonPath).toString();
				ret=AESUtils.decrypt("YOUR_AES_KEY", ret);
				getData(ret);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDataByUrl() {
		try {
			// Exceptions thrown while the request is being set up (for example a null id) are
			// caught by the outer try, which falls back to the cache.
			params.put("id", filter.get("id").toString());
			HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					showCustomToast("加载失败");
					// Failures of any kind fall back to the cached copy after the toast, so a
					// previously viewed article can still be shown.
					getCache();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					if (statusCode == 200) {
						try {
							if (response.getBoolean("success")) {
								String retString = response.getString("msg");
								getData(retString);
								
								//缓存数据
								String jsonPath = Constant.DETAIL_CACHE+"news"+filter.get("id");
								// The old file is deleted first because writeFile is called with
								// append set to true; without the delete, the new encrypted reply
								// would be added after the old one.
								if (FileUtils.isFileExist(jsonPath)) {
									FileUtils.deleteFile(jsonPath);
								}
								retString = AESUtils.encrypt("YOUR_AES_KEY", retString);
								FileUtils.writeFile(jsonPath, retString, true);
							} else {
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
		} catch (Exception e) {
			getCache();
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Parses a reply whether it came from the network or from the cache. All parsing sits in one
	 * try, so a bad field stops at that point and leaves the earlier views filled and the later
	 * ones as they were.
	 */
	private void getData(String retString) {
		try {
			body = new ArrayList<HashMap<String, String>>();
			JSONObject object = new JSONObject(retString);
			
			JSONArray arr = object.getJSONArray("list");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json = arr.getJSONObject(i);
				// Each "list" item can give an image entry followed by a text entry; the image is
				// skipped when the pic field is the literal string "pic".
				if(!json.getString("pic").equals("pic")){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "image");
					map.put("value", json.get("pic").toString());
					body.add(map);
				}
				if(json.get("content")!=null){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "text");
					// Empty paragraphs ("<p>&nbsp;</p>") are removed from the HTML before it is
					// handed to ConstomTextView.
					map.put("value", json.get("content").toString().replaceAll("<p>&nbsp;</p>", ""));
					body.add(map);
				}
			}
			mBody.setText(body);
			// The body list is cleared and dropped after mBody.setText has been called with it.
			if(body.size()>0){
				body.clear();
			}
			body = null;
			
			ArrayList<HashMap<String, Object>> newsItems = new ArrayList<HashMap<String, Object>>();		
			JSONArray news = object.getJSONArray("news");
			for (int i = 0; i < news.length(); i++) {
				JSONObject json = news.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// These five keys match what init reads from the filter, because tapping a related
				// item passes this map back into NewsDetailActivity as its filter.
				map.put("id", json.get("id"));
				map.put("title", json.get("title"));
				map.put("PDate", json.get("PDate"));
				map.put("source", json.get("source"));
				map.put("readnum", json.get("readnum"));
				newsItems.add(map);
			}
			SimpleAdapter newsAdapter = new SimpleAdapter(this, newsItems,
					R.layout.common_news_interest_item_layout, new String[] { "title", "PDate","readnum" }, new int[] { R.id.title1,R.id.PDate1,R.id.readnum1 });
			mListview1.setAdapter(newsAdapter);
			newsAdapter.notifyDataSetChanged();
			
			ArrayList<HashMap<String, Object>> zhaomuItems = new ArrayList<HashMap<String, Object>>();
			JSONArray zhaomu = object.getJSONArray("zhaomu");
			for (int i = 0; i < zhaomu.length(); i++) {
				JSONObject json = zhaomu.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", json.get("id"));
				map.put("project", json.get("project"));
				map.put("prostate", json.get("prostate"));
				// When province and city are equal, the town is appended instead of repeating the
				// name. For example, province "A", city "A", town "B" becomes "AB", while province
				// "A", city "C" becomes "AC".
				if(json.getString("province").equals(json.getString("city"))){
					map.put("province", json.get("province")+json.getString("town"));
				}else{
					map.put("province", json.get("province") + json.getString("city"));
				}
				map.put("zpnum", json.get("zpnum"));
				map.put("userpic", json.get("userpic"));
				zhaomuItems.add(map);
			}
			NewZhaomuAdapter adapter = new NewZhaomuAdapter(this,zhaomuItems);
			mListview2.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			// Returns to the top after the lists change the layout height, so the article opens at
			// its header.
			mScrollView.smoothScrollTo(0, 0);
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
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (R.id.listview1 == parent.getId()) {
			// The tapped row's map becomes the next screen's filter, and finish() replaces this
			// screen instead of stacking one article screen per tap.
			HashMap<String, Object> filter = (HashMap<String, Object>) mListview1.getItemAtPosition(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("filter", filter);
			startActivity(NewsDetailActivity.class, bundle);
			finish();
		}else if(R.id.listview2 == parent.getId()){
			HashMap<String, Object> filter = (HashMap<String, Object>) mListview2.getItemAtPosition(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("filter", filter);
			startActivity(ZhaomuDetailActivity.class,bundle);
			finish();
		}
	}

	
}
