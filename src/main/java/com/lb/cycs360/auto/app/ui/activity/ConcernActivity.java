/*
 * Shows a two-part table of rows the server returns for the user id kept in preferences. The left
 * and right lists are both backed by mList, and the right title and content rows scroll
 * horizontally as a pair. onCreate builds the views and wires the listeners, then init requests
 * page one; each pull from the bottom asks for the next page until mPageNo reaches the server's
 * totalPage. A reply goes from getDataByUrl to getData, which appends rows and records the page
 * count, and then to setData, which refreshes both adapters. The pull listener and the response
 * handler share mPageNo, mTotalPage and the reused params.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.adapter.ConcernLeftAdapter;
import com.lb.cycs360.auto.app.ui.adapter.ConcernRightAdapter;
import com.lb.cycs360.auto.app.ui.view.ListViewForScrollView;
import com.lb.cycs360.auto.app.ui.view.ObserverHScrollView;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConcernActivity extends BaseActivity implements View.OnClickListener {

    private Button mBack;
    private TextView mBarName;

    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;

    ObserverHScrollView rightTitleHorscrollView = null;
    ObserverHScrollView rightContentHorscrollView = null;
    ListViewForScrollView contentListViewLeft = null;
    ListViewForScrollView contentListViewRight = null;
    ConcernLeftAdapter leftAdapter = null;// 左侧数据适配器
    ConcernRightAdapter rightAdapter = null;// 右侧数据适配器

    private TextView mTvItem;

    private LinearLayout layout1;
    private LinearLayout layout2;
    private TextView mTotal;

    /**
     * Created once in init and reused for every page; each put replaces the earlier userid and
     * page values instead of adding a second entry.
     */
    private RequestParams params;

    /**
     * Page being requested, starting at 1. The pull listener raises it, and the failure handler
     * lowers it again when a later page fails to load.
     */
    private int mPageNo = 1;
    /**
     * Page count from the last parsed response. It stays 0 until then, so pulling before any page
     * has loaded only shows the no-more toast.
     */
    private int mTotalPage = 0;

    /**
     * Rows of every loaded page, in order. Both adapters are built over this same list, so new
     * rows appear by appending here and then notifying the adapters.
     */
    List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

    private String urlString = "http://203.0.113.12/platform_app/guanzhu/getData.shtml";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the shared application object before the layout is set.
        mApplication.addActivity(this);
        setContentView(R.layout.activity_concern);
        // Views must be found before listeners are attached, and both must happen before init
        // sends the request and creates the adapters.
        initViews();
        initEvents();
        init();
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        mBack = (Button) findViewById(R.id.iv_back);
        mBarName = (TextView) findViewById(R.id.barName);
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        mTvItem = (TextView) findViewById(R.id.tv_item);
        mTotal = (TextView) findViewById(R.id.total);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        rightTitleHorscrollView = (ObserverHScrollView) findViewById(R.id.rightTitleHorscrollView);
        rightContentHorscrollView = (ObserverHScrollView) findViewById(R.id.rightContentHorscrollView);
        contentListViewLeft = (ListViewForScrollView) findViewById(R.id.contentListViewLeft);
        contentListViewRight = (ListViewForScrollView) findViewById(R.id.contentListViewRight);

    }

    /**
     * 设置监听
     */
    @Override
    protected void initEvents() {
        mBack.setOnClickListener(this);

        // Each horizontal scroller is handed the other, so the title row and the content rows are
        // paired in both directions.
        rightTitleHorscrollView.setmSyncView(rightContentHorscrollView);
        rightContentHorscrollView.setmSyncView(rightTitleHorscrollView);

        // 上拉加载下一页
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Example: with totalPage 3 and mPageNo 2, the page becomes 3 and is requested; at
                // mPageNo 3 only the toast shows.
                if (mPageNo < mTotalPage) {
                    mPageNo++;
                    getDataByUrl();
                } else {
                    showCustomToast("没有更多的数据");
                }
                // Called right away rather than in the response handler, so the pull indicator
                // resets while the request may still be running.
                mPullRefreshScrollView.onRefreshComplete();
            }

        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
    }

    private void init() {
        mBarName.setText("我的关注");
        mTvItem.setText("服务者");
        // 设置上拉加载
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // With no connection, no request is sent and the lists stay empty; the adapters are still
        // attached below.
        if (NetUtils.isConnected(this)) {
            mPageNo = 1;
            params = new RequestParams();
            getDataByUrl();
        } else {
            showCustomToast("网络不给力, 请检查您的网络！");
        }

        // 左侧
        leftAdapter = new ConcernLeftAdapter(this, mList);
        contentListViewLeft.setAdapter(leftAdapter);

        // 右侧
        rightAdapter = new ConcernRightAdapter(this, mList);
        contentListViewRight.setAdapter(rightAdapter);
    }

    private void getDataByUrl() {
        // The user id is read from preferences on every call, and the page value overwrites the
        // previous one in the shared params.
        params.put("userid", PreferencesUtils.getString(this, "CYCS360_USERID"));
        params.put("page", mPageNo);
        HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // The loading dialog opened here is dismissed by the failure handler and by the
                // 200 branch of onSuccess.
                showLoadingDialog("加载中......");
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissLoadingDialog();
                // 加载更多失败时退回页码, 下次上拉重新加载这一页
                if (mPageNo > 1) {
                    // Example: a failed load of page 3 moves mPageNo back to 2, so the next pull
                    // asks for 3 again; a failed first page stays at 1.
                    mPageNo--;
                }
                showCustomToast("加载失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Routes the plain-text failure into the JSON overload with a null body, so both
                // kinds of failure share the dialog dismissal and the page rollback; the cast
                // selects that overload.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    try {
                        dismissLoadingDialog();
                        // The list payload comes as a string under msg that is itself JSON.
                        // getData parses it, and then both lists are refreshed.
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
     * Parses msg into rows, totalCount and totalPage. It writes the total into mTotal and appends
     * one map per row to mList, so pages add up instead of replacing each other. A missing key
     * throws and is caught below; rows added before the failing one stay in the list.
     */
    private void getData(String retString) {
        try {
            JSONObject object = new JSONObject(retString);
            JSONArray arr = object.getJSONArray("rows");
            mTotal.setText(object.getString("totalCount"));
            mTotalPage = object.getInt("totalPage");
            // Whether the table or the empty layout shows depends only on this response's rows, so
            // an empty later page also switches to layout2.
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.getJSONObject(i);
                    // Every value is stored as a string, under the same key as its JSON field.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", json.getString("id"));
                    map.put("GId", json.getString("GId"));
                    map.put("GName", json.getString("GName"));
                    map.put("GPath", json.getString("GPath"));
                    map.put("GDate", json.getString("GDate"));
                    map.put("nickname", json.getString("nickname"));
                    map.put("sex", json.getString("sex"));
                    map.put("exper", json.getString("exper"));
                    map.put("age", json.getString("age"));
                    mList.add(map);
                }
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
            } else {
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showCustomToast("数据加载失败");
        }
    }

    /**
     * Both adapters read mList, so each one must be notified for both halves to show the newly
     * appended rows.
     */
    private void setData() {
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
    }

    /**
     * Puts the row id into a serializable filter map and opens the detail screen only when path is
     * jizhang. Any other path does nothing, and a null path throws.
     */
    public void open(String id, String path) {
        HashMap<String, Object> filter = new HashMap<String, Object>();
        filter.put("id", id);
        Bundle bundle = new Bundle();
        bundle.putSerializable("filter", filter);
        if (path.equals("jizhang")) {
            startActivity(JizhangDetailActivity.class, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it closes this screen.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }
}
