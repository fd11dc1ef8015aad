/*
 * Shows a paged, pull-to-refresh list of news rows in the host activity's title bar layout, and
 * opens a detail screen for a tapped row. Pages are posted for by number; each JSON reply is
 * parsed into maps appended to one list that the adapter shares, and the reply text is then stored
 * AES-encrypted as a cache. When offline, or when the first page fails, rows are rebuilt from that
 * cache instead. The page counter is raised before a load-more request and lowered again if it
 * fails, so the list and the counter stay in step.
 */
package com.lb.cycs360.auto.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseFragment;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.activity.NewsDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.adapter.NewsAdapter;
import com.lb.cycs360.auto.app.ui.view.PullToRefreshLayout;
import com.lb.cycs360.auto.app.util.AESUtils;
import com.lb.cycs360.auto.app.util.FileUtils;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.NetUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNews extends BaseFragment implements AdapterView.OnItemClickListener {
	private TextView mBarName;
	private Button mSearch;
	private View mView;
	private ListView listView;
	private PullToRefreshLayout refreshLayout;
	/**
	 * One-based number of the last page asked for; onLoadMore raises it and loadFailed lowers it.
	 */
	private Integer page = 1;
	private NewsAdapter adapter;
	private RequestParams params;
	/**
	 * Stays null until a reply is parsed, so page.equals(totalPage) is false before then and
	 * load-more is allowed.
	 */
	private Integer totalPage;
	/**
	 * The same list instance is handed to the adapter, so rows added or cleared here appear after
	 * setData() notifies it.
	 */
	List<HashMap<String, Object>> mList = null;
	private String urlString = "http://203.0.113.12/platform_app/news/getData.shtml";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_news, container, false);
		// Records this fragment's tab index (1) in preferences each time its view is built.
		PreferencesUtils.putInt(getActivity(), "CYCS360_CURRENTTAB_INDEX", 1);
		initViews();
		initEvents();
		init();

		return mView;
	}

	@Override
	protected void initViews() {
		// The title and search button are looked up in the activity, not in this fragment's view,
		// so init() changes the shared title bar.
		mBarName = (TextView) getActivity().findViewById(R.id.barName);
		mSearch = (Button) getActivity().findViewById(R.id.btnSearch);

		refreshLayout = ((PullToRefreshLayout) mView.findViewById(R.id.refresh_view));
		listView = ((ListView) mView.findViewById(R.id.content_view));
	}

	@Override
	protected void initEvents() {
		refreshLayout.setOnRefreshListener(new PullRefreshListener());
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		mList = new ArrayList<HashMap<String, Object>>();
		mBarName.setText(R.string.frame_title_news);
		mSearch.setVisibility(View.GONE);
		if (NetUtils.isConnected(getActivity())) {
			page = 1;
			params = new RequestParams();
			getDataByUrl();
		} else {
			getCache();
		}

		// The network request is asynchronous, so its reply arrives after the adapter is set here.
		adapter = new NewsAdapter(getActivity(), mList);
		listView.setAdapter(adapter);
	}

	private void getDataByUrl() {
		try {
			// params is only created in init() when online at start
			if (params == null) {
				params = new RequestParams();
			}
			// Only the page number is sent, so each request returns one page's rows.
			params.put("page", page);
			HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					showLoadingDialog("加载中......");
					super.onStart();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					dismissLoadingDialog();
					showCustomToast("加载失败");
					loadFailed();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Routes the text-body failure into the JSON failure path, so both dismiss the
					// dialog and run loadFailed().
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						dismissLoadingDialog();
						if (statusCode == HttpStatus.SC_OK) {
							if (response.getBoolean("success")) {
								String retString = response.getString("msg");
								// Rows are appended to mList, not replacing it; callers clear the
								// list first when starting again from page 1.
								getData(retString);
								setData();
								
								String jsonPath = Constant.CACHE_PATH + "/news";
								// Removing the old file first means the cache holds only this
								// latest reply, e.g. page 3's rows after a load-more.
								if (FileUtils.isFileExist(jsonPath)) {
									FileUtils.deleteFile(jsonPath);
								}
								retString = AESUtils.encrypt("CYCS360", retString);
								FileUtils.writeFile(jsonPath, retString,true);
							}else{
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getData(String retString) {
		try {
			JSONObject object = new JSONObject(retString);
			JSONArray arr = object.getJSONArray("rows");

			// Read before the rows loop; if a row lacks one of the keys below, json.get throws,
			// the loop stops and the rows added so far are kept.
			totalPage = object.getInt("totalPage");

			for (int i = 0; i < arr.length(); i++) {

				JSONObject json = arr.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("id", json.get("id"));
				map.put("title", json.get("title"));
				map.put("subhead", json.get("subhead"));
				map.put("category", json.get("category"));
				map.put("PDate", json.get("PDate"));
				map.put("source", json.get("source"));
				map.put("pic", json.get("pic"));
				map.put("goodnum", json.get("goodnum"));
				map.put("readnum", json.get("readnum"));
				map.put("commnum", json.get("commnum"));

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
		// Example: loading page 3 fails, page goes back to 2 and the next pull-up asks for page 3
		// again.
		if (page > 1) {
			page--;
		} else {
			getCache();
		}
	}

	/**
	 * 获取缓存中的数据
	 */
	private void getCache() {
		try {
			String jsonPath = Constant.CACHE_PATH + "news";
			if (FileUtils.isFileExist(jsonPath)) {
				String ret = FileUtils.readFile(jsonPath).toString();
				ret = AESUtils.decrypt("CYCS360", ret);
				// Cleared first so cached rows replace, rather than follow, whatever is shown.
				mList.clear();
				getData(ret);
				setData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setData() {
		adapter.notifyDataSetChanged();
	}

	public class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			if (NetUtils.isConnected(getActivity())) {

				// The Handler runs handleMessage 100 ms later on the looper of the thread that
				// created it.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						page = 1;
						if (mList != null) {
							mList.clear();
						}

						getDataByUrl();
						// The refresh spinner is finished as soon as the request is sent, before
						// any reply arrives.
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
			if (NetUtils.isConnected(getActivity())) {

				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// When the last page has been loaded, no request is made and page is left
						// unchanged.
						if (page.equals(totalPage)) {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (R.id.content_view == parent.getId()) {
			// The cast assumes the adapter returns the row map, which is passed whole as the
			// "filter" extra to the detail screen.
			HashMap<String, Object> filter = (HashMap<String, Object>) listView.getItemAtPosition(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("filter", filter);
			startActivity(NewsDetailActivity.class, bundle);
		}
	}
}
