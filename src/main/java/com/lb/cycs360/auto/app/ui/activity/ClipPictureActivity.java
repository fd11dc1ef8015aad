/*
 * onCreate reads the source path from the intent, then runs initViews, initEvents and init in that
 * order, because init writes into the views. The cropped bitmap is kept in mClip between init and
 * the confirm click, which encodes it to disk and sets the result. The back button leaves without
 * setting any result.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪头像: 取 "path" 所指图片中间最大的正方形, 存为 JPEG, 以 "iPath" 返回其路径
 */
public class ClipPictureActivity extends BaseActivity implements View.OnClickListener {

	private Button mBack, mBarOk;
	private TextView mBarName;
	private ImageView mSrcPic;

	private String mPath;
	private Bitmap mClip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_clip_picture);
		mPath = getIntent().getStringExtra("path");
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mBarOk = (Button) findViewById(R.id.barOk);
		mSrcPic = (ImageView) findViewById(R.id.src_pic);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mBarOk.setOnClickListener(this);
	}

	private void init() {
		mBarName.setText("裁剪头像");
		mBarOk.setVisibility(View.VISIBLE);
		Bitmap bitmap = BitmapFactory.decodeFile(mPath);
		if (bitmap != null) {
			// 中间的正方形
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// The offsets centre the square. For a 400x300 image, side is 300, the x offset is
			// (400-300)/2 = 50 and the y offset is 0.
			mClip = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
			mSrcPic.setImageBitmap(mClip);
		} else {
			showCustomToast("图片读取失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.barOk:
			// If decoding failed, mClip is null and confirm simply finishes without RESULT_OK.
			if (mClip != null) {
				// The output goes in the app's files directory, named after the source file with a
				// clip_ prefix, so cropping the same source again overwrites the earlier result.
				File file = new File(getFilesDir(), "clip_" + new File(mPath).getName());
				try {
					FileOutputStream fos = new FileOutputStream(file);
					try {
						// Quality 90 of 100. The stream is closed in finally even when compress
						// throws.
						mClip.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					} finally {
						fos.close();
					}
					Intent intent = new Intent();
					intent.putExtra("iPath", file.getAbsolutePath());
					// The result is set only after the file has been written and closed. On any
					// exception the toast shows, and the activity still finishes without a result.
					setResult(RESULT_OK, intent);
				} catch (Exception e) {
					e.printStackTrace();
					showCustomToast("图片保存失败");
				}
			}
			finish();
			break;
		default:
			break;
		}
	}
}
