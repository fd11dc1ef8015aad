/*
 * Shows a paged list of records fetched by HTTP POST and lets the user narrow it with four
 * drop-down filters. onCreateView inflates the layout, then initViews, initEvents and init run in
 * that order; init fills the filter option lists and either requests page 1 or falls back to an
 * encrypted on-disk cache. Picking a filter stores its index in selectPos, rebuilds the shared
 * params and restarts at page 1. Pull-down refresh and pull-up load-more reuse the same urlString
 * and params, so paging follows the last query. Each successful response appends rows to mList,
 * which the list adapter shares, and overwrites the cache file.
 */
package com.lb.cycs360.auto.app.ui.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseFragment;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.SearchZhaomuActivity;
import com.lb.cycs360.auto.app.ui.adapter.SectionAdapter;
import com.lb.cycs360.auto.app.ui.adapter.ZhaomuAdapter;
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

public class FragmentZhaomu extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button mSearch;
	/**
	 * Must be set before initViews runs, because most widgets are looked up inside this inflated
	 * root.
	 */
	private View view;// 缓存Fragment view

	private ListView listView;
	private ZhaomuAdapter adapter;

	private LinearLayout linLayout;
	private LinearLayout layout;
	private TextView mBarName, mTvOrientation, mTvObject, mTvDistrict, mTvStatus;
	/**
	 * Each label pairs with the arrow icon beside it; selectSecCheck recolours both together.
	 */
	private ImageView mIvOrientation, mIvObject, mIvDistrict, mIvStatus;
	private PullToRefreshLayout refreshLayout;
	private SectionAdapter secAdapter;

	private PopupWindow mPopWin;
	private GridView section_grid;
	private ListView section_list;

	/**
	 * Index 0 of each list is always the default entry added in init, so resource array entry n
	 * sits at position n+1 and a selected position of 0 means no filter.
	 */
	private ArrayList<String> orientationItems = new ArrayList<String>();
	private ArrayList<String> objectItems = new ArrayList<String>();
	private ArrayList<String> districtItems = new ArrayList<String>();
	private ArrayList<String> statusItems = new ArrayList<String>();

	/**
	 * Selected position per filter, indexed by secindex 0 to 3; all start at 0, the default entry.
	 */
	private int[] selectPos = new int[4];
	/**
	 * Records which filter popup is open, so onItemClick knows which option list a clicked
	 * position belongs to.
	 */
	private int secindex = 0;
	private Integer page = 1; // 当前页
	/**
	 * Stays null until the first successful parse; onLoadMore treats null as having no further
	 * pages.
	 */
	private Integer totalPage; // 总页数
	/**
	 * Created once in init and handed to ZhaomuAdapter; afterwards it is only cleared and refilled
	 * in place, so the adapter sees every change once setData notifies it.
	 */
	List<HashMap<String, Object>> mList = null;
	private String urlString = "http://203.0.113.10/platform_app/zhaomu/getData.shtml";
	/**
	 * Kept across requests: searchBySec overwrites the four filter keys and getDataByUrl
	 * overwrites page, so refresh and load-more repeat the last chosen filters.
	 */
	private RequestParams params = new RequestParams();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_zhaomu, container, false);
		// Order matters: listeners need the widgets found by initViews, and init writes to
		// mBarName and listView.
		initViews();
		initEvents();
		init();
		return view;
	}

	@Override
	public void onClick(View v) {
		// Each filter tab records its index, highlights itself, then opens a popup as wide as the
		// filter bar.
		switch (v.getId()) {
		case R.id.tv_orientation:
			secindex = 0;
			selectSecCheck(secindex);
			showSectionPop(linLayout.getWidth(), linLayout.getHeight(), secindex);
			break;

		case R.id.tv_object:
			secindex = 1;
			selectSecCheck(secindex);
			showSectionPop(linLayout.getWidth(), linLayout.getHeight(), secindex);
			break;

		case R.id.tv_district:
			secindex = 2;
			selectSecCheck(secindex);
			showSectionPop(linLayout.getWidth(), linLayout.getHeight(), secindex);
			break;

		case R.id.tv_status:
			secindex = 3;
			selectSecCheck(secindex);
			showSectionPop(linLayout.getWidth(), linLayout.getHeight(), secindex);
			break;
		case R.id.btnSearch:
			startActivity(SearchZhaomuActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * The popup and its adapter are rebuilt on every open; the parameter shadows the field of the
	 * same name. Status (3) uses the vertical list, the other three use the grid.
	 */
	private void showSectionPop(int width, int height, int secindex) {
		layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.popup_category, null);
		section_list = (ListView) layout.findViewById(R.id.section_list);
		section_grid = (GridView) layout.findViewById(R.id.section_grid);
		section_list.setOnItemClickListener(this);
		section_grid.setOnItemClickListener(this);
		if(secindex == 3){
			section_grid.setVisibility(View.GONE);
			section_list.setVisibility(View.VISIBLE);
			secAdapter = new SectionAdapter(getActivity(), statusItems, selectPos[secindex], secindex);
			section_list.setAdapter(secAdapter);
		}else{
			section_grid.setVisibility(View.VISIBLE);
			section_list.setVisibility(View.GONE);
			// The adapter gets the stored position for this filter so the current choice is shown
			// as selected.
			if(secindex == 0)
				secAdapter = new SectionAdapter(getActivity(), orientationItems, selectPos[secindex], secindex);
			else if(secindex ==1)
				secAdapter = new SectionAdapter(getActivity(), objectItems, selectPos[secindex], secindex);
			else if (secindex == 2) 
				secAdapter = new SectionAdapter(getActivity(), districtItems, selectPos[secindex], secindex);
			section_grid.setAdapter(secAdapter);
		}
		// Focusable, so it takes key and touch input while open.
		mPopWin = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 5 matches no case in selectSecCheck, so closing the popup returns every tab to
				// its normal look.
				selectSecCheck(5);
			}
		});
		// A non-null background is what lets a touch outside close the popup.
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		// Always anchored below the first tab, whichever tab opened it.
		mPopWin.showAsDropDown(mTvOrientation, 0, 0);
		mPopWin.update();
	}

	/**
	 * Resets all four tabs to grey text and the normal icon, then highlights only the one at
	 * index; any value outside 0 to 3 just clears them.
	 */
	protected void selectSecCheck(int index) {
		mTvOrientation.setTextColor(0xFF696969);
		mTvObject.setTextColor(0xFF696969);
		mTvDistrict.setTextColor(0xFF696969);
		mTvStatus.setTextColor(0xFF696969);
		mIvOrientation.setImageResource(R.drawable.section_bg_normal);
		mIvObject.setImageResource(R.drawable.section_bg_normal);
		mIvDistrict.setImageResource(R.drawable.section_bg_normal);
		mIvStatus.setImageResource(R.drawable.section_bg_normal);
		switch (index) {
		case 0:
			mTvOrientation.setTextColor(getResources().getColor(R.color.common_top_bar_blue));
			mIvOrientation.setImageResource(R.drawable.section_bg_selected);
			break;
		case 1:
			mTvObject.setTextColor(getResources().getColor(R.color.common_top_bar_blue));
			mIvObject.setImageResource(R.drawable.section_bg_selected);
			break;
		case 2:
			mTvDistrict.setTextColor(getResources().getColor(R.color.common_top_bar_blue));
			mIvDistrict.setImageResource(R.drawable.section_bg_selected);
			break;
		case 3:
			mTvStatus.setTextColor(getResources().getColor(R.color.common_top_bar_blue));
			mIvStatus.setImageResource(R.drawable.section_bg_selected);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Stored before searchBySec, which builds the request from selectPos.
		selectPos[secindex] = position;
		secAdapter.notifyDataSetChanged();
		switch (secindex) {
		case 0:
			// The adapter is rebuilt with the new position so the new choice is marked. Position 0
			// restores the tab's default label; otherwise the tab shows the chosen text, e.g.
			// picking position 2 in the district grid sets selectPos[2] = 2 and the tab text to
			// districtItems.get(2).
			secAdapter = new SectionAdapter(getActivity(), orientationItems, position, secindex);
			section_grid.setAdapter(secAdapter);
			if (position == 0) {
				mTvOrientation.setText(R.string.orientation);
			} else {
				mTvOrientation.setText(orientationItems.get(position));
			}
			searchBySec();
			break;
		case 1:
			secAdapter = new SectionAdapter(getActivity(), objectItems, position, secindex);
			section_grid.setAdapter(secAdapter);
			if (position == 0) {
				mTvObject.setText(R.string.speciality);
			} else {
				mTvObject.setText(objectItems.get(position));
			}
			searchBySec();
			break;
		case 2:
			secAdapter = new SectionAdapter(getActivity(), districtItems, position, secindex);
			section_grid.setAdapter(secAdapter);
			if (position == 0) {
				mTvDistrict.setText(R.string.district);
			} else {
				mTvDistrict.setText(districtItems.get(position));
			}
			searchBySec();
			break;
		case 3:
			secAdapter = new SectionAdapter(getActivity(), statusItems, position, secindex);
			section_list.setAdapter(secAdapter);
			if (position == 0) {
				mTvStatus.setText(R.string.status);
			} else {
				mTvStatus.setText(statusItems.get(position));
			}
			searchBySec();
			break;
		default:
			break;
		}
		// Dismissing fires the listener set in showSectionPop, which clears the tab highlight.
		mPopWin.dismiss();
	}

	@Override
	protected void initViews() {
		// The title and search button are found in the host activity, not in this fragment's view.
		mBarName = (TextView) getActivity().findViewById(R.id.barName);
		mSearch = (Button) getActivity().findViewById(R.id.btnSearch);
		linLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
		mTvOrientation = (TextView) view.findViewById(R.id.tv_orientation);
		mTvObject = (TextView) view.findViewById(R.id.tv_object);
		mTvDistrict = (TextView) view.findViewById(R.id.tv_district);
		mTvStatus = (TextView) view.findViewById(R.id.tv_status);
		mIvOrientation = (ImageView) view.findViewById(R.id.iv_orientation);
		mIvObject = (ImageView) view.findViewById(R.id.iv_object);
		mIvDistrict = (ImageView) view.findViewById(R.id.iv_district);
		mIvStatus = (ImageView) view.findViewById(R.id.iv_status);
		refreshLayout = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		listView = (ListView) view.findViewById(R.id.content_view);
	}

	@Override
	protected void initEvents() {
		mSearch.setOnClickListener(this);
		mTvOrientation.setOnClickListener(this);
		mTvObject.setOnClickListener(this);
		mTvDistrict.setOnClickListener(this);
		mTvStatus.setOnClickListener(this);
		refreshLayout.setOnRefreshListener(new PullRefreshListener());
	}

	@Override
	protected void init() {
		mBarName.setText(R.string.frame_title_zhaomu);
		mSearch.setVisibility(View.VISIBLE);
		// Clearing first keeps a repeated init from duplicating entries; each list gets the
		// default entry at index 0, then the resource array in order.
		String[] orientation = getResources().getStringArray(R.array.discount_orientation);
		orientationItems.clear();
		orientationItems.add("默认");
		for (int i = 0; i < orientation.length; i++) {
			orientationItems.add(orientation[i]);
		}

		String[] object = getResources().getStringArray(R.array.discount_object);
		objectItems.clear();
		objectItems.add("默认");
		for (int i = 0; i < object.length; i++) {
			objectItems.add(object[i]);
		}

		String[] district = getResources().getStringArray(R.array.discount_district);
		districtItems.clear();
		districtItems.add("默认");
		for (int i = 0; i < district.length; i++) {
			districtItems.add(district[i]);
		}
		
		String[] status = getResources().getStringArray(R.array.discount_status);
		statusItems.clear();
		statusItems.add("默认");
		for (int i = 0; i < status.length; i++) {
			statusItems.add(status[i]);
		}
		
		// The list must exist before either branch runs, because both add rows to it.
		mList = new ArrayList<HashMap<String, Object>>();
		if (NetUtils.isConnected(getActivity())) {
			// Starts from the unfiltered endpoint with fresh params at page 1, dropping any
			// earlier filter keys.
			urlString = "http://203.0.113.10/platform_app/zhaomu/getData.shtml";
			page = 1;
			params = new RequestParams();
			getDataByUrl();
		} else {
			getCache();
		}
		adapter = new ZhaomuAdapter(getActivity(), mList);
		listView.setAdapter(adapter);

	}
	
	/**
	 * 根据选择条件进行搜索
	 */
	private void searchBySec() {
		// Switches to the criteria endpoint; a filter left at index 0 sends a catch-all value
		// instead of a list entry. Example: selectPos {0, 3, 0, 1} sends the catch-all direction,
		// objectItems.get(3), the catch-all address and statusItems.get(1).
		if (NetUtils.isConnected(getActivity())) {
			urlString = "http://203.0.113.10/platform_app/zhaomu/getCriteriaData.shtml";
			if (selectPos[0] != 0) {
				params.put("direction", orientationItems.get(selectPos[0]));
			}else {
				params.put("direction", "全部");
			}
			if (selectPos[1] != 0) {
				params.put("zpObject", objectItems.get(selectPos[1]));
			}else {
				params.put("zpObject", "全部");
			}
			if (selectPos[2] != 0) {
				params.put("address", districtItems.get(selectPos[2]));
			}else {
				params.put("address", "全国");
			}
			if (selectPos[3] != 0) {
				params.put("proState", statusItems.get(selectPos[3]));
			}else {
				params.put("proState", "全部");
			}
			// Old rows are cleared and the view refreshed before the request, so results are
			// appended to an empty list.
			page = 1;
			if (mList != null)
				mList.clear();
			setData();
			getDataByUrl();
		} else {
			// Offline, the tab label and selectPos have already changed but the list keeps its
			// previous rows.
			showCustomToast("网络不给力, 请检查您的网络！");
		}
	}

	private void getDataByUrl() {
		try {
			// Replaces any earlier page value, since params is reused between requests.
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
					// A failure with a non-JSON body is routed to the JSON overload, so both paths
					// dismiss the dialog and call loadFailed; the cast selects that overload.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						FragmentZhaomu.this.dismissLoadingDialog();
						// Any other status code only dismisses the dialog.
						if (statusCode == 200) {
							// The body must hold a boolean success and a string msg; msg is itself
							// JSON text that getData parses.
							if (response.getBoolean("success")) {
								String retString = response.getString("msg");
								getData(retString);
								setData();
								// The old file is deleted before writing, so the cache holds only
								// the latest response, i.e. only the last page received.
								String jsonPath = Constant.CACHE_PATH +"/zhaomu";
								if(FileUtils.isFileExist(jsonPath)){
									FileUtils.deleteFile(jsonPath);
								}
								// Written encrypted; getCache decrypts with the same key string
								// before parsing.
								retString = AESUtils.encrypt("AES_KEY_PLACEHOLDER",retString);
								FileUtils.writeFile(jsonPath,retString,true);
							} else {
								showCustomToast("数据加载失败");
								loadFailed();
							}
						}
					} catch (Exception e) {
						// getData catches its own exceptions, so a malformed row ends parsing with
						// the earlier rows kept and the success path still continues.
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

	/**
	 * Expects an object with a rows array and an integer totalPage, and appends one map per row to
	 * mList without clearing it, which is how load-more adds to earlier pages.
	 */
	public void getData(String retString) {
		try {
			JSONObject object = new JSONObject(retString);
			JSONArray arr;
			arr = object.getJSONArray("rows");
			// Read before the loop, so an empty rows array still updates the page count.
			totalPage = object.getInt("totalPage");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json = arr.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", json.getString("id"));
				map.put("project", json.getString("project"));
				map.put("zpnum", json.getInt("zpnum"));
				map.put("zptreat", json.getString("zptreat"));
				map.put("userpic", json.getString("userpic"));
				map.put("ZState", json.getInt("ZState"));
				map.put("readnum", json.getInt("readnum"));
				map.put("proinfo", json.getString("proinfo"));
				// When province equals city, city is left out: province A, city A, town B gives
				// AB; otherwise all three are joined, e.g. A, C, B gives ACB.
				if (json.getString("province").equals(json.getString("city"))) {
					map.put("province", json.getString("province") + json.getString("town"));
				} else {
					map.put("province",
							json.getString("province") + json.getString("city") + json.getString("town"));
				}
				map.put("getnum", json.getInt("getnum"));
				map.put("prostate", json.getString("prostate"));
				map.put("goodnum", json.getInt("goodnum"));
				// Stored as the JSONArray itself for the adapter to read.
				map.put("dynamic", json.getJSONArray("dynamic"));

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
		// Only a first-page failure reads the cache; getCache clears mList itself before
		// refilling.
		if (page > 1) {
			page--;
		} else {
			getCache();
		}
	}

	/**
	 * Reads the cache file, decrypts it, clears mList and parses it as a fresh first page; if the
	 * file is missing nothing changes, and any failure is only printed.
	 */
	private void getCache(){
		try {
			String jsonPath = Constant.CACHE_PATH +"zhaomu";
			if(FileUtils.isFileExist(jsonPath)){
				StringBuilder jsonBuffer = FileUtils.readFile(jsonPath);
				String retString = jsonBuffer.toString();
				retString = AESUtils.decrypt("AES_KEY_PLACEHOLDER", retString);
				mList.clear();
				getData(retString);
				setData();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void setData() {
		// Must follow every change to mList, because the adapter holds the same list object.
		adapter.notifyDataSetChanged();
	}

	public class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			if (NetUtils.isConnected(getActivity())) {
				// 下拉刷新操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 千万别忘了告诉控件刷新完毕了哦！
						page = 1;
						if (mList != null)
							mList.clear();
						setData();
						getDataByUrl();
						// Reported finished right after the request starts, not when it returns;
						// the request's loading dialog covers the wait.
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
				// 加载更多操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Stops at the last page: with totalPage 3, page 3 only shows a toast,
						// while page 2 moves to 3 and requests it; if that request fails,
						// loadFailed steps page back to 2.
						if (totalPage == null || page >= totalPage) {
							showCustomToast("目前没有新数据");
						} else {
							page = page + 1;
							getDataByUrl();
						}
						// Like refresh, finish is reported as soon as the request is sent.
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
