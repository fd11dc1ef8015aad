/*
 * Posts a dynamic for the project id passed in the launching intent. The user types text, adds
 * pictures through the album picker, and publishes everything in one multipart POST. Selected
 * picture paths live in the static list Bimp.drr, which the picker screen fills and both this
 * screen and its grid adapter read. The grid shows those paths plus a trailing add cell. The list
 * is cleared after a successful post and when this screen is destroyed, so old selections do not
 * carry into the next use.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.util.Bimp;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.NetUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发布项目动态: 文字加相册中选取的图片(最多10张)
 */
public class ZhaomuDynamicActivity extends BaseActivity implements View.OnClickListener {

	private Button mBack; //返回
	private TextView mBarName; //标题栏名
	private Button mBarOk; //发布
	private EditText mContent; //动态内容
	private GridView mGridView; //已选图片
	private GridAdapter mAdapter;
	private String id; //项目编号
	private String urlString = "http://203.0.113.12/platform_app/zhaomu/dynamic/save.shtml"; //发布动态

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_dynamic_zhaomu);
		// getExtras() has to be non-null here, so the launching intent must carry the id extra.
		id = getIntent().getExtras().getString("id");
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mBarOk = (Button) findViewById(R.id.barOk);
		mContent = (EditText) findViewById(R.id.content);
		mGridView = (GridView) findViewById(R.id.gridview);
		mAdapter = new GridAdapter();
		mGridView.setAdapter(mAdapter);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mBarOk.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the trailing add cell reacts to taps, and its position equals the number of
				// selected paths. When the limit is reached, the add cell is not rendered, so no
				// position matches.
				if (position == Bimp.drr.size()) { //添加图片
					startActivityForResult(new Intent(ZhaomuDynamicActivity.this, PickPhotoCategoryActivity.class), 1);
				}
			}
		});
	}

	private void init() {
		mBarName.setText("发布动态");
		mBarOk.setText("发布");
		mBarOk.setVisibility(View.VISIBLE);
	}

	/**
	 * 相册选取完成: 已选图片在 Bimp.drr 中
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, because the data comes back through Bimp.drr rather
		// than the intent; the adapter simply re-reads the list.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 上传动态内容和图片
	 */
	private void save() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("userid", PreferencesUtils.getString(this, "CYCS360_USERID"));
		params.put("content", mContent.getText().toString());
		try {
			// Pictures are sent as file0, file1 and so on, in selection order. A missing file
			// throws before any request is made, which aborts the publish.
			for (int i = 0; i < Bimp.drr.size(); i++) {
				params.put("file" + i, new File(Bimp.drr.get(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			showCustomToast("图片读取失败");
			return;
		}
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog("发布中......");
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dismissLoadingDialog();
				showCustomToast("发布失败");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The plain-string failure is routed into the JSON failure handler, so both paths
				// dismiss the dialog and show the same toast.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dismissLoadingDialog();
				try {
					// Success requires both HTTP 200 and a true success flag in the body. Anything
					// else, including a missing flag, shows the failure toast and keeps the
					// selection so the user can retry.
					if (statusCode == 200 && response.getBoolean("success")) {
						showCustomToast("发布成功");
						// Cleared before finishing, so the next post does not start with these
						// pictures; onDestroy clears the list again in any case.
						Bimp.drr.clear();
						finish();
					} else {
						showCustomToast("发布失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showCustomToast("发布失败");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.barOk: //发布
			// Blank text blocks publishing even when pictures were chosen, and connectivity is
			// checked before any request is built.
			if (mContent.getText().toString().trim().length() == 0) {
				showCustomToast("请输入动态内容");
			} else if (NetUtils.isConnected(this)) {
				save();
			} else {
				showCustomToast("网络不给力, 请检查您的网络！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		Bimp.drr.clear();
		super.onDestroy();
	}

	/**
	 * 已选图片, 末尾为添加按钮(满10张时不显示)
	 */
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Adds one cell for the add button until the limit is reached. For example, 3 paths
			// give 4 cells, while at the limit there are exactly as many cells as paths.
			return Bimp.drr.size() < Constant.MAX_SELECT_IMAGE_COUNT ? Bimp.drr.size() + 1 : Bimp.drr.size();
		}

		@Override
		public Object getItem(int position) {
			return position < Bimp.drr.size() ? Bimp.drr.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types stop the list from handing a picture cell to the add position, or the
			// reverse. This matters because getView reuses convertView without checking its
			// layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position < Bimp.drr.size() ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == Bimp.drr.size()) {
				if (convertView == null) {
					convertView = LayoutInflater.from(ZhaomuDynamicActivity.this).inflate(R.layout.gv_item_add_dynamic, null);
				}
				return convertView;
			}
			if (convertView == null) {
				convertView = LayoutInflater.from(ZhaomuDynamicActivity.this).inflate(R.layout.gv_item_pic_dynamic, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageLoader.getInstance().displayImage("file://" + Bimp.drr.get(position), image);
			return convertView;
		}
	}
}
