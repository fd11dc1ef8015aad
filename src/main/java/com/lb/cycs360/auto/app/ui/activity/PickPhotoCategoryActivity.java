/*
 * Lists photo albums from AlbumHelper and opens PickPhotoActivity for the tapped one, then
 * forwards its result. initData must run before initViews, because initViews loops over mDataList
 * to give every bucket style 1 before handing the list to the adapter. When the grid screen
 * returns RESULT_OK with finish set for request code 3, this screen passes the same Intent to its
 * own caller and closes. This way both picker screens close in one step.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.model.ImageBucket;
import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.adapter.ImageBucketAdapter;
import com.lb.cycs360.auto.app.util.AlbumHelper;

import java.io.Serializable;
import java.util.List;

/**
 * 相册分类
 */
public class PickPhotoCategoryActivity extends BaseActivity implements View.OnClickListener{

	private Button mBack;
	private TextView mBarName;
	private ListView mListView;
	private AlbumHelper mHelper;
	private ImageBucketAdapter mAdapter;
	private List<ImageBucket> mDataList = null;
	/**
	 * This field is static, so it outlives the activity. initData replaces it on every onCreate.
	 */
	public static Bitmap mPhotoBitmap = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_pick_photo_category);
		initData();
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new ImageBucketAdapter(this);
		for (ImageBucket bucket : mDataList) {
			bucket.setStyle(1);
		}
		mAdapter.setData(mDataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openImageGridActivity(position);
			}

		});
	}
	/**
	 * 打开图片列表<br/>
	 * 
	 * @param position 相册位置
	 */
	private void openImageGridActivity(int position) {
			Intent intent = new Intent(this, PickPhotoActivity.class);
			// The cast throws if the bucket's imageList object is not Serializable.
			intent.putExtra("imagelist", (Serializable) mDataList.get(position).imageList);
			intent.putExtra("name", mDataList.get(position).bucketName);
			// onActivityResult looks for request code 3 when the grid screen returns.
			startActivityForResult(intent, 3);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
	}

	private void init() {
		mBarName.setText("相册");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			if(requestCode == 3){
				// data must carry extras here. PickPhotoActivity only sets RESULT_OK with an
				// Intent whose finish is true.
				boolean finishActivity = data.getExtras().getBoolean("finish");
				if(finishActivity){
					// The grid screen's Intent is passed on unchanged, so the caller gets the same
					// finish flag.
					setResult(RESULT_OK, data);
					finish();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void initData() {
		mHelper = AlbumHelper.getHelper(getApplicationContext());
		mDataList = mHelper.getImagesBucketList(false);
		// The placeholder bitmap is decoded again each time the screen is created.
		mPhotoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_takephoto_default_album_grid_image);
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

}
