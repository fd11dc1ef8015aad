/*
 * Shows a company registration screen with two actions: the back button closes it, and tapping the
 * layout opens a dialog telling the user to apply on the website instead of the phone.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog;

/**
 * 公司注册申请
 * 手机端暂时不能提交注册申请,请登录网站注册申请
 */
public class RegActivity extends BaseActivity implements View.OnClickListener{

	private Button mBack; //返回按钮
	private TextView mBarName; //标题
	private TextView mTvText; //文本
	private LinearLayout mLayout; //布局
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_reg);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) super.findViewById(R.id.iv_back);
		mBarName = (TextView) super.findViewById(R.id.barName);
		mTvText = (TextView) super.findViewById(R.id.tv_text);
		mLayout = (LinearLayout) super.findViewById(R.id.layout);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mLayout.setOnClickListener(this);
	}

	private void init(){
		mBarName.setText("公司注册");
		// setFlags replaces every paint flag with strike-through plus anti-aliasing, so the text
		// is drawn crossed out.
		mTvText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
			break;
			case R.id.layout:
				open();
			break;
		}
	}
	
	//弹出提示对话框
	private void open(){
		// A new dialog is built on every tap; only its content text is set here before it is
		// shown.
		new SweetAlertDialog(this, 4)
		.setContentText("手机端暂时不能提交注册申请,\n请登录示例平台网站www.portal.example提交注册申请.")
		.show();
	}
}
