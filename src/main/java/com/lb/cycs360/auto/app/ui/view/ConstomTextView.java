/*
 * Renders a list of text and image entries as a vertical stack of child views, one per entry, in
 * list order. The two-argument constructor reads the custom textSize attribute and builds the
 * image-loading options. setText then creates a TextView or ImageView for each entry with those
 * values, loading images asynchronously through ImageLoader.
 */
package com.lb.cycs360.auto.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.util.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

/**
 * 自定义Textview
 */
public class ConstomTextView extends LinearLayout {

	private Context mContext;
	private float mTextSize;
	private LinearLayout.LayoutParams params;
	private DisplayImageOptions mOptions;

	public ConstomTextView(Context context) {
		super(context);
	}

	/**
	 * Used for XML inflation; only this constructor sets mContext, mTextSize and mOptions. The
	 * default size is 16sp converted to pixels, e.g. 32px at a scaled density of 2.0. The
	 * TypedArray is recycled once the value has been read.
	 */
	public ConstomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.constomTextView);
		// 文字大小属性, 以像素计; 未给出时为16sp
		mTextSize = typedArray.getDimension(R.styleable.constomTextView_textSize, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		typedArray.recycle();
		// 显示图片的配置
		//图片显示选项
        mOptions = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.default_album_grid_image)
    		.showImageOnFail(R.drawable.default_album_grid_image)
    		.showImageForEmptyUri(R.drawable.default_album_grid_image)
    		.cacheInMemory(true)
    		.cacheOnDisk(true)
    		.resetViewBeforeLoading(true)  
    		.displayer(new FadeInBitmapDisplayer(100)).build();
	}

	/**
	 * Appends views without removing existing children, so a second call adds below the first.
	 * Each map needs a type key. Entries whose type is neither image nor text are skipped. value
	 * holds either a server-relative image path or HTML text.
	 */
	@SuppressLint("Recycle")
	public void setText(List<HashMap<String, String>> datas) {
		for (HashMap<String, String> hashMap : datas) {
			String type = hashMap.get("type");
			if (type.equals("image")) {
				ImageView imageView = new ImageView(mContext);
				// Every image gets a fixed 300x200 dp box centred horizontally, with the picture
				// fitted inside it; the padding values are raw pixels, not dp.
				params = new LinearLayout.LayoutParams(DensityUtils.dp2px(
						mContext, 300), DensityUtils.dp2px(mContext, 200));
				params.gravity = Gravity.CENTER_HORIZONTAL;
				imageView.setLayoutParams(params);
				imageView.setPadding(10, 10, 10, 20);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				addView(imageView);
				String image = "http://203.0.113.12/platform_ht"
						+ hashMap.get("value");
				ImageLoader.getInstance().displayImage(image, imageView,
						mOptions);
			} else if (type.equals("text")) {
				TextView textView = new TextView(mContext);
				textView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				textView.setText(Html.fromHtml(hashMap.get("value")));
				// The size is already in pixels, so it is applied as PX to avoid scaling it twice;
				// LinkMovementMethod makes links in the HTML tappable.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
				textView.setLineSpacing(1.5f, 1.5f);
				textView.setTextColor(Color.parseColor("#7F7F7F"));
				textView.setMovementMethod(LinkMovementMethod.getInstance()); 
				addView(textView);
			}
		}
	}

}
