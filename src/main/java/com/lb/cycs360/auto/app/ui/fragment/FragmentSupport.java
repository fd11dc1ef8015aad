/*
 * Shows a paged list of support entries that can be narrowed by three categories: orientation,
 * object and district. Tapping a category tab opens a popup grid, and the choice rebuilds the
 * request parameters and reloads from page 1. Each request goes through getDataByUrl. Its callback
 * passes the server's msg to getData, which appends rows to mList, and then calls setData to
 * refresh the adapter. An encrypted copy of the payload is written to a cache file. getCache reads
 * that file back when the device is offline or when a first-page load fails. page, params,
 * urlString, mList, selectPos and secindex are shared by every path, and pull-to-refresh and
 * load-more drive paging through them.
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
import com.lb.cycs360.auto.app.ui.activity.SearchSupportActivity;
import com.lb.cycs360.auto.app.ui.activity.SupportDetailActivity;
import com.lb.cycs360.auto.app.ui.adapter.SectionAdapter;
import com.lb.cycs360.auto.app.ui.adapter.SupportAdapter;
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

public class FragmentSupport extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout linLayout;			// 类型分类 父
	private TextView mBarName;
	private Button mSearch;
	private PopupWindow mPopWin;	
	private LinearLayout layout;	
	private ListView section_list;
	private GridView section_grid;	
	private ListView listView;
	private PullToRefreshLayout refreshLayout;
	private TextView mTvOrientation; // 详细类型
	private TextView mTvObject; // 详细类型
	private TextView mTvDistrict; // 详细类型	
	private ImageView mIvOrientation; // 详细类型
	private ImageView mIvObject; // 详细类型
	private ImageView mIvDistrict; // 详细类型	
	private SupportAdapter adapter;
	private SectionAdapter secAdapter;
	private View mView;
	private ArrayList<String> orientationItems = new ArrayList<String>();
	private ArrayList<String> objectItems = new ArrayList<String>();
	private ArrayList<String> districtItems = new ArrayList<String>();
	/**
	 * Chosen position per category, indexed by secindex 0 to 2; 0 is the default entry added in
	 * init, which SearchBySec sends as the all-values filter.
	 */
	private int selectPos[] = new int[3];
	/**
	 * Category whose popup is open; onItemClick reads it to decide which list a popup click
	 * belongs to, so it is set before showSectionPop is called.
	 */
	private int secindex = 0;
	/**
	 * One-based page sent with each request; loadFailed steps it back and load-more steps it
	 * forward.
	 */
	private Integer page=1;
	/**
	 * Page count from the last parsed response; it stays null until a parse succeeds, and
	 * onLoadMore treats null as no further pages.
	 */
	private Integer totalPage;
	
	/**
	 * Reused across requests: SearchBySec adds filter keys and getDataByUrl overwrites page, so
	 * the filters stay on later load-more requests until init replaces the object.
	 */
	private RequestParams params = new RequestParams();	
	/**
	 * Shared with the adapter; getData only appends, so callers clear it before reloading page 1.
	 */
	List<HashMap<String, Object>> mList = null;
	/**
	 * Switched between the plain list endpoint and the criteria endpoint; load-more and refresh
	 * post to whichever was set last.
	 */
	private String urlString = "http://203.0.113.12/platform_app/support/getData.shtml";		// 读取数据地址
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the fragment framework attaches the returned
		// view itself.
		mView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.fragment_support, container,
				false);
		
		// initViews must run first, since initEvents and init use the views it looks up.
		initViews();
		initEvents();
		init();
		
		return mView;
	}
		
	/**
	 * 初始化控件
	 */
	@Override
	protected void initViews() {		
		// The title text and search button come from the host activity's layout, not from mView,
		// so this fragment reuses that activity's bar.
		mBarName = (TextView)getActivity().findViewById(R.id.barName);		
		mSearch = (Button)getActivity().findViewById(R.id.btnSearch);		
		linLayout = (LinearLayout) mView.findViewById(R.id.ll_layout);
		mTvOrientation = (TextView) mView.findViewById(R.id.tv_orientation);
		mTvObject = (TextView) mView.findViewById(R.id.tv_object);
		mTvDistrict = (TextView) mView.findViewById(R.id.tv_district);
		
		mIvOrientation = (ImageView) mView.findViewById(R.id.iv_orientation);
		mIvObject = (ImageView) mView.findViewById(R.id.iv_object);
		mIvDistrict = (ImageView) mView.findViewById(R.id.iv_district);		

		refreshLayout = (PullToRefreshLayout) mView.findViewById(R.id.refresh_view);
		listView = (ListView)mView.findViewById(R.id.content_view);
	}

	/**
	 * 初始化监听器
	 */
	@Override
	protected void initEvents() {		
		mSearch.setOnClickListener(this);		
		mTvOrientation.setOnClickListener(this);
		mTvObject.setOnClickListener(this);
		mTvDistrict.setOnClickListener(this);		
		refreshLayout.setOnRefreshListener(new PullRefreshListener());		
		
		listView.setOnItemClickListener(this);
	}

	/**
	 * 初始化相关数据
	 */
	@Override
	protected void init() {		
		//初始化标题栏
		mBarName.setText(R.string.frame_title_support);		
		mSearch.setVisibility(View.VISIBLE);
		
		//初始化三个分类		
		String[] orientation = getResources().getStringArray(R.array.discount_orientation);
		// Every category list starts with a default entry, so resource item k sits at position
		// k+1; for example, the first orientation string is at position 1.
		orientationItems.add("默认");
		for (int i = 0; i < orientation.length; i++) {
			orientationItems.add(orientation[i]);
		}
	
		String[] object = getResources().getStringArray(R.array.discount_object);
		objectItems.add("默认");
		for (int i = 0; i < object.length; i++) {
			objectItems.add(object[i]);
		}

		String[] district = getResources().getStringArray(R.array.discount_district);		
		districtItems.add("默认");
		for (int i = 0; i < district.length; i++) {
			districtItems.add(district[i]);
		}
		
		// Created before any load so that getData and the adapter share the same list.
		mList = new ArrayList<HashMap<String, Object>>();
		
		//初始化listView
		if (NetUtils.isConnected(getActivity())) {
			urlString = "http://203.0.113.12/platform_app/support/getData.shtml";
			page = 1;			
			params = new RequestParams();
			
			getDataByUrl();
			
		} else {
			getCache();
		}		
		// The adapter wraps mList, and the asynchronous success callback later calls setData to
		// show the appended rows.
		adapter = new SupportAdapter(getActivity(), mList);
		listView.setAdapter(adapter);
		
	}
		

	/**
	 * 点击事件监听器
	 */
	@Override
	public void onClick(View v) {
		// Each category tab records its index, highlights itself and opens the popup at the width
		// of the category bar.
		switch (v.getId()) {
		case R.id.btnSearch: // 搜索模式
			startActivity(SearchSupportActivity.class);
			break;
		case R.id.tv_orientation: // 方向
			secindex = 0;
			selectSecCheck(secindex);
			showSectionPop(linLayout.getWidth(), linLayout.getHeight(), secindex);

			break;
		case R.id.tv_object: // 专长
			secindex = 1;
			selectSecCheck(secindex);
			showSectionPop(linLayout.getWidth(), linLayout.getHeight(), secindex);

			break;
			
		case R.id.tv_district: // 地区
			secindex = 2;
			selectSecCheck(secindex);
			showSectionPop(linLayout.getWidth(), linLayout.getHeight(), secindex);

			break;
		default:
			break;
		}		
	}

	
	/***
	 * 显示分类弹出框
	 * 
	 * @param width
	 * @param height
	 *            int secindex:分类类型指示
	 */
	private void showSectionPop(int width, int height, int secindex) {		
		// The popup is inflated again on every open; only the grid is shown, and its clicks reach
		// onItemClick's else branch because its id is not content_view.
		layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_category, null);
		section_list = (ListView) layout
				.findViewById(R.id.section_list);
		section_grid = (GridView) layout
				.findViewById(R.id.section_grid);

		section_list.setOnItemClickListener(this);
		section_grid.setOnItemClickListener(this);
		section_grid.setVisibility(View.VISIBLE);
		section_list.setVisibility(View.GONE);		

		// The adapter receives the saved selection for this category, so the previous choice
		// appears highlighted.
		if (secindex == 0) {
			secAdapter = new SectionAdapter(getActivity(), orientationItems,
					selectPos[secindex], secindex);
		} else if (secindex == 1) {
			secAdapter = new SectionAdapter(getActivity(), objectItems,
					selectPos[secindex], secindex);
		} else if (secindex == 2) {
			secAdapter = new SectionAdapter(getActivity(), districtItems,
					selectPos[secindex], secindex);
		}
		section_grid.setAdapter(secAdapter);

		// The popup is focusable, and setting a background drawable lets a touch outside it
		// dismiss it.
		mPopWin = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// 4 matches no case in selectSecCheck, so dismissing the popup returns all three
				// tabs to their normal look.
				selectSecCheck(4);
			}
		});
		
		mPopWin.setBackgroundDrawable(new BitmapDrawable());
		// The popup always drops below the orientation tab, whichever category opened it.
		mPopWin.showAsDropDown(mTvOrientation, 0, 0);
		mPopWin.update();
	}

	/**
	 * Resets all three tabs to grey text and the normal background, then highlights only index 0,
	 * 1 or 2; any other value leaves all three normal.
	 */
	protected void selectSecCheck(int index) {
		mTvOrientation.setTextColor(0xff696969);
		mTvObject.setTextColor(0xff696969);
		mTvDistrict.setTextColor(0xff696969);

		mIvOrientation.setImageResource(R.drawable.section_bg_normal);
		mIvObject.setImageResource(R.drawable.section_bg_normal);
		mIvDistrict.setImageResource(R.drawable.section_bg_normal);

		switch (index) {
		case 0:
			mTvOrientation.setTextColor(getResources().getColor(
					R.color.common_top_bar_blue));
			mIvOrientation.setImageResource(R.drawable.section_bg_selected);
			break;
		case 1:
			mTvObject.setTextColor(getResources().getColor(
					R.color.common_top_bar_blue));
			mIvObject.setImageResource(R.drawable.section_bg_selected);
			break;
		case 2:
			mTvDistrict.setTextColor(getResources().getColor(
					R.color.common_top_bar_blue));
			mIvDistrict.setImageResource(R.drawable.section_bg_selected);
			break;
		}
	}

	/**
	 * 公共列表数据处理项监听事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Clicks on the main list and on the popup grid share this listener and are told apart by
		// the parent's id.
		if (R.id.content_view == parent.getId()) {			
			
			// 打开支招详情页
			Bundle bundle = new Bundle();			
			@SuppressWarnings("unchecked")
			HashMap<String, Object> filter = (HashMap<String, Object>) listView.getItemAtPosition(position);
			bundle.putSerializable("filter", filter);					
			startActivity(SupportDetailActivity.class, bundle);
			
		} else {
			
			// Stores the new position, rebuilds the grid adapter with it, resets the tab label to
			// its default string when position is 0, and then reloads before dismissing the popup.
			selectPos[secindex] = position;
			secAdapter.notifyDataSetChanged();
			switch (secindex) {
				case 0:				
					secAdapter = new SectionAdapter(getActivity(),
							orientationItems, position, secindex);
					section_grid.setAdapter(secAdapter);
					if (position == 0) {
						mTvOrientation.setText(R.string.orientation);
					} else {
						mTvOrientation.setText(orientationItems.get(position));
					}
					SearchBySec();
					break;
				case 1:
					secAdapter = new SectionAdapter(getActivity(),
							objectItems, position, secindex);
					section_grid.setAdapter(secAdapter);
					if (position == 0) {
						mTvObject.setText(R.string.speciality);
					} else {
						mTvObject.setText(objectItems.get(position));
					}
					SearchBySec();
					break;
				case 2:
					secAdapter = new SectionAdapter(getActivity(),
							districtItems, position, secindex);
					section_grid.setAdapter(secAdapter);
					if (position == 0) {
						mTvDistrict.setText(R.string.district);
					} else {
						mTvDistrict.setText(districtItems.get(position));
					}
					SearchBySec();
					break;
			}
			mPopWin.dismiss();
		}
	}
	
	/**
	 * 用于根据分类查询搜索
	 */
	private void SearchBySec() {
		if (NetUtils.isConnected(getActivity())) {
			urlString = "http://203.0.113.12/platform_app/support/getCriteriaData.shtml";
			// With selectPos {2,0,0}, direction becomes orientationItems.get(2), while speciality
			// and address fall back to the all and nationwide values.
			if (selectPos[0] != 0) {
				params.put("direction", orientationItems.get(selectPos[0]));
				
			}
			else {
				params.put("direction", "全部");
			}
			
			if (selectPos[1] != 0) {
				params.put("speciality", objectItems.get(selectPos[1]));
				
			}
			else {
				params.put("speciality", "全部");
			}
			
			if (selectPos[2] != 0) {
				params.put("address", districtItems.get(selectPos[2]));
				
			}
			else {
				params.put("address", "全国");
			}
			// The page is reset and mList cleared, so the filtered results replace the old rows
			// instead of being appended to them.
			page = 1;
			if(mList!=null){
				mList.clear();
			}		
			getDataByUrl();
			
		} else {
			showCustomToast("网络不给力, 请检查您的网络！");
		}
	}

	
	/**
	 * 通过url获取网络数据
	 */
	private void getDataByUrl() {
		try {
			// The page key is overwritten on every call, while the other keys keep whatever an
			// earlier filter set.
			params.put("page", page);

			HttpUtils.post(urlString, params,new JsonHttpResponseHandler() {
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
					// The plain-text failure is sent to the JSON failure handler, so both kinds of
					// failure dismiss the dialog and call loadFailed.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						dismissLoadingDialog();
						// Only status 200 is processed; any other success code just closes the
						// loading dialog.
						if (statusCode == 200) {
							boolean success = response.getBoolean("success");										
							if (success) {
								// msg holds a JSON string with rows and totalPage, which getData
								// parses.
								String retString = response.getString("msg");
								getData(retString);
								setData();		//更新Listview
								
								//缓存数据
								String jsonPath = Constant.CACHE_PATH + "/support";
								if (FileUtils.isFileExist(jsonPath)) {
									FileUtils.deleteFile(jsonPath);
								}
								// getCache decrypts with the same key literal; the two calls must
								// keep matching keys or the cache cannot be read.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理从服务器获得的数据
	 * 
	 * @param retString
	 */
	public void getData(String retString) {
		try {
			// totalPage is read before the rows; if a row is missing a field, the loop stops and
			// the rows added before it stay in mList.
			JSONObject object=new JSONObject(retString);
			JSONArray arr = object.getJSONArray("rows");
			totalPage = object.getInt("totalPage");			
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json = arr.getJSONObject(i);

				HashMap<String, Object> map = new HashMap<String, Object>();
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
				// demand is stored as the raw JSON value, so its type depends on the response.
				map.put("demand", json.get("demand"));			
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
		if (page > 1) {
			page--;
		} else {
			getCache();
		}
	}

	/**
	 * 读取缓存数据
	 */
	private void getCache() {
		try {
			
			String jsonPath = Constant.CACHE_PATH + "/support";
			if (FileUtils.isFileExist(jsonPath)) {
				// Any read, decrypt or parse exception is caught and logged, and the list is left
				// unchanged.
				String ret = FileUtils.readFile(jsonPath).toString();
				ret = AESUtils.decrypt("CACHE_KEY_PLACEHOLDER", ret);
				getData(ret);
				setData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 给列表数据更新
	 */
	public void setData() {
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 重写下拉刷新和滚动刷新的监听方法
	 */
	public class PullRefreshListener implements PullToRefreshLayout.OnRefreshListener {
		/*
		 * 下拉刷新，重新请求第一页数据，完成时调用refreshFinish方法
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			// 下拉刷新
			if (NetUtils.isConnected(getActivity())) {
				// The Handler belongs to the calling thread and runs after 100 ms; refreshFinish
				// reports success as soon as the request is sent, not when the response arrives.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						page = 1;
						if (mList != null) {
							mList.clear();
						}
						getDataByUrl();
						// 通知控件刷新完毕
						pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
				}.sendEmptyMessageDelayed(0, 100);
			} else {
				showCustomToast("网络不给力, 请检查您的网络！");
				pullToRefreshLayout.refreshFinish(5);
			}
		}
		/*
		 * 加载更多，请求下一页数据
		 */
		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			if (NetUtils.isConnected(getActivity())) {
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// With totalPage 3, page 3 only shows the toast; page 2 becomes page 3 and
						// is requested.
						if (totalPage == null || page >= totalPage) {
							showCustomToast("目前没有新数据");
						}
						else {
							page++;			
							getDataByUrl();							
						}						
						// Load-more is marked finished right after the request is sent; a later
						// failure is handled by loadFailed rolling page back.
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
