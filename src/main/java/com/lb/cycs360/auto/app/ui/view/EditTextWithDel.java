/*
 * Shows a delete icon on the right whenever the field holds text and clears the field when the
 * icon is tapped: a TextWatcher refreshes the icon after each change, and onTouchEvent checks
 * where the finger lifts.
 */
package com.lb.cycs360.auto.app.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lb.cycs360.auto.app.ui.activity.R;

/**
 * 带删除按钮的输入框: 有内容时右侧显示删除图标, 点击清空
 */
public class EditTextWithDel extends EditText {

	private Drawable imgDel;

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		imgDel = getResources().getDrawable(R.drawable.delete);
		imgDel.setBounds(0, 0, imgDel.getIntrinsicWidth(), imgDel.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
			}
		});
		// Also called once here, because text set from XML arrived before the watcher was added.
		setDrawable();
	}

	// 有内容时显示删除图标
	private void setDrawable() {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? imgDel : null, drawables[3]);
	}

	// 点在删除图标上时清空内容
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: a width of 300, right padding of 10 and a 40-pixel icon make any x above 250 a
		// hit. Returning true skips the normal touch handling, and the cleared text hides the icon
		// through the watcher.
		if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
				&& event.getX() > getWidth() - getPaddingRight() - imgDel.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
