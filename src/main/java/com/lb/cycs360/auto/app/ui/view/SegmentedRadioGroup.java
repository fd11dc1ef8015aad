/*
 * Gives the children of an inflated RadioGroup left, middle and right segment backgrounds once
 * inflation has finished.
 */
package com.lb.cycs360.auto.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.lb.cycs360.auto.app.ui.activity.R;

/**
 * 分段选择控件: 按钮首尾相接, 选中的一段高亮
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs only once, after inflation; buttons added later keep their own backgrounds.
		changeButtonsImages();
	}

	private void changeButtonsImages() {
		int count = super.getChildCount();
		// With 0 or 1 child nothing changes. Three children get left, middle, right; two get left
		// and right only.
		if (count > 1) {
			super.getChildAt(0).setBackgroundResource(R.drawable.segment_radio_left);
			for (int i = 1; i < count - 1; i++) {
				super.getChildAt(i).setBackgroundResource(R.drawable.segment_radio_middle);
			}
			super.getChildAt(count - 1).setBackgroundResource(R.drawable.segment_radio_right);
		}
	}
}
