/*
 * Builds a bottom-anchored option menu fluently: builder() inflates the sheet layout and creates
 * the Dialog, addSheetItem queues names and listeners, and show() turns the queue into rows before
 * showing. builder() must come first, because setCancelable, setCanceledOnTouchOutside and show
 * all use the dialog it creates. A tapped row reports its 1-based position and then closes the
 * dialog.
 */
package com.lb.cycs360.auto.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单: builder()后逐项addSheetItem, 再show()
 */
public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;
	/**
	 * Created on the first addSheetItem; while it is null, show() adds no rows.
	 */
	private List<SheetItem> sheetItemList;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel text closes the dialog without calling any item listener.
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		// 贴在屏幕底部, 与屏幕同宽
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * @param strItem 条目名称
	 * @param color 条目字体颜色(只有蓝色)
	 * @param listener 点击回调, which为条目序号(从1开始)
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		if (sheetItemList == null) {
			sheetItemList = new ArrayList<SheetItem>();
		}
		sheetItemList.add(new SheetItem(strItem, listener));
		return this;
	}

	private void setSheetItems() {
		if (sheetItemList == null) {
			return;
		}
		for (int i = 0; i < sheetItemList.size(); i++) {
			final int index = i + 1;
			final SheetItem sheetItem = sheetItemList.get(i);
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			// Each row is a plain TextView built in code, with 18 sp centred text on a white
			// background.
			textView.setBackgroundResource(R.color.white);
			textView.setTextColor(context.getResources().getColor(R.color.actionsheet_blue));
			// The row height is 45 dp converted to pixels and rounded: at density 2.0 that is 45 *
			// 2 + 0.5 = 90.5, truncated to 90.
			float scale = context.getResources().getDisplayMetrics().density;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * scale + 0.5f));
			// A 1-pixel bottom margin separates consecutive rows.
			params.bottomMargin = 1;
			textView.setLayoutParams(params);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss, so it sees the dialog still showing.
					sheetItem.itemClickListener.onClick(index);
					dialog.dismiss();
				}
			});
			lLayout_content.addView(textView);
		}
	}

	public void show() {
		// Rows are added to lLayout_content only here, at show time.
		setSheetItems();
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;

		SheetItem(String name, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.itemClickListener = itemClickListener;
		}
	}

	public enum SheetItemColor {
		Blue
	}
}
