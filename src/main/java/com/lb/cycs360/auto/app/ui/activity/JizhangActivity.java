/*
 * Shows a paged list of accountant service providers. The list is fetched by POST and can be
 * narrowed by four filter sections (district, price, auth, object). An encrypted copy of the last
 * loaded response is kept on disk and is read when the app starts offline or when a first page
 * fails. onCreate fills the filter lists and starts either a fetch or a cache read, then binds the
 * adapter to mList. A popup click updates selectPos and calls SearchBySec, which rewrites the
 * shared params and reloads page 1. getDataByUrl appends parsed rows to mList, and pull-to-refresh
 * and load-more reuse it after changing page.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.adapter.JizhangAdapter;
import com.lb.cycs360.auto.app.ui.adapter.SectionAdapter;
import com.lb.cycs360.auto.app.ui.view.PullToRefreshLayout;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog;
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
 * 找会计
 */

public class JizhangActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button mBack;// 返回
	private TextView mBarName;// 标题
	private Button mBarOk;// 发布资源按钮
	private RelativeLayout linLayout;
	private ListView listView;

	private TextView mTvDistrict;
	private TextView mTvPrice;
	private TextView mTvAuth;
	private TextView mTvObject;
	private ImageView mIvDistrict;
	private ImageView mIvPrice;
	private ImageView mIvAuth;
	private ImageView mIvObject;

	private PopupWindow mPopWin;
	private LinearLayout layout;
	private ListView section_list;
	private GridView section_grid;
	private SectionAdapter secAdapter;
	/**
	 * Each of the four item lists gets "默认" at position 0 in init, so position i > 0 is entry i-1
	 * of the resource array, and position 0 means "no filter".
	 */
	private ArrayList<String> districtItems = new ArrayList<String>();
	private ArrayList<String> priceItems = new ArrayList<String>();
	private ArrayList<String> authItems = new ArrayList<String>();
	private ArrayList<String> objectItems = new ArrayList<String>();

	/**
	 * Chosen position for each section, indexed 0 district, 1 price, 2 auth, 3 object; all start
	 * at 0, the default entry.
	 */
	private int[] selectPos = new int[4];
	/**
	 * Section whose popup was opened last; onItemClick reads it to tell which item list a popup
	 * click belongs to.
	 */
	private int secindex = 0;
	private PullToRefreshLayout refreshLayout;
	private JizhangAdapter adapter;
	/**
	 * Stays null until a response has been parsed; onLoadMore treats null as "no more pages".
	 */
	private Integer totalPage;// 总页数
	/**
	 * 1-based page number, put into params on every request.
	 */
	private Integer page = 1;
	private String urlString = null;

	/**
	 * The adapter holds this same instance, so the list is only cleared and appended in place and
	 * notifyDataSetChanged is enough to show changes.
	 */
	List<HashMap<String, Object>> mList = null;// 列表数据
	private RequestParams params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_jizhang);
		// initEvents and init use the views that initViews looks up, so these three calls must
		// stay in this order.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back); // 返回
		mBarName = (TextView) findViewById(R.id.barName); // 栏目名
		mBarOk = (Button) findViewById(R.id.barOk);
		linLayout = (RelativeLayout) findViewById(R.id.ll_layout);

		mTvDistrict = (TextView) findViewById(R.id.tv_district);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvAuth = (TextView) findViewById(R.id.tv_auth);
		mTvObject = (TextView) findViewById(R.id.tv_object);
		mIvDistrict = (ImageView) findViewById(R.id.iv_district);
		mIvPrice = (ImageView) findViewById(R.id.iv_price);
		mIvAuth = (ImageView) findViewById(R.id.iv_auth);
		mIvObject = (ImageView) findViewById(R.id.iv_object);

		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		listView = (ListView) findViewById(R.id.content_view);

	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mBarOk.setOnClickListener(this);

		mTvDistrict.setOnClickListener(this);
		mTvObject.setOnClickListener(this);
		mTvAuth.setOnClickListener(this);
		mTvPrice.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new PullRefreshListener());
		listView.setOnItemClickListener(this);

	}

	private void init() {
		mBarName.setText("找会计");
		mBarOk.setBackgroundResource(R.drawable.btn_dynamic);
		mBarOk.setVisibility(View.VISIBLE);

		String[] district = getResources().getStringArray(
				R.array.discount_district);
		districtItems.add("默认");
		for (int i = 0; i < district.length; i++) {
			districtItems.add(district[i]);
		}

		String[] price = getResources().getStringArray(R.array.discount_price);
		priceItems.add("默认");
		for (int i = 0; i < price.length; i++) {
			priceItems.add(price[i]);
		}

		String[] auth = getResources().getStringArray(R.array.discount_auth);
		authItems.add("默认");
		for (int i = 0; i < auth.length; i++) {
			authItems.add(auth[i]);
		}

		String[] jizhang = getResources().getStringArray(
				R.array.discount_jizhang);
		objectItems.add("默认");
		for (int i = 0; i < jizhang.length; i++) {
			objectItems.add(jizhang[i]);
		}

		// Must exist before the fetch or cache read below, since getData appends into it.
		mList = new ArrayList<HashMap<String, Object>>();
		if (NetUtils.isConnected(this)) { // 网络可用
			urlString = "http://203.0.113.10/platform_app/jizhang/getData.shtml";
			page = 1;
			// Filter keys put by SearchBySec stay in params, so later pages and refreshes keep
			// the current filters.
			params = new RequestParams();
			// The request is asynchronous, so its rows arrive after the adapter below has been
			// created.
			getDataByUrl();
		} else {
			// 离线打开时也要有, 之后的筛选、刷新和加载更多都会用到
			urlString = "http://203.0.113.10/platform_app/jizhang/getData.shtml";
			params = new RequestParams();
			// Runs synchronously; rows it reads are already in mList when the adapter below is
			// built on it.
			getCache();
		}
		adapter = new JizhangAdapter(this, mList);
		listView.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_district:
			// secindex is set first because selectSecCheck, showSectionPop and the later
			// onItemClick all read it.
			secindex = 0;
			selectSecCheck(secindex);
			// The popup is as wide as the filter bar.
			showSectionPop(linLayout.getWidth(), linLayout.getHeight(),
					secindex);
			break;
		case R.id.tv_price:
			secindex = 1;
			selectSecCheck(secindex);
			showSectionPop(linLayout.getWidth(), linLayout.getHeight(),
					secindex);
			break;
		case R.id.tv_auth:
			secindex = 2;
			selectSecCheck(secindex);
			showSectionPop(linLayout.getWidth(), linLayout.getHeight(),
					secindex);
			break;
		case R.id.tv_object:
			secindex = 3;
			selectSecCheck(secindex);
			showSectionPop(linLayout.getWidth(), linLayout.getHeight(),
					secindex);
			break;
		case R.id.barOk:
			open();
			break;
		default:
			break;
		}
	}

	private void open() {
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setContentText("手机端暂时不支持服务发布\n请登录示例平台网 www.platform.example\n注册服务者发布服务")
				.setCancelText("取消")
				.setConfirmText("确定")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						toUrl();
					}
				}).show();
	}

	/**
	 * Opens the platform website in whichever app handles ACTION_VIEW.
	 */
	private void toUrl() {
		String url = "http://www.platform.example";
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/** 显示popupwindow */
	private void showSectionPop(int width, int height, int secindex) {

		// A new layout and PopupWindow are built on each open, so no state carries over from an
		// earlier popup.
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popup_category, null);
		section_list = (ListView) layout.findViewById(R.id.section_list);
		section_grid = (GridView) layout.findViewById(R.id.section_grid);
		section_list.setOnItemClickListener(this);
		section_grid.setOnItemClickListener(this);

		// District items are shown in a grid and the other three sections in a list; the adapter
		// receives the saved selection so it can mark it.
		if (secindex == 0) {
			section_grid.setVisibility(View.VISIBLE);
			section_list.setVisibility(View.GONE);
			secAdapter = new SectionAdapter(this, districtItems, selectPos[secindex],
					secindex);
			section_grid.setAdapter(secAdapter);
		} else {
			section_grid.setVisibility(View.GONE);
			section_list.setVisibility(View.VISIBLE);
			if (secindex == 1) {
				secAdapter = new SectionAdapter(this, priceItems,
						selectPos[secindex], secindex);
			} else if (secindex == 2) {
				secAdapter = new SectionAdapter(this, authItems,
						selectPos[secindex], secindex);
			} else if (secindex == 3) {
				secAdapter = new SectionAdapter(this, objectItems,
						selectPos[secindex], secindex);
			}
			section_list.setAdapter(secAdapter);
		}

		mPopWin = new PopupWindow(layout, width, LayoutParams.WRAP_CONTENT,
				true);
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// 5 matches no case in selectSecCheck, so closing the popup returns all four
				// labels to normal.
				selectSecCheck(5);
			}
		});
		// A background is set so that a touch outside the window can dismiss it.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		// Anchored under the district label whichever section opened it.
		mPopWin.showAsDropDown(mTvDistrict, 0, 0);
		mPopWin.update();
	}

	protected void selectSecCheck(int index) {
		mTvDistrict.setTextColor(0xFF696969);
		mTvPrice.setTextColor(0xFF696969);
		mTvAuth.setTextColor(0xFF696969);
		mTvObject.setTextColor(0xFF696969);
		mIvDistrict.setImageResource(R.drawable.section_bg_normal);
		mIvPrice.setImageResource(R.drawable.section_bg_normal);
		mIvAuth.setImageResource(R.drawable.section_bg_normal);
		mIvObject.setImageResource(R.drawable.section_bg_normal);

		// Any index outside 0-3 leaves all four labels unhighlighted.
		switch (index) {
		case 0:
			mTvDistrict.setTextColor(getResources().getColor(
					R.color.common_top_bar_blue));
			mIvDistrict.setImageResource(R.drawable.section_bg_selected);
			break;
		case 1:
			mTvPrice.setTextColor(getResources().getColor(
					R.color.common_top_bar_blue));
			mIvPrice.setImageResource(R.drawable.section_bg_selected);
			break;
		case 2:
			mTvAuth.setTextColor(getResources().getColor(
					R.color.common_top_bar_blue));
			mIvAuth.setImageResource(R.drawable.section_bg_selected);
			break;
		case 3:
			mTvObject.setTextColor(getResources().getColor(
					R.color.common_top_bar_blue));
			mIvObject.setImageResource(R.drawable.section_bg_selected);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The result list and the popup's list and grid share this listener; the parent id tells
		// them apart.
		if (R.id.content_view == parent.getId()) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> filter = (HashMap<String, Object>) listView
					.getItemAtPosition(position);
			Bundle bundle = new Bundle();
			// The whole row map goes to the detail screen under the key "filter".
			bundle.putSerializable("filter", filter);
			startActivity(JizhangDetailActivity.class, bundle);
		} else {
			// Saved before the adapter is rebuilt, so the next popup for this section marks the
			// new choice.
			selectPos[secindex] = position;
			secAdapter.notifyDataSetChanged();
			switch (secindex) {
			case 0:
				secAdapter = new SectionAdapter(this, districtItems, position,
						secindex);
				section_grid.setAdapter(secAdapter);
				// Position 0 puts back the section's default label instead of showing "默认".
				if (position == 0) {
					mTvDistrict.setText(R.string.district);
				} else {
					mTvDistrict.setText(districtItems.get(position));
				}
				SearchBySec();
				break;
			case 1:
				secAdapter = new SectionAdapter(this, priceItems, position,
						secindex);
				section_grid.setAdapter(secAdapter);
				if (position == 0) {
					mTvPrice.setText(R.string.price);
				} else {
					mTvPrice.setText(priceItems.get(position));
				}
				SearchBySec();
				break;
			case 2:
				secAdapter = new SectionAdapter(this, authItems, position,
						secindex);
				section_grid.setAdapter(secAdapter);
				if (position == 0) {
					mTvAuth.setText(R.string.auth);
				} else {
					mTvAuth.setText(authItems.get(position));
				}
				SearchBySec();
				break;
			case 3:
				secAdapter = new SectionAdapter(this, objectItems, position,
						secindex);
				section_list.setAdapter(secAdapter);
				if (position == 0) {
					mTvObject.setText(R.string.object);
				} else {
					mTvObject.setText(objectItems.get(position));
				}
				SearchBySec();
				break;
			}
			// Dismissing fires the onDismiss listener, which clears the label highlight.
			mPopWin.dismiss();
		}
	}

	/**
	 * Sends a value for every section, not only the one just changed. Default codes are district
	 * "全国", price "5", auth 3 and object 3.
	 */
	private void SearchBySec() {
		if (NetUtils.isConnected(this)) { // 网络可用
			// Once a filter is used, refresh and load-more also go to this criteria URL, because
			// urlString is never set back.
			urlString = "http://203.0.113.10/platform_app/jizhang/getCriteriaData.shtml";

			if (selectPos[0] != 0) {
				params.put("district", districtItems.get(selectPos[0]));
			} else {
				params.put("district", "全国");
			}
			if (selectPos[1] != 0) {
				String para = priceItems.get(selectPos[1]);
				// For example, choosing "300-600" sends price=2. A label that matches no branch
				// puts nothing, so the key keeps whatever value an earlier search left in params.
				if (para.equals("300以下")) {
					params.put("price", 1);
				} else if (para.equals("300-600")) {
					params.put("price", 2);
				} else if (para.equals("600-1000")) {
					params.put("price", 3);
				} else if (para.equals("1000以上")) {
					params.put("price", 4);
				}
			} else {
				params.put("price", "5");
			}
			if (selectPos[2] != 0) {
				String para = authItems.get(selectPos[2]);
				if (para.equals("普通")) {
					params.put("auth", 0);
				} else if (para.equals("证件")) {
					params.put("auth", 1);
				} else if (para.equals("高级")) {
					params.put("auth", 2);
				}
			} else {
				params.put("auth", 3);
			}
			if (selectPos[3] != 0) {
				String para = objectItems.get(selectPos[3]);
				if (para.equals("代理记账")) {
					params.put("object", 1);
				} else if (para.equals("兼职会计")) {
					params.put("object", 2);
				}
			} else {
				params.put("object", 3);
			}
			// A new filter starts again at page 1 and empties the list, so its results replace the
			// old rows rather than being appended to them.
			page = 1;
			if (mList != null) {
				mList.clear();
			}
			getDataByUrl();
		} else {
			// Offline, the caller has already updated selectPos and the label, but the list is not
			// reloaded.
			showCustomToast("网络不给力, 请检查您的网络！");
		}
	}

	private void getDataByUrl() {
		// Overwrites the page key, so the filter keys stay and only the page changes between
		// calls.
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
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
				showCustomToast("加载失败");
				loadFailed();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Text-body failures go to the JSON handler with a null body, so both paths share
				// the dismiss, the toast and loadFailed.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					dismissLoadingDialog();
					// A success callback with any other status only dismisses the dialog.
					if (statusCode == 200) {
						if (response.getBoolean("success")) {
							String retString = response.getString("msg");
							// "msg" holds a JSON string; getData appends its rows to mList and
							// setData redraws the list.
							getData(retString);
							setData();

							// The cache is replaced after each successful page, so after loading
							// page 2 it holds only page 2's rows.
							String jsonPath = Constant.CACHE_PATH + "/jizhang";
							if (FileUtils.isFileExist(jsonPath)) {
								FileUtils.deleteFile(jsonPath);
							}
							// Stored encrypted; getCache decrypts it with the same key argument.
							retString = AESUtils.encrypt("CACHE_KEY_PLACEHOLDER", retString);
							FileUtils.writeFile(jsonPath, retString, true);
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
	 * A further page that fails keeps the rows shown and steps the page back, so the next pull asks
	 * for it again. A first page (the list was emptied) shows the cache instead.
	 */
	private void loadFailed() {
		if (page > 1) {
			page--;
		} else {
			getCache();
		}
	}

	private void getCache() {
		try {
			String jsonPath = Constant.CACHE_PATH + "jizhang";
			// With no file, nothing happens and the list stays as it is.
			if (FileUtils.isFileExist(jsonPath)) {
				String retString = FileUtils.readFile(jsonPath).toString();
				retString = AESUtils.decrypt("CACHE_KEY_PLACEHOLDER", retString);
				getData(retString);
				setData();
			}
		} catch (Exception e) {
			// Read, decrypt and parse errors are only printed; the list is left unchanged.
			e.printStackTrace();
		}
	}

	private void setData() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Appends to mList, never replaces it, so callers must clear mList first when a fresh list is
	 * wanted.
	 */
	private void getData(String retString) {
		try {
			JSONObject object = new JSONObject(retString);
			JSONArray arr = object.getJSONArray("rows");
			// totalPage is read before the rows, so it is updated even if a later row fails.
			totalPage = object.getInt("totalPage");
			// A row missing any key throws; rows already added from this array stay, and the rest
			// are dropped.
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json = arr.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", json.getString("id"));
				map.put("userid", json.getString("userid"));
				map.put("nickname", json.getString("nickname"));
				map.put("sex", json.getString("sex"));
				map.put("authtype", json.getString("authtype"));
				// Province "A", city "A", town "T" gives "AT"; with city "B" it gives "ABT".
				if (json.getString("province").equals(json.getString("city"))) {
					map.put("province",
							json.getString("province") + json.getString("town"));
				} else {
					map.put("province", json.getString("province")
							+ json.getString("city") + json.getString("town"));
				}
				map.put("exper", json.getString("exper"));

				map.put("FType", json.getString("FType"));

				map.put("DXLowprice", json.getString("DXLowprice"));
				map.put("JXLowprice", json.getString("JXLowprice"));

				map.put("servernum", json.getString("servernum"));
				map.put("fans", json.getString("fans"));
				map.put("goodnum", json.getString("goodnum"));
				map.put("readnum", json.getString("readnum"));
				map.put("userpic", json.getString("userpic"));
				map.put("credit", json.getString("credit"));

				mList.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class PullRefreshListener implements
			PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新操作
			if (NetUtils.isConnected(JizhangActivity.this)) {
				// A Handler on the calling thread's looper runs the reload after 100 ms.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						page = 1;
						if (mList != null) {
							mList.clear();
						}
						getDataByUrl();
						// Marked finished as soon as the request has started, not when its
						// response comes back.
						pullToRefreshLayout
								.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 100);
			} else {
				showCustomToast("网络不给力, 请检查您的网络！");
				pullToRefreshLayout.refreshFinish(5);
			}
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			if (NetUtils.isConnected(JizhangActivity.this)) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// With totalPage 3, page 3 gives the toast and no request, while page 2
						// asks for page 3.
						if (totalPage == null || page >= totalPage) {
							showCustomToast("目前没有新数据");
						} else {
							// page goes up before the request; if it fails, loadFailed steps it
							// back.
							page++;
							getDataByUrl();
						}
						pullToRefreshLayout
								.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 100);
			} else {
				showCustomToast("网络不给力, 请检查您的网络！");
				pullToRefreshLayout.loadmoreFinish(5);
			}
		}
	}
}
