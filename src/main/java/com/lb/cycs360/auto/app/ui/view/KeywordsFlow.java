/*
 * Shows fed keywords as clickable TextViews of random size and colour, laid out left to right in
 * wrapping rows. feedKeyword appends to a list, and go2Show rebuilds every child from the whole
 * list, optionally fading each one in. The click listener and duration are read only inside
 * go2Show, so set them before calling it. onLayout places the children from their measured sizes.
 */
package com.lb.cycs360.auto.app.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 关键字云: feedKeyword喂入关键字, go2Show把它们以大小、颜色不一的TextView逐行排开显示
 */
public class KeywordsFlow extends FrameLayout {

	/** go2Show的动画类型: 渐显 */
	public static final int ANIMATION_IN = 1;
	/**
	 * Five ARGB colours; each keyword gets one picked at random.
	 */
	private static final int[] COLORS = { 0xFF1E88E5, 0xFFFF8A00, 0xFF43A047, 0xFFE53935, 0xFF8E24AA };

	/**
	 * Nothing here removes entries, so each go2Show shows every keyword fed so far, not only the
	 * new ones.
	 */
	private final List<String> vecKeywords = new ArrayList<String>();
	private final Random random = new Random();
	private long animDuration = 800L;
	private OnClickListener itemClickListener;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		animDuration = duration;
	}

	/** 关键字的点击监听, 回调的View为该关键字的TextView */
	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	/** 添加一个关键字 */
	public boolean feedKeyword(String keyword) {
		return vecKeywords.add(keyword);
	}

	/** 清除已显示的关键字, 把喂入的关键字显示出来 */
	public boolean go2Show(int animType) {
		removeAllViews();
		for (int i = 0; i < vecKeywords.size(); i++) {
			TextView txt = new TextView(getContext());
			txt.setText(vecKeywords.get(i));
			// nextInt(8) yields 0 to 7, so sizes range from 14 to 21 sp.
			txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(8));
			txt.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			txt.setBackgroundColor(Color.TRANSPARENT);
			txt.setPadding(8, 4, 8, 4);
			txt.setOnClickListener(itemClickListener);
			addView(txt, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			if (animType == ANIMATION_IN) {
				AlphaAnimation anim = new AlphaAnimation(0f, 1f);
				anim.setDuration(animDuration);
				txt.startAnimation(anim);
			}
		}
		// False when no keyword has been fed.
		return getChildCount() > 0;
	}

	/** 关键字从左到右排开, 一行放不下时换到下一行 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// The x > 0 check keeps a word wider than the row from leaving an empty row; it is
			// placed at the row start instead. Example: width 300, x 250, w 80 wraps to a new row.
			if (x > 0 && x + w > right - left) {
				x = 0;
				// The next row starts below the tallest child of the row just finished.
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
