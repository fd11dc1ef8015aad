/*
 * Wraps a scrollable view created by the subclass in a vertical LinearLayout, with a footer
 * TextView hidden under a negative bottom padding, and lets the user pull up once the content is
 * at its end. onInterceptTouchEvent takes the gesture when the finger has moved up beyond the
 * touch slop and isReadyForPullEnd holds. onTouchEvent then scrolls this layout to reveal the
 * footer. A release past the footer height sets mRefreshing and calls the listener. While
 * refreshing or DISABLED it declines touches until onRefreshComplete scrolls back.
 */
package com.lb.cycs360.auto.app.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;

/**
 * 上拉刷新控件的基类: 包住一个可滚动的控件(getRefreshableView), 控件滚到底后继续上拉,
 * 超过底部提示的高度松手即回调OnRefreshListener, 处理完后调用onRefreshComplete收起.
 * 布局中写在本控件里的子控件会放进可滚动的控件中.
 */
public abstract class PullToRefreshBase<V extends View> extends LinearLayout {

	/** 手指移动距离与控件移动距离之比 */
	private static final float FRICTION = 2.0f;

	public enum Mode {
		/** 不可拉动 */
		DISABLED,
		/** 滚到底后上拉刷新 */
		PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private Mode mMode = Mode.PULL_FROM_END;
	private V mRefreshableView;
	private TextView mFooterView;
	private OnRefreshListener<V> mOnRefreshListener;
	private boolean mIsBeingDragged = false;
	private boolean mRefreshing = false;
	private float mInitialMotionY;
	/**
	 * Upward movement must exceed this many pixels before a drag starts, so taps and small jitters
	 * still reach the content.
	 */
	private final int mTouchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Called from this constructor, before the subclass's own field initialisers run, so an
		// implementation must not depend on them.
		mRefreshableView = createRefreshableView(context, attrs);
		// super.addView bypasses the override below, which would put the view inside itself.
		// Height 0 with weight 1 fills the space the footer leaves.
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		// 底部提示, 平时在控件可见区域之下
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText(R.string.pull_to_refresh_from_bottom_pull_label);
		// 50 dp converted to pixels: density 2 gives 100 px.
		int footerHeight = (int) (50 * getResources().getDisplayMetrics().density);
		super.addView(mFooterView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
		// The negative bottom padding pushes the footer just below the visible bottom edge.
		// Scrolling by footerHeight brings it into view.
		setPadding(0, 0, 0, -footerHeight);
	}

	/** 创建被包住的可滚动控件 */
	protected abstract V createRefreshableView(Context context, AttributeSet attrs);

	/** 可滚动的控件是否已到底 */
	protected abstract boolean isReadyForPullEnd();

	/** 布局里的子控件加到可滚动的控件中 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final V getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<V> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** 刷新完成, 收起底部提示 */
	public final void onRefreshComplete() {
		// Resets the label and scroll whether or not a refresh was running.
		mRefreshing = false;
		mFooterView.setText(R.string.pull_to_refresh_from_bottom_pull_label);
		scrollTo(0, 0);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Declining lets the children handle the whole gesture.
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only upward movement counts: with slop 16, a finger going from 500 to 480 moves 20
			// and starts a drag if the content is at its end.
			if (mInitialMotionY - event.getY() > mTouchSlop && isReadyForPullEnd()) {
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		// Laid-out height, 0 before the first layout; then any pull counts as past the threshold.
		int footerHeight = mFooterView.getHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 可滚动的控件没有接收按下事件时(如内容为空)由本控件接收
			mInitialMotionY = event.getY();
			// Claiming the down lets the moves that follow reach this method.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Repeats the drag test for gestures that came here without being intercepted.
			if (!mIsBeingDragged && mInitialMotionY - event.getY() > mTouchSlop && isReadyForPullEnd()) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				int scroll = getPullScroll(event);
				scrollTo(0, scroll);
				// The label changes once the footer is fully revealed, telling the user a release
				// will refresh.
				mFooterView.setText(scroll >= footerHeight ? R.string.pull_to_refresh_from_bottom_release_label
						: R.string.pull_to_refresh_from_bottom_pull_label);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// Without a listener, even a full pull springs back.
				if (getPullScroll(event) >= footerHeight && mOnRefreshListener != null) {
					// 停在底部提示处, 通知刷新
					mRefreshing = true;
					scrollTo(0, footerHeight);
					mFooterView.setText(R.string.pull_to_refresh_from_bottom_refreshing_label);
					mOnRefreshListener.onRefresh(this);
				} else {
					scrollTo(0, 0);
				}
			}
			return true;
		}
		return false;
	}

	/** 按手指上移的距离算出的拉动距离 */
	private int getPullScroll(MotionEvent event) {
		// Example: initial Y 600, current 400 gives 200 / FRICTION = 100 px. Downward movement
		// gives 0.
		return (int) (Math.max(0, mInitialMotionY - event.getY()) / FRICTION);
	}
}
