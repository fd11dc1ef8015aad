/*
 * Lets the user pick personality traits from a grid of checkboxes and hands the picks back to the
 * caller as one comma-joined string. onCreate reads the earlier selection from the "trait" extra,
 * binds the views and registers this activity as the click and checked listener. Only then does it
 * pre-check the matching boxes, so each pre-check runs onCheckedChanged and rebuilds retString.
 * Each box has a field that holds its label plus a trailing comma, or an empty string, and
 * retString is their concatenation. The back button and the hardware back key both return
 * retString as the "trait" result extra with RESULT_OK, and neither finishes while it is empty.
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

import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.util.TabToast;

public class TraitActivity extends BaseActivity implements
		android.view.View.OnClickListener,
		android.widget.CompoundButton.OnCheckedChangeListener {
	private Button mBack;
	private TextView mBarName;
	private CheckBox mKl, mYm, mJt, mYmxjs;
	private CheckBox mSh, mYzj, mNx, mYjqx;
	private CheckBox mShzj, mYylj, mAjw, mXx;
	private CheckBox mSybe, mNrr, mNck, mBach;
	private CheckBox mXhgpzsh, mMd, mShpzyqbg;

	/**
	 * Per-trait fragments: each holds its label followed by a comma while its box is checked, else
	 * an empty string; onCheckedChanged joins them into retString.
	 */
	private String kl, ym, jt, ymxjs;
	private String sh, yzj, nx, yjqx;
	private String shzj, yylj, ajw, xx;
	private String sybe, nrr, nck, bach;
	private String xhgpzsh, md, shpzyqbg;
	/**
	 * Current selection returned to the caller; empty means no box is checked.
	 */
	private String retString;

	/**
	 * Selection passed in through the "trait" extra, used only to pre-check boxes in init.
	 */
	private String retS;

	/**
	 * Starting every fragment at "" keeps the concatenation in onCheckedChanged free of "null"
	 * text for boxes never touched.
	 */
	public TraitActivity() {
		kl = "";
		ym = "";
		jt = "";
		ymxjs = "";
		sh = "";
		yzj = "";
		nx = "";
		yjqx = "";
		shzj = "";
		yylj = "";
		ajw = "";
		xx = "";
		sybe = "";
		nrr = "";
		nck = "";
		bach = "";
		xhgpzsh = "";
		md = "";
		shpzyqbg = "";
		retString = "";
		retS = "";
	}

	/**
	 * Also registers this activity with the application's activity list before inflating the
	 * layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_trait);

		// Read before the views exist; init later searches it for each label.
		retS = getIntent().getExtras().getString("trait");

		initViews();
		initEvents();
		// Must follow initEvents: the listeners are already attached, so every box that init
		// checks fires onCheckedChanged and fills retString. In the other order retString would
		// stay empty and the back button would only show the prompt.
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);

		mKl = (CheckBox) findViewById(R.id.kl);
		mYm = (CheckBox) findViewById(R.id.ym);
		mJt = (CheckBox) findViewById(R.id.jt);
		mYmxjs = (CheckBox) findViewById(R.id.ymxjs);

		mSh = (CheckBox) findViewById(R.id.sh);
		mYzj = (CheckBox) findViewById(R.id.yzj);
		mNx = (CheckBox) findViewById(R.id.nx);
		mYjqx = (CheckBox) findViewById(R.id.yjqx);

		mShzj = (CheckBox) findViewById(R.id.shzj);
		mYylj = (CheckBox) findViewById(R.id.yylj);
		mAjw = (CheckBox) findViewById(R.id.ajw);
		mXx = (CheckBox) findViewById(R.id.xx);

		mSybe = (CheckBox) findViewById(R.id.sybe);
		mNrr = (CheckBox) findViewById(R.id.nrr);
		mNck = (CheckBox) findViewById(R.id.nck);
		mBach = (CheckBox) findViewById(R.id.bach);

		mXhgpzsh = (CheckBox) findViewById(R.id.xhgpzsh);
		mMd = (CheckBox) findViewById(R.id.md);
		mShpzyqbg = (CheckBox) findViewById(R.id.shpzyqbg);

	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);

		mKl.setOnCheckedChangeListener(this);
		mYm.setOnCheckedChangeListener(this);
		mJt.setOnCheckedChangeListener(this);
		mYmxjs.setOnCheckedChangeListener(this);

		mSh.setOnCheckedChangeListener(this);
		mYzj.setOnCheckedChangeListener(this);
		mNx.setOnCheckedChangeListener(this);
		mYjqx.setOnCheckedChangeListener(this);

		mShzj.setOnCheckedChangeListener(this);
		mYylj.setOnCheckedChangeListener(this);
		mAjw.setOnCheckedChangeListener(this);
		mXx.setOnCheckedChangeListener(this);

		mSybe.setOnCheckedChangeListener(this);
		mNrr.setOnCheckedChangeListener(this);
		mNck.setOnCheckedChangeListener(this);
		mBach.setOnCheckedChangeListener(this);

		mXhgpzsh.setOnCheckedChangeListener(this);
		mMd.setOnCheckedChangeListener(this);
		mShpzyqbg.setOnCheckedChangeListener(this);
	}

	// Pre-checks the boxes for traits already contained in the passed-in string
	private void init() {
		mBarName.setText("选择您的性格特征");
		// Matching is by substring, so an input such as "开朗,幽默," checks the 开朗 and 幽默 boxes and
		// leaves the rest unchecked; the order and separators in the input do not matter.
		if (retS != null) {
			if (retS.indexOf("开朗") >= 0) {
				mKl.setChecked(true);
			}
			if (retS.indexOf("幽默") >= 0) {
				mYm.setChecked(true);
			}
			if (retS.indexOf("健谈") >= 0) {
				mJt.setChecked(true);
			}
			if (retS.indexOf("随和") >= 0) {
				mSh.setChecked(true);
			}
			if (retS.indexOf("内向") >= 0) {
				mNx.setChecked(true);
			}
			if (retS.indexOf("细心") >= 0) {
				mXx.setChecked(true);
			}
			if (retS.indexOf("腼腆") >= 0) {
				mMd.setChecked(true);
			}
			if (retS.indexOf("有主见") >= 0) {
				mYzj.setChecked(true);
			}
			if (retS.indexOf("有冒险精神") >= 0) {
				mYmxjs.setChecked(true);
			}
			if (retS.indexOf("有进取心") >= 0) {
				mYjqx.setChecked(true);
			}
			if (retS.indexOf("说话直接") >= 0) {
				mShzj.setChecked(true);
			}
			if (retS.indexOf("严于律己") >= 0) {
				mYylj.setChecked(true);
			}
			if (retS.indexOf("爱交往") >= 0) {
				mAjw.setChecked(true);
			}
			if (retS.indexOf("说一不二") >= 0) {
				mSybe.setChecked(true);
			}
			if (retS.indexOf("能容忍") >= 0) {
				mNrr.setChecked(true);
			}
			if (retS.indexOf("能吃苦") >= 0) {
				mNck.setChecked(true);
			}
			if (retS.indexOf("不爱吃喝") >= 0) {
				mBach.setChecked(true);
			}
			if (retS.indexOf("喜欢高品质生活") >= 0) {
				mXhgpzsh.setChecked(true);
			}
			if (retS.indexOf("生活品质要求不高") >= 0) {
				mShpzyqbg.setChecked(true);
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Clears every view and string reference before handing teardown to the base class.
		mBack = null;
		mBarName = null;

		mKl = null;
		mYm = null;
		mJt = null;
		mYmxjs = null;

		mSh = null;
		mYzj = null;
		mNx = null;
		mYjqx = null;

		mShzj = null;
		mYylj = null;
		mAjw = null;
		mXx = null;

		mSybe = null;
		mNrr = null;
		mNck = null;
		mBach = null;

		mXhgpzsh = null;
		mMd = null;
		mShpzyqbg = null;

		kl = null;
		ym = null;
		jt = null;
		ymxjs = null;
		sh = null;
		yzj = null;
		nx = null;
		yjqx = null;
		shzj = null;
		yylj = null;
		ajw = null;
		xx = null;
		sybe = null;
		nrr = null;
		nck = null;
		bach = null;
		xhgpzsh = null;
		md = null;
		shpzyqbg = null;
		retString = null;

		retS = null;

		// Removes the incoming selection from this activity's intent before the base teardown
		// runs.
		getIntent().removeExtra("trait");
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Only a non-empty selection is returned; otherwise the prompt toast shows and the
			// activity stays open.
			if (!"".equals(retString)) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("trait", retString);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				TabToast.makeText(this, "选择您的性格特征");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The empty check comes before the key check, so while nothing is selected every key press
		// shows the prompt and returns false without reaching super.onKeyDown.
		if (!"".equals(retString)) {
			// With a selection, only the back key's down event returns it and finishes; other keys
			// go to the base handling.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("trait", retString);
				setResult(RESULT_OK, intent);
				finish();
				return result;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			TabToast.makeText(this, "选择您的性格特征");
			result = false;
		}
		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Updates only the fragment for the box that changed; an unknown id leaves all fragments
		// as they were before the rebuild.
		switch (buttonView.getId()) {
		case R.id.kl:
			if (isChecked == true)
				kl = "开朗,";
			else
				kl = "";
			break;
		case R.id.ym:
			if (isChecked == true)
				ym = "幽默,";
			else
				ym = "";
			break;
		case R.id.jt:
			if (isChecked == true)
				jt = "健谈,";
			else
				jt = "";
			break;
		case R.id.sh:
			if (isChecked == true)
				sh = "随和,";
			else
				sh = "";
			break;
		case R.id.nx:
			if (isChecked == true)
				nx = "内向,";
			else
				nx = "";
			break;
		case R.id.xx:
			if (isChecked == true)
				xx = "细心,";
			else
				xx = "";
			break;
		case R.id.md:
			if (isChecked == true)
				md = "腼腆,";
			else
				md = "";
			break;
		case R.id.yzj:
			if (isChecked == true)
				yzj = "有主见,";
			else
				yzj = "";
			break;
		case R.id.ymxjs:
			if (isChecked == true)
				ymxjs = "有冒险精神,";
			else
				ymxjs = "";
			break;
		case R.id.yjqx:
			if (isChecked == true)
				yjqx = "有进取心,";
			else
				yjqx = "";
			break;
		case R.id.shzj:
			if (isChecked == true)
				shzj = "说话直接,";
			else
				shzj = "";
			break;
		case R.id.yylj:
			if (isChecked == true)
				yylj = "严于律己,";
			else
				yylj = "";
			break;
		case R.id.ajw:
			if (isChecked == true)
				ajw = "爱交往,";
			else
				ajw = "";
			break;
		case R.id.sybe:
			if (isChecked == true)
				sybe = "说一不二,";
			else
				sybe = "";
			break;
		case R.id.nrr:
			if (isChecked == true)
				nrr = "能容忍,";
			else
				nrr = "";
			break;
		case R.id.nck:
			if (isChecked == true)
				nck = "能吃苦,";
			else
				nck = "";
			break;
		case R.id.bach:
			if (isChecked == true)
				bach = "不爱吃喝,";
			else
				bach = "";
			break;
		case R.id.xhgpzsh:
			if (isChecked == true)
				xhgpzsh = "喜欢高品质生活,";
			else
				xhgpzsh = "";
			break;
		case R.id.shpzyqbg:
			if (isChecked == true)
				shpzyqbg = "生活品质要求不高,";
			else
				shpzyqbg = "";
			break;
		default:
			break;
		}
		// Rebuilds from all fragments in fixed field order, not click order: checking 幽默 then 开朗
		// yields "开朗,幽默,". A non-empty result therefore always ends with a comma.
		retString = "";
		retString = kl + ym + jt + ymxjs + sh + yzj + nx + yjqx + shzj + yylj
				+ ajw + xx + sybe + nrr + nck + bach + xhgpzsh + md
				+ shpzyqbg + retString;
	}

}
