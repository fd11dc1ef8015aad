/*
 * Full-screen gallery. The launching intent supplies an array of image URLs and a starting index,
 * and a ViewPager shows one page per URL through the inner adapter. A text indicator tracks the
 * current page. Each page loads its image asynchronously through the shared ImageLoader, with
 * memory and disk caching, and shows a spinner until loading finishes.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片浏览: 左右滑动查看image_urls中的图片, 从第image_index张开始
 */
public class ImagePagerActivity extends BaseActivity {

	/**
	 * These are the extra keys callers must use; the detail screen puts the same literal strings.
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView indicator;
	private String[] urls;
	private int pagerPosition;
	private DisplayImageOptions mOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_image_pager);
		// Defaults to the first page when no index extra is present.
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		// Failed loads and empty URIs both fall back to the default album picture, and the
		// ImageView is cleared before each load starts.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_album_grid_image)
				.showImageForEmptyUri(R.drawable.default_album_grid_image)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).build();
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		// The adapter has to be set before setCurrentItem, or there are no pages to move to. The
		// page listener is only added later in initEvents, so the first indicator text is set
		// directly here.
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setCurrentItem(pagerPosition);
		setIndicator(pagerPosition);
	}

	@Override
	protected void initEvents() {
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}
		});
	}

	// 显示"当前页/总页数"
	private void setIndicator(int position) {
		// The string resource takes a 1-based page number and the total page count. For example,
		// position 2 with 5 URLs passes 3 and 5.
		indicator.setText(getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount()));
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(ImagePagerActivity.this).inflate(R.layout.image_detail_pager, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) page.findViewById(R.id.loading);
			// The spinner is final so the listener can hide it once loading ends, whether the load
			// succeeds or fails.
			ImageLoader.getInstance().displayImage(urls[position], imageView, mOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
				}
			});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
