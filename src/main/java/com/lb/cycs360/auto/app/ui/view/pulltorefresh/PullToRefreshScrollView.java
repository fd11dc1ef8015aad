/*
 * Supplies a plain ScrollView as the pullable content of PullToRefreshBase, and treats it as at
 * its end when it cannot scroll further down.
 */
package com.lb.cycs360.auto.app.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可上拉刷新的ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// Created from the context alone; the XML attributes are not passed on to the ScrollView.
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		// Also true when the content is shorter than the view, so short content can be pulled at
		// once.
		return !getRefreshableView().canScrollVertically(1);
	}
}
