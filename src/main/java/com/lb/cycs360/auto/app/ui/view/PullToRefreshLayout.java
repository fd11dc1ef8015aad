/*
 * Shifts a header, a content view and a footer together by a pull offset, so the user can drag
 * down at the top to refresh or up at the bottom to load more. dispatchTouchEvent turns finger
 * movement into pullDownY or pullUpY, moves the state through changeState, and requestLayout lets
 * onLayout shift all three children by that offset. Releasing past the header or footer height
 * holds it open and calls the listener. The owner must then call refreshFinish or loadmoreFinish,
 * which shows the result and returns to INIT after RESULT_DELAY. The three children are taken by
 * index in onFinishInflate, so they must be the first three, in this order.
 */
package com.lb.cycs360.auto.app.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;

/**
 * 下拉刷新、上拉加载更多的布局. 三个子控件依次为: 头部(refresh_head), 内容(content_view),
 * 尾部(load_more). 内容到顶时下拉超过头部高度松手触发onRefresh, 到底时上拉超过尾部高度松手触发onLoadMore;
 * 处理完后调用refreshFinish/loadmoreFinish(SUCCEED或其他值表示失败).
 */
public class PullToRefreshLayout extends RelativeLayout {

	// 状态
	public static final int INIT = 0;
	public static final int RELEASE_TO_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int RELEASE_TO_LOAD = 3;
	public static final int LOADING = 4;
	public static final int DONE = 5;
	// 刷新/加载结果
	public static final int SUCCEED = 0;

	/** 手指移动距离与控件移动距离之比 */
	private static final float RATIO = 2;
	/** 显示结果后收起的延时(毫秒) */
	private static final int RESULT_DELAY = 1000;

	/**
	 * Pulling is accepted only in INIT, RELEASE_TO_REFRESH and RELEASE_TO_LOAD. REFRESHING,
	 * LOADING and DONE ignore finger movement.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;
	/**
	 * Y of the previous event; each move adds only the delta since the last event.
	 */
	private float lastY;
	/** 下拉距离(>=0)和上拉距离(<=0) */
	private float pullDownY = 0;
	private float pullUpY = 0;
	/**
	 * Pull thresholds, copied from the measured header and footer heights in every onLayout.
	 */
	private float refreshDist;
	private float loadmoreDist;
	/** 本次触摸是否在拉动 */
	private boolean isPulling = false;
	/**
	 * Bound to the constructing thread's looper; it runs the delayed reset in finish.
	 */
	private final Handler handler = new Handler();

	private View refreshView;
	private View pullView;
	private View refreshingView;
	private View refreshStateImageView;
	private TextView refreshStateTextView;
	private View pullableView;
	private View loadmoreView;
	private View pullUpView;
	private View loadingView;
	private View loadStateImageView;
	private TextView loadStateTextView;
	private RotateAnimation rotateAnimation;
	private RotateAnimation refreshingAnimation;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// rotateAnimation turns an arrow when a pull crosses its threshold; refreshingAnimation
		// spins the progress icon while the listener works.
		rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
		refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
		// A linear interpolator keeps the rotation speed constant.
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		refreshingAnimation.setInterpolator(lir);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 完成刷新操作, 显示刷新结果后收起头部
	 * 
	 * @param refreshResult SUCCEED(0)为成功, 其他值为失败
	 */
	public void refreshFinish(int refreshResult) {
		// Uses views found in onFinishInflate, so it only works after inflation.
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setBackgroundResource(R.drawable.refresh_succeed);
		} else {
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setBackgroundResource(R.drawable.refresh_failed);
		}
		finish();
	}

	/**
	 * 完成加载操作, 显示加载结果后收起尾部
	 * 
	 * @param refreshResult SUCCEED(0)为成功, 其他值为失败
	 */
	public void loadmoreFinish(int refreshResult) {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			loadStateTextView.setText(R.string.load_succeed);
			loadStateImageView.setBackgroundResource(R.drawable.load_succeed);
		} else {
			loadStateTextView.setText(R.string.load_fail);
			loadStateImageView.setBackgroundResource(R.drawable.load_failed);
		}
		finish();
	}

	private void finish() {
		// DONE accepts no pulls, and a release in DONE leaves the offsets alone, so the header or
		// footer stays visible showing the result.
		changeState(DONE);
		// After RESULT_DELAY (1000 ms) both offsets return to 0 and a relayout collapses the
		// header or footer.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullDownY = 0;
				pullUpY = 0;
				changeState(INIT);
				requestLayout();
			}
		}, RESULT_DELAY);
	}

	private void changeState(int to) {
		// INIT resets both header and footer, whichever side was used.
		state = to;
		switch (state) {
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(refreshingAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		case DONE:
			break;
		}
	}

	/** 内容是否已到顶(可下拉) */
	private boolean canPullDown() {
		// canScrollVertically(-1) is false when the content cannot scroll up, meaning it is at the
		// top.
		return !pullableView.canScrollVertically(-1);
	}

	/** 内容是否已到底(可上拉) */
	private boolean canPullUp() {
		return !pullableView.canScrollVertically(1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			isPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dividing by RATIO halves the movement: a finger moving 60 px down gives dy 30.
			float dy = (ev.getY() - lastY) / RATIO;
			lastY = ev.getY();
			if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
				// A pull down starts only when no pull up is active, and the finger moves down
				// with the content at its top. Once pullDownY > 0 it continues without the top
				// check, so moving the finger back shrinks the pull.
				if (pullUpY == 0 && (pullDownY > 0 || (dy > 0 && canPullDown()))) {
					// 下拉
					pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
					// Crossing refreshDist in either direction toggles between INIT and
					// RELEASE_TO_REFRESH.
					if (state == INIT && pullDownY >= refreshDist) {
						changeState(RELEASE_TO_REFRESH);
					} else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist) {
						changeState(INIT);
					}
					isPulling = true;
				} else if (pullDownY == 0 && (pullUpY < 0 || (dy < 0 && canPullUp()))) {
					// 上拉
					pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
					// pullUpY is negative, so its negation is compared with the footer height.
					if (state == INIT && -pullUpY >= loadmoreDist) {
						changeState(RELEASE_TO_LOAD);
					} else if (state == RELEASE_TO_LOAD && -pullUpY < loadmoreDist) {
						changeState(INIT);
					}
					isPulling = true;
				}
				// isPulling is reset only on ACTION_DOWN, so once a gesture has pulled, its later
				// moves are also relaid out and cancelled.
				if (isPulling) {
					requestLayout();
					// 拉动时不把事件交给内容, 防止误点条目
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past the threshold triggers the action; a release in INIT springs back.
			if (state == RELEASE_TO_REFRESH) {
				// 停在头部高度, 通知刷新
				pullDownY = refreshDist;
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				// Snapping to the negated footer height keeps the footer fully visible while
				// loading.
				pullUpY = -loadmoreDist;
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state == INIT) {
				pullDownY = 0;
				pullUpY = 0;
			}
			// Relays out on every release so the new offset takes effect.
			requestLayout();
			if (isPulling) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		// The children still get each event through super, with pulls turned into ACTION_CANCEL.
		// Returning true keeps the rest of every gesture coming here.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateImageView = refreshView.findViewById(R.id.state_iv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateImageView = loadmoreView.findViewById(R.id.loadstate_iv);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The thresholds follow the children's measured heights, so a taller header needs a longer
		// pull.
		refreshDist = refreshView.getMeasuredHeight();
		loadmoreDist = loadmoreView.getMeasuredHeight();
		// A positive offset moves everything down to reveal the header; a negative one moves it up
		// to reveal the footer. Example: header 100, pullDownY 100 puts the header at 0 to 100 and
		// the content from 100.
		int offset = (int) (pullDownY + pullUpY);
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + pullableView.getMeasuredHeight());
		loadmoreView.layout(0, offset + pullableView.getMeasuredHeight(), loadmoreView.getMeasuredWidth(),
				offset + pullableView.getMeasuredHeight() + loadmoreView.getMeasuredHeight());
	}

	/**
	 * 刷新加载回调接口
	 */
	public interface OnRefreshListener {
		/** 刷新操作 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 加载操作 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
