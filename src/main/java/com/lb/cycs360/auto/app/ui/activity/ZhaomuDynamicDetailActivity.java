/*
 * Detail view for one dynamic, whose fields arrive as a serialized HashMap extra named filter.
 * init fills the poster picture, relative time, text and read count from that map. When the
 * picture count is positive, it also shows a grid built from the comma-separated picture names.
 * Tapping a grid cell opens ImagePagerActivity at that cell's index, with full URLs built from the
 * same names.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.adapter.ZhaomuDynamicGridviewAdapter;
import com.lb.cycs360.auto.app.ui.view.CircleImageView;
import com.lb.cycs360.auto.app.ui.view.NoScrollGridView;
import com.lb.cycs360.auto.app.util.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;

/**
 * 动态详情: 显示列表传来的一条项目动态
 */
public class ZhaomuDynamicDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Keys read here are userpic, ddate, content, readnum, imagepic and imagenum. ddate, content,
	 * imagepic and imagenum must be present, because toString is called on them.
	 */
	private HashMap<String, Object> filter;
	private Button mBack; //返回
	private TextView mBarName; //标题栏名
	private CircleImageView mHead; //发布者头像
	private TextView mDdate; //发布时间
	private TextView mContent; //动态内容
	private TextView mImagenum; //图片张数
	private NoScrollGridView mGridView; //图片
	private TextView mReadnum; //阅读次数
	/**
	 * Uses the same person icon while loading, on failure and for empty URIs, with a 100 ms
	 * fade-in.
	 */
	private DisplayImageOptions mOptions; //图片

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_zhaomu_dynamic_detail);
		this.filter = (HashMap<String, Object>) this.getIntent().getExtras().getSerializable("filter");
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_person_icon)
				.showImageOnFail(R.drawable.head_person_icon)
				.showImageForEmptyUri(R.drawable.head_person_icon)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mHead = (CircleImageView) findViewById(R.id.head);
		mDdate = (TextView) findViewById(R.id.ddate);
		mContent = (TextView) findViewById(R.id.content);
		mImagenum = (TextView) findViewById(R.id.imagenum);
		mGridView = (NoScrollGridView) findViewById(R.id.gridView);
		mReadnum = (TextView) findViewById(R.id.readnum);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
	}

	private void init() {
		mBarName.setText("动态详情");
		// userpic holds a server-relative path, which is appended to the host.
		ImageLoader.getInstance().displayImage("http://203.0.113.12" + filter.get("userpic"), mHead, mOptions);
		mDdate.setText(DateUtils.fromToday(filter.get("ddate").toString()));
		mContent.setText(filter.get("content").toString());
		mReadnum.setText("浏览" + filter.get("readnum") + "次");
		final String imagepic = filter.get("imagepic").toString();
		// imagenum is parsed from its string form; a value of 0 or less hides both the count label
		// and the grid.
		if (Integer.valueOf(filter.get("imagenum").toString()) > 0) {
			mImagenum.setText("共  " + filter.get("imagenum") + "张照片");
			mGridView.setAdapter(new ZhaomuDynamicGridviewAdapter(imagepic, this, 2));
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					imageBrower(position, imagepic); //照片浏览
				}
			});
		} else {
			mImagenum.setVisibility(View.GONE);
			mGridView.setVisibility(View.GONE);
		}
	}

	private void imageBrower(int position, String imagepic) {
		// The tapped position becomes the pager's start index. For example, imagepic "a.jpg,b.jpg"
		// tapped at position 1 opens on the URL built from b.jpg.
		String[] pic = imagepic.split(",");
		String[] urls = new String[pic.length];
		for (int i = 0; i < pic.length; i++) {
			urls[i] = "http://203.0.113.12/resources/upload/dynamic/" + pic[i];
		}
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// These literal keys match ImagePagerActivity's EXTRA_IMAGE_URLS and EXTRA_IMAGE_INDEX.
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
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
