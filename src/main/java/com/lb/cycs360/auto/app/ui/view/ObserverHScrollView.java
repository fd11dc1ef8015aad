/*
 * A HorizontalScrollView that copies its horizontal scroll position onto one partner set with
 * setmSyncView. Pairing two views with each other keeps them in step both ways.
 */
package com.lb.cycs360.auto.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动时带动另一个ObserverHScrollView滚到同一位置(标题栏和内容相互联动)
 */
public class ObserverHScrollView extends HorizontalScrollView {

	private ObserverHScrollView mSyncView;

	public ObserverHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmSyncView(ObserverHScrollView syncView) {
		mSyncView = syncView;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 对方已在同一位置时不再回调, 避免相互无限滚动
		if (mSyncView != null && mSyncView.getScrollX() != l) {
			// The partner's vertical offset is set to 0, not copied.
			mSyncView.scrollTo(l, 0);
		}
	}
}
