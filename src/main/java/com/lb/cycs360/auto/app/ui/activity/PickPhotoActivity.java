/*
 * Shows one album's images in a grid for multi-selection and returns the choice to the caller. The
 * images arrive in the imagelist Intent extra and go to ImageGridAdapter together with mHandler
 * and a text callback, so the adapter can report limit warnings and the current count. Confirming
 * copies the adapter's selected values into the shared static Bimp.drr, up to
 * Constant.MAX_SELECT_IMAGE_COUNT. It then finishes with RESULT_OK and a finish flag.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.model.ImageItem;
import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.adapter.ImageGridAdapter;
import com.lb.cycs360.auto.app.util.Bimp;
import com.lb.cycs360.auto.app.util.TabToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PickPhotoActivity extends BaseActivity implements View.OnClickListener{

	private Button mBack;
	private TextView mBarName;
	private List<ImageItem> mDataList = null;
	private GridView mGridView = null;
	private Context mContext = null;
	private ImageGridAdapter mAdapter = null;// 自定义的适配器
	private TextView mFinishTv = null;
	private TextView mPreviewTv = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_pick_photo);
		mContext = this;	
		// The extra must be a serialized List of ImageItem, as PickPhotoCategoryActivity sends. It
		// has to be read before initViews, because the adapter is built from mDataList.
		mDataList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mGridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector hides the default highlight on grid taps.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ImageGridAdapter(PickPhotoActivity.this, mDataList, mHandler);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Item clicks only redraw the grid.
				mAdapter.notifyDataSetChanged();
			}
		});
		mAdapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				// The adapter reports the selected count here, so the confirm label stays in step.
				setSendText(count);
			}
		});
		mFinishTv = (TextView) findViewById(R.id.finish);
		mFinishTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the values of mAdapter.map are used. They are copied into a list before
				// being added to Bimp.drr.
				Collection<String> c = mAdapter.map.values();
				if(c.size() > 0){
					ArrayList<String> list = new ArrayList<String>();
					Iterator<String> it = c.iterator();
					while (it.hasNext()) {
						list.add(it.next());
					}
					for (int i = 0; i < list.size(); i++) {
						// For example, if Bimp.drr already held 8 and the limit were 10, only the
						// first 2 of 5 selected values would be added and the rest dropped without
						// notice.
						if (Bimp.drr.size() < Constant.MAX_SELECT_IMAGE_COUNT) {
							Bimp.drr.add(list.get(i));
						}
						
					}
					Intent intent = new Intent(PickPhotoActivity.this,
							ZhaomuDynamicActivity.class);
					// The finish flag makes PickPhotoCategoryActivity close too, passing this
					// Intent on to its own caller.
					intent.putExtra("finish", true);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
					TabToast.makeText(PickPhotoActivity.this, "请选择图片");
				}
				
			}
		});
		
		mPreviewTv = (TextView) findViewById(R.id.preview);
		mPreviewTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
	} 

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
	}

	private void init() {
		mBarName.setText("相册");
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
	
	/**
	 * This field initializer runs before onCreate, so the adapter never receives a null handler. A
	 * what value of 0 shows the selection-limit toast, and other codes are ignored.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				TabToast.makeText(mContext, "最多选择10张图片");
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 更新确定按钮<br/>
	 * 
	 * @param selNum 已选图片数
	 */
	public void setSendText(int selNum) {
		// For example, 0 shows 确定 and 3 shows 确定(3).
		if (0 == selNum) {
			mFinishTv.setText("确定");
		} else {
			mFinishTv.setText("确定(" + selNum + ")");
		}
	}

}
