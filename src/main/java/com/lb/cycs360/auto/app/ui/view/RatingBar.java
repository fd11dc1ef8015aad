/*
 * Builds a horizontal row of starCount ImageViews from XML attributes, falling back to built-in
 * star drawables, and lets a tap on a star set the rating. The click handler takes the rating from
 * the tapped view's child index, so the stars must stay the only children, in order. setStar
 * repaints the whole row. The listener hears only of taps, not of setStar calls.
 */
package com.lb.cycs360.auto.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lb.cycs360.auto.app.ui.activity.R;

/**
 * 星级评分: 一排星星, 点击第n颗即评n星
 */
public class RatingBar extends LinearLayout {

	private boolean mClickable;
	private int starCount;
	private OnRatingChangeListener onRatingChangeListener;
	private float starImageSize;
	private Drawable starEmptyDrawable;
	private Drawable starFillDrawable;

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
		// Defaults to 20 px when the attribute is absent.
		starImageSize = typedArray.getDimension(R.styleable.RatingBar_starImageSize, 20);
		// Defaults to five stars; the row holds exactly this many star views after construction.
		starCount = typedArray.getInteger(R.styleable.RatingBar_starCount, 5);
		starEmptyDrawable = typedArray.getDrawable(R.styleable.RatingBar_starEmpty);
		starFillDrawable = typedArray.getDrawable(R.styleable.RatingBar_starFill);
		// When false, taps are ignored but setStar still works.
		mClickable = typedArray.getBoolean(R.styleable.RatingBar_clickable, true);
		// Recycled once every attribute has been read; the array must not be used after this.
		typedArray.recycle();
		if (starEmptyDrawable == null) {
			starEmptyDrawable = getResources().getDrawable(R.drawable.ic_star_empty);
		}
		if (starFillDrawable == null) {
			starFillDrawable = getResources().getDrawable(R.drawable.ic_star_fill);
		}
		for (int i = 0; i < starCount; ++i) {
			ImageView imageView = getStarImageView(context);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickable) {
						// Child indexes are 0-based, so tapping the third star gives 3.
						int star = indexOfChild(v) + 1;
						setStar(star);
						if (onRatingChangeListener != null) {
							onRatingChangeListener.onRatingChange(star);
						}
					}
				}
			});
			addView(imageView);
		}
	}

	private ImageView getStarImageView(Context context) {
		ImageView imageView = new ImageView(context);
		// Square stars, with the float size rounded to whole pixels.
		LayoutParams para = new LayoutParams(Math.round(starImageSize), Math.round(starImageSize));
		// Gap of a quarter star: size 20 gives a 5 px margin.
		para.rightMargin = Math.round(starImageSize / 4);
		imageView.setLayoutParams(para);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageDrawable(starEmptyDrawable);
		return imageView;
	}

	/**
	 * 设置星级: 前starCount颗亮, 其余暗
	 */
	public void setStar(int starCount) {
		// The parameter shadows the field, whose value is the total number of stars. Clamping
		// means that with 5 stars, setStar(7) fills all 5 and setStar(-1) fills none.
		starCount = Math.max(0, Math.min(starCount, this.starCount));
		for (int i = 0; i < this.starCount; ++i) {
			((ImageView) getChildAt(i)).setImageDrawable(i < starCount ? starFillDrawable : starEmptyDrawable);
		}
	}

	public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
		this.onRatingChangeListener = onRatingChangeListener;
	}

	public interface OnRatingChangeListener {
		void onRatingChange(int ratingCount);
	}
}
