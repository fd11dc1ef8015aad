/*
 * Lets the user tick any of eleven labelled checkboxes and hands the ticked labels back to the
 * caller as one comma-terminated string. onCreate reads the caller's "experience" extra, then runs
 * initViews, initEvents and init in that order. init pre-ticks every box whose label occurs in
 * that extra. Each checked-change callback sets or clears that box's label field and rebuilds
 * retString from all eleven fields. The back button and the back key return retString with
 * RESULT_OK only when it is non-empty; otherwise a toast prompts and the screen stays open.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.util.TabToast;

public class ExperienceActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Button mBack;
	private TextView mBarName;
	private CheckBox mYxyg, mJjcy, mDgs, mZmqy, mGxl, mHg, mCccy, mLxcy, mZyff, mZyq, mKhy;
	/**
	 * Each field holds its box's label followed by a comma while the box is ticked, and ""
	 * otherwise.
	 */
	private String yxyg = "", jjcy = "", dgs = "", zmqy = "", gxl = "", hg = "", cccy = "", lxcy = "", zyff = "",
			zyq = "", khy = "";
	/**
	 * retString is the value sent back to the caller; retS is the incoming "experience" extra,
	 * which is null when the bundle has no such key.
	 */
	private String retString = "", retS = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_experience);
		retS = this.getIntent().getExtras().getString("experience");
		initViews();
		initEvents();
		// init runs after initEvents, so each setChecked(true) it makes on an unticked box goes
		// through onCheckedChanged and fills retString. A caller that passes an earlier selection
		// can therefore leave again at once.
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) this.findViewById(R.id.iv_back);
		mBarName = (TextView) this.findViewById(R.id.barName);
		mYxyg = (CheckBox) this.findViewById(R.id.yxyg);
		mJjcy = (CheckBox) this.findViewById(R.id.jjcy);
		mDgs = (CheckBox) this.findViewById(R.id.dgs);
		mZmqy = (CheckBox) this.findViewById(R.id.zmqy);
		mGxl = (CheckBox) this.findViewById(R.id.gxl);
		mHg = (CheckBox) this.findViewById(R.id.hg);
		mCccy = (CheckBox) this.findViewById(R.id.cccy);
		mLxcy = (CheckBox) this.findViewById(R.id.lxcy);
		mZyff = (CheckBox) this.findViewById(R.id.zyff);
		mZyq = (CheckBox) this.findViewById(R.id.zyq);
		mKhy = (CheckBox) this.findViewById(R.id.khy);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);

		mYxyg.setOnCheckedChangeListener(this);
		mJjcy.setOnCheckedChangeListener(this);
		mDgs.setOnCheckedChangeListener(this);
		mZmqy.setOnCheckedChangeListener(this);
		mGxl.setOnCheckedChangeListener(this);
		mHg.setOnCheckedChangeListener(this);
		mCccy.setOnCheckedChangeListener(this);
		mLxcy.setOnCheckedChangeListener(this);
		mZyff.setOnCheckedChangeListener(this);
		mZyq.setOnCheckedChangeListener(this);
		mKhy.setOnCheckedChangeListener(this);
	}

	private void init() {
		mBarName.setText("选择您的阅历");
		if (retS != null) {
			// Matching is by substring, not by splitting on commas: retS "海归,专业强," ticks mHg and
			// mZyq and leaves the other boxes as laid out.
			if (retS.indexOf("优秀员工") >= 0) {
				mYxyg.setChecked(true);
			}
			if (retS.indexOf("积极创业") >= 0) {
				mJjcy.setChecked(true);
			}
			if (retS.indexOf("大公司") >= 0) {
				mDgs.setChecked(true);
			}
			if (retS.indexOf("高学历") >= 0) {
				mGxl.setChecked(true);
			}
			if (retS.indexOf("知名企业") >= 0) {
				mZmqy.setChecked(true);
			}
			if (retS.indexOf("海归") >= 0) {
				mHg.setChecked(true);
			}
			if (retS.indexOf("专业强") >= 0) {
				mZyq.setChecked(true);
			}
			if (retS.indexOf("跨行业") >= 0) {
				mKhy.setChecked(true);
			}
			if (retS.indexOf("初次创业") >= 0) {
				mCccy.setChecked(true);
			}
			if (retS.indexOf("连续创业") >= 0) {
				mLxcy.setChecked(true);
			}
			if (retS.indexOf("资源丰富") >= 0) {
				mZyff.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Only a non-empty selection closes the screen; the result intent carries retString
			// under the same "experience" key the caller sent.
			if (!"".equals(retString)) {
				Intent intent = new Intent(ExperienceActivity.this, UserInfoActivity.class);
				intent.putExtra("experience", retString);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				TabToast.makeText(ExperienceActivity.this, "选择您的阅历");
			}
			break;
		default:
			break;
		}
	}

	// Keys are swallowed until at least one item is selected
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With nothing selected, the toast shows, super.onKeyDown is not called and false is
		// returned. With a selection, only a back key-down returns the result, and every other key
		// goes to super.
		boolean handled = false;
		if (!"".equals(retString)) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent intent = new Intent(ExperienceActivity.this, UserInfoActivity.class);
				intent.putExtra("experience", retString);
				setResult(RESULT_OK, intent);
				finish();
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			TabToast.makeText(ExperienceActivity.this, "选择您的阅历");
		}
		return handled;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.yxyg:
			if (isChecked) {
				yxyg = "优秀员工,";
			} else {
				yxyg = "";
			}
			break;
		case R.id.jjcy:
			if (isChecked) {
				jjcy = "积极创业,";
			} else {
				jjcy = "";
			}
			break;
		case R.id.dgs:
			if (isChecked) {
				dgs = "大公司,";
			} else {
				dgs = "";
			}
			break;
		case R.id.gxl:
			if (isChecked) {
				gxl = "高学历,";
			} else {
				gxl = "";
			}
			break;
		case R.id.zmqy:
			if (isChecked) {
				zmqy = "知名企业,";
			} else {
				zmqy = "";
			}
			break;
		case R.id.hg:
			if (isChecked) {
				hg = "海归,";
			} else {
				hg = "";
			}
			break;
		case R.id.zyq:
			if (isChecked) {
				zyq = "专业强,";
			} else {
				zyq = "";
			}
			break;
		case R.id.khy:
			if (isChecked) {
				khy = "跨行业,";
			} else {
				khy = "";
			}
			break;
		case R.id.cccy:
			if (isChecked) {
				cccy = "初次创业,";
			} else {
				cccy = "";
			}
			break;
		case R.id.lxcy:
			if (isChecked) {
				lxcy = "连续创业,";
			} else {
				lxcy = "";
			}
			break;
		case R.id.zyff:
			if (isChecked) {
				zyff = "资源丰富,";
			} else {
				zyff = "";
			}
			break;
		default:
			break;
		}
		retString = "";
		// The string is built in field order, not tick order: ticking hg and then yxyg gives
		// "优秀员工,海归,", with a trailing comma whenever it is non-empty.
		retString = yxyg + jjcy + dgs + zmqy + gxl + hg + cccy + lxcy + zyff + zyq + khy;
	}

	@Override
	protected void onDestroy() {
		mBack = null;
		mBarName = null;
		mYxyg = mJjcy = mDgs = mZmqy = mGxl = mHg = mCccy = mLxcy = mZyff = mZyq = mKhy = null;
		yxyg = jjcy = dgs = zmqy = gxl = hg = cccy = lxcy = zyff = zyq = khy = null;
		retString = retS = null;
		// Removes the extra from the intent this activity was started with, before the base
		// teardown.
		this.getIntent().removeExtra("experience");
		super.onDestroy();
	}
}
