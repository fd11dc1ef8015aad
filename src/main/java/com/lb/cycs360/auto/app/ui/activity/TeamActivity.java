/*
 * Shows the current user's recruitment projects as a two-pane table: a fixed left list and a
 * horizontally scrolling right list whose header and body scroll together, with both lists backed
 * by the one shared mList. On create it fetches page 1 from the server when a network is
 * available; otherwise it reads an AES-encrypted cache file. A successful fetch parses the JSON
 * rows into mList, notifies both adapters and rewrites the cache. Row actions reach open,
 * setStopser and getnum. Toggling stopser posts the change, then clears mList and reloads page 1.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.adapter.TeamLeftAdapter;
import com.lb.cycs360.auto.app.ui.adapter.TeamRightAdapter;
import com.lb.cycs360.auto.app.ui.view.ListViewForScrollView;
import com.lb.cycs360.auto.app.ui.view.ObserverHScrollView;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 项目团队页面
 */
public class TeamActivity extends BaseActivity implements View.OnClickListener{
	
	private Button mBack;
	private TextView mBarName;
	
	/**
	 * layout1 holds the table and layout2 the empty view; getData shows exactly one of them
	 * depending on whether the server returned any rows.
	 */
	private LinearLayout layout1, layout2;
	
	
	/**
	 * The title and content scroll views are linked to each other in initEvents, so scrolling
	 * either one moves the other and the column headers stay aligned with the data.
	 */
	ObserverHScrollView rightTitleHorscrollView = null;
	ObserverHScrollView rightContentHorscrollView = null;
	ListViewForScrollView contentListViewLeft = null;
	ListViewForScrollView contentListViewRight = null;
	
	TeamLeftAdapter leftAdapter = null;
	TeamRightAdapter rightAdapter = null;
	
	/**
	 * Only ever set to 1 on this screen and sent as the page parameter, so only the first page is
	 * requested.
	 */
	private int mPageNo = 1;
	/**
	 * Both adapters hold this same list by reference, so it is always cleared and refilled in
	 * place rather than replaced.
	 */
	List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Created in init only on the online path, then reused by every getDataByUrl call, which puts
	 * page and userid again each time.
	 */
	private RequestParams params;
	private String urlString = "http://203.0.113.12/platform_app/zhaomu/getTeamData.shtml";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
        setContentView(R.layout.activity_team);
        
        // initViews must run first because initEvents and init use the views it looks up.
        initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button)findViewById(R.id.iv_back);
		mBarName = (TextView)findViewById(R.id.barName);
		
		layout1 = (LinearLayout)findViewById(R.id.layout1);
		layout2 = (LinearLayout)findViewById(R.id.layout2);
		
		rightTitleHorscrollView = (ObserverHScrollView)findViewById(R.id.rightTitleHorscrollView);
		rightContentHorscrollView = (ObserverHScrollView)findViewById(R.id.rightContentHorscrollView);
		contentListViewLeft = (ListViewForScrollView) findViewById(R.id.contentListViewLeft);
		contentListViewRight = (ListViewForScrollView) findViewById(R.id.contentListViewRight);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		rightTitleHorscrollView.setmSyncView(rightContentHorscrollView);
        rightContentHorscrollView.setmSyncView(rightTitleHorscrollView);
	}
	
	/**
	 * @Title: init
	 * @Description: 初始化数据
	 */
	private void init() {
		mBarName.setText("我的招募");
		
		// Online loads from the server; offline falls straight back to the encrypted cache file.
		if(NetUtils.isConnected(this)) {
			mPageNo = 1;
			params = new RequestParams();
			getDataByUrl();
		}
		else {
			getCache();
		}
		
		// On the offline path getCache runs before these adapters exist, so whatever rows it put
		// into mList are already present when the adapters are created.
		leftAdapter = new TeamLeftAdapter(this, mList);
		contentListViewLeft.setAdapter(leftAdapter);
		
		rightAdapter = new TeamRightAdapter(this, mList);
		contentListViewRight.setAdapter(rightAdapter);
	}
	
	/**
	 * @Title: getCache
	 * @Description: 获取缓存数据
	 */
	private void getCache() {
		try {
			// The cache file name is appended to Constant.CACHE_PATH.
			String jsonPath = Constant.CACHE_PATH + "team";
			if(FileUtils.isFileExist(jsonPath)) {
				// The whole file is decrypted with the same fixed key string that onSuccess uses
				// to encrypt it, then parsed like a fresh server response.
				String ret = AESUtils.decrypt("CACHE_KEY_PLACEHOLDER", FileUtils.readFile(jsonPath).toString());    //解密文件内的内容
				// 清空同一个列表, 让已绑定的适配器能看到缓存数据
				mList.clear();
	        	getData(ret);
	        	setData();
			}
		}
		catch(Exception e) {
			// Read, decrypt and parse failures are only logged, and mList keeps whatever it held
			// at that point.
			e.printStackTrace();
		}
	}
	
	/**
	 * @Title: getDataByUrl
	 * @Description: 获取网络数据
	 */
	private void getDataByUrl() {
		// 请求参数
		params.put("page", mPageNo);
		// The user id comes from shared preferences under the key CYCS360_USERID.
		params.put("userid", PreferencesUtils.getString(this, "CYCS360_USERID"));
		// The handler's callbacks run after the request completes. onStart shows the loading
		// dialog, and every path out dismisses it or falls back to the cache.
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler()
		{
			@Override
			public void onStart() {
				showLoadingDialog("加载中......");
				super.onStart();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A transport or HTTP failure dismisses the dialog, shows a toast and falls back
				// to the cached copy, which replaces the contents of mList.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
				showCustomToast("加载失败");
				getCache();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Failures whose body is not JSON are routed into the JSONObject overload with a
				// null body, so both kinds share one path.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Only status 200 is processed.
				if (statusCode == 200) {
					try {
						dismissLoadingDialog();
						// The server wraps its payload: a boolean success flag plus msg, a JSON
						// string that itself contains the rows array.
						if(response.getBoolean("success")) {
							String retString = response.getString("msg"); 
							// getData appends to mList without clearing it; callers that reload,
							// such as setStopserByUrl, clear the list first.
							getData(retString);
							setData();
							//写缓存
							String jsonPath = Constant.CACHE_PATH + "/team";
							// Any existing cache file is removed before the new encrypted text is
							// written.
							if(FileUtils.isFileExist(jsonPath)) {
								FileUtils.deleteFile(jsonPath);
							}
							// The raw msg string is stored, not the parsed list, so getCache can
							// feed it back through getData unchanged.
							retString = AESUtils.encrypt("CACHE_KEY_PLACEHOLDER", retString);
							FileUtils.writeFile(jsonPath, retString, true);
						}
						else {
							showCustomToast("数据加载失败");
							// If the server reports success false, the screen shows the last
							// cached data instead.
							getCache();
						}
					}
					catch(Exception e) {
						e.printStackTrace();
						showCustomToast("数据加载失败");
						// A parse or file error after a 200 response also falls back to the cache.
						getCache();
					}
				}
			}
		});
	}
	
	/**
	 * @Title: getData
	 * @Description: 网络数据解析
	 */
	private void getData(String retString) {
		try {
			// The expected shape is {"rows":[{id, project, BDate, getnum, getnew, stopser, zpnum},
			// ...]}; a missing key throws and ends parsing.
			JSONObject object = new JSONObject(retString);
			JSONArray arr = object.getJSONArray("rows");
			// An empty rows array hides the table and shows layout2; at least one row does the
			// opposite.
			if(arr.length() > 0) {
				for(int i = 0; i < arr.length(); i++) {
					JSONObject json = arr.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", json.getString("id"));
					map.put("project", json.getString("project"));
					// The key is stored as lower-case bdate; the adapters read these map keys, so
					// renaming one here breaks the display.
					map.put("bdate", json.getString("BDate"));
					// The four counters are stored as Integer, while id, project and bdate are
					// stored as String.
					map.put("getnum", json.getInt("getnum"));
					map.put("getnew", json.getInt("getnew"));
					map.put("stopser", json.getInt("stopser"));
					map.put("zpnum", json.getInt("zpnum"));
					
					mList.add(map);
				}
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
			}
			else {
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
			}
		}
		catch(Exception e) {
			// If a row fails mid-loop, the rows before it stay in mList and the layout visibility
			// is left as it was.
			e.printStackTrace();
		}
	}
	
	/**
	 * @Title: setData
	 * @Description: 数据填充视图
	 */
	public void setData() {
		// Both lists render the same mList, so both adapters must be notified or the two panes
		// fall out of step.
		leftAdapter.notifyDataSetChanged();
		rightAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.iv_back:
				finish();
				break;
		}
	}
	
	/**
	 * Opens ZhaomuDetailActivity with the project id wrapped in a HashMap that is passed as a
	 * Serializable under "filter".
	 */
	public void open(String id) {
		HashMap<String, Object> filter = new HashMap<String,Object>();
		filter.put("id", id);
		Bundle bundle = new Bundle();
		bundle.putSerializable("filter", filter);
		startActivity(ZhaomuDetailActivity.class, bundle);
	}
	
	/**
	 * @Title: setStopser
	 * @Description: 设置是否接受申请
	 */
	public void setStopser(final String id, final String stopser) {
		// "0" means the project is accepting applications, so confirming sends 1 (pause); any
		// other value sends 0 (resume). For example, stopser "1" shows the resume message and
		// posts 0.
		String message;
		Integer newStopser = 0;
		if(stopser.equals("0")) {
			message = "暂停该项目团队招募, 暂停申请, 是否确定 ?";
			newStopser = 1;
		}
		else {
			message = "启动该项目团队招募, 是否确定 ?";
			newStopser = 0;
		}
		// A final copy is needed so the anonymous confirm listener can capture the chosen value.
		final Integer confirmedStopser = newStopser;
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        	.setContentText(message)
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
					
					// The server is contacted only after confirmation; cancel just closes the
					// dialog.
					setStopserByUrl(id, confirmedStopser);
				}
			})
	        .show();
	}
	
	/**
	 * @Title: setStopserByUrl
	 * @Description: 更改后台数据
	 */
	private void setStopserByUrl(String id, Integer stopser) {
		// Uses a fresh RequestParams rather than the shared params field, so the page and userid
		// keys are not sent here.
		RequestParams p = new RequestParams();
		p.put("id", id);
		p.put("stopser", stopser);
		String url = "http://203.0.113.12/platform_app/zhaomu/setStopser.shtml";
		HttpUtils.post(url, p, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				// On failure the list is rebuilt from the cache file instead of being refetched.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
				showCustomToast("操作失败");
				getCache();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					try {
						if(response.getBoolean("success")) {
							showCustomToast("操作成功");
							// After a successful change, page 1 is cleared and reloaded so the
							// toggled stopser value and its row button reflect the server state.
							mPageNo = 1;
							if(mList != null) {
								mList.clear();
							}
							getDataByUrl(); 
						}
						else {
							showCustomToast("操作失败");
						}
					}
					catch(Exception e) {
						e.printStackTrace();
						showCustomToast("操作失败");
					}
				}
			}
		});
	}
	
	/**
	 * @Title: getnum
	 * @Description: 查看应聘信息
	 */
	public void getnum(String id, String getnum) {
		// The count arrives as a string; "0" shows an info dialog instead of opening an empty
		// applicant list.
		if(getnum.equals("0")) {
			new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("系统提示")
	    		.setContentText("该项目目前没有应聘信息！")
	    		.show();
		}
		else {
			Bundle bundle = new Bundle();
			// TeamEmployActivity reads this value with getStringExtra("id") and sends it with each
			// request.
			bundle.putString("id", id);
			startActivity(TeamEmployActivity.class, bundle);
		}
	}
}
