/*
 * A TextView subclass that only passes its inflation context and attributes through, adding no
 * behaviour.
 */
package com.lb.cycs360.auto.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 提示框中的文字
 */
public class HandyTextView extends TextView {

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
