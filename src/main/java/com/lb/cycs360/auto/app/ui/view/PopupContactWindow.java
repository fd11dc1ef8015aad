/*
 * Shows a contact-details sheet for one entry, filling phone, telephone, QQ, email, weibo and a
 * title from the given map and string. A masked phone value hides the whole phone row. The sheet
 * dismisses on a finger-up above its contact block and always anchors to its own content view.
 */
package com.lb.cycs360.auto.app.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;

import java.util.Map;

public class PopupContactWindow extends PopupWindow{

	private View mMenuView;
	
	public PopupContactWindow(final Context context,Map<String, String> map,String mTitle) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popup_employ_contact, null);
		final LinearLayout ll_phonenum = (LinearLayout)mMenuView.findViewById(R.id.ll_phonenum);
		final TextView phonenum = (TextView)mMenuView.findViewById(R.id.phonenum);
		TextView telnum = (TextView)mMenuView.findViewById(R.id.telnum);
		TextView qqnum = (TextView)mMenuView.findViewById(R.id.qqnum);
		TextView email = (TextView)mMenuView.findViewById(R.id.email);
		TextView weibo = (TextView)mMenuView.findViewById(R.id.weibo);
		TextView title = (TextView) mMenuView.findViewById(R.id.title);
		// The map must hold a non-null phonenum. The exact masked value ****** hides the row; any
		// other value is shown.
		if(map.get("phonenum").toString().equals("******")){
			ll_phonenum.setVisibility(View.GONE);
		}else{
			ll_phonenum.setVisibility(View.VISIBLE);
			phonenum.setText(map.get("phonenum").toString());
		}
		// The remaining keys are optional; an absent key leaves that field with the layout's own
		// text.
		if(map.get("telnum") != null){
			telnum.setText(map.get("telnum").toString());
		}
		if(map.get("qqnum") != null){
			qqnum.setText(map.get("qqnum").toString());
		}
		if(map.get("email") != null){
			email.setText(map.get("email").toString());
		}
		if(map.get("weibo") != null){
			weibo.setText(map.get("weibo").toString());
		}
		title.setText(mTitle);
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

				// The top of rl_contact is the boundary: a release above it, in the dimmed
				// background, closes the sheet, and every touch is consumed.
				int height = mMenuView.findViewById(R.id.rl_contact).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
	
	/**
	 * Ignores the passed parent and uses mMenuView as the anchor.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(mMenuView, gravity, x, y);
	}


}
