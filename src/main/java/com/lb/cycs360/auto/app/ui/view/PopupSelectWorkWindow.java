/*
 * A full-width popup inflated from popup_select_work, with five buttons that all report to the
 * single listener the caller passes in. The caller tells the buttons apart in that listener. The
 * content view consumes its touches, and lifting a finger above the top of rl_exper dismisses the
 * popup. showAtLocation ignores the parent it is given and passes its own content view instead.
 */
package com.lb.cycs360.auto.app.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lb.cycs360.auto.app.ui.activity.R;

/**
 * 选择工作经验窗口
 */
public class PopupSelectWorkWindow extends PopupWindow{

	/**
	 * The inflated content; the touch listener and showAtLocation both rely on it.
	 */
	private View mMenuView;
	Button bt_yi;
	Button bt_er;
	Button bt_san;
	Button bt_si;
	Button bt_wu;
	
	public PopupSelectWorkWindow(final Context context,View.OnClickListener itemsOnClick){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_select_work, null);
		bt_yi = (Button) mMenuView.findViewById(R.id.btn_yi);
		bt_er = (Button) mMenuView.findViewById(R.id.btn_er);
		bt_san = (Button) mMenuView.findViewById(R.id.btn_san);
		bt_si = (Button) mMenuView.findViewById(R.id.btn_si);
		bt_wu = (Button) mMenuView.findViewById(R.id.btn_wu);
		// 设置按钮监听
		bt_yi.setOnClickListener(itemsOnClick);
		bt_er.setOnClickListener(itemsOnClick);
		bt_san.setOnClickListener(itemsOnClick);
		bt_si.setOnClickListener(itemsOnClick);
		bt_wu.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AppTheme);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				// The top of rl_exper is the boundary; a finger released above it counts as
				// outside the choices.
				int height = mMenuView.findViewById(R.id.rl_exper).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}				
				}				
				// Returning true consumes every touch on the content view, not only the ones that
				// dismiss.
				return true;
			}
		});

	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// The parent argument is replaced by mMenuView.
		super.showAtLocation(mMenuView, gravity, x, y);
	}
}
