/*
 * Lets the user pick specialities with ten checkboxes, pre-ticked from the "speciality" string
 * extra by substring match. Each checkbox change updates its own label field, and retString is
 * rebuilt from all of them. The back button or back key returns retString as the RESULT_OK data
 * once it is non-empty; otherwise a toast asks for a choice.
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

public class SpecialityActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	
	private Button mBack;
	private TextView mBarName;
	
	private CheckBox mJs;
	private CheckBox mCp;
	private CheckBox mYy;
	private CheckBox mYx;
	private CheckBox mSj;
	private CheckBox mGl;
	private CheckBox mTz;
	private CheckBox mCw;
	private CheckBox mFl;
	private CheckBox mQt;
	
	/**
	 * Each holds its label plus a trailing comma while its box is checked, and "" otherwise.
	 */
	private String js = "";
	private String cp = "";
	private String yy = "";
	private String yx = "";
	private String sj = "";
	private String gl = "";
	private String tz = "";
	private String cw = "";
	private String fl = "";
	private String qt = "";
	
	/**
	 * retString is the joined selection returned to the caller; retS is the incoming value used
	 * only for pre-ticking.
	 */
	private String retString = "";
	private String retS = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_speciality);
		
		// Assumes the caller passed extras; getExtras() has no fallback here.
		retS = getIntent().getExtras().getString("speciality");
		
		// initEvents runs before init, so the pre-ticking in init fires onCheckedChanged and
		// retString reflects the incoming selection.
		initViews();
		initEvents();
		init();

	}
	
	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mJs = (CheckBox) findViewById(R.id.js);
		mCp = (CheckBox) findViewById(R.id.cp);
		mYy = (CheckBox) findViewById(R.id.yy);
		mYx = (CheckBox) findViewById(R.id.yx);
		mSj = (CheckBox) findViewById(R.id.sj);
		mGl = (CheckBox) findViewById(R.id.gl);
		mTz = (CheckBox) findViewById(R.id.tz);
		mCw = (CheckBox) findViewById(R.id.cw);
		mFl = (CheckBox) findViewById(R.id.fl);
		mQt = (CheckBox) findViewById(R.id.qt);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this); 
		mJs.setOnCheckedChangeListener(this);
		mCp.setOnCheckedChangeListener(this);
		mYy.setOnCheckedChangeListener(this);
		mYx.setOnCheckedChangeListener(this);
		mSj.setOnCheckedChangeListener(this);
		mGl.setOnCheckedChangeListener(this);
		mTz.setOnCheckedChangeListener(this);
		mCw.setOnCheckedChangeListener(this);
		mFl.setOnCheckedChangeListener(this);
		mQt.setOnCheckedChangeListener(this);
	}
	
	private void init() {
		mBarName.setText("选择您的专长");
		if (retS != null) {
			// Substring test, so a label anywhere in retS ticks the box whatever the separators
			// are.
			if (retS.indexOf("技术") >= 0) {
				mJs.setChecked(true);
			}
			if (retS.indexOf("产品") >= 0) {
				mCp.setChecked(true);
			}
			if (retS.indexOf("运营") >= 0) {
				mYy.setChecked(true);
			}
			if (retS.indexOf("营销") >= 0) {
				mYx.setChecked(true);
			}
			if (retS.indexOf("设计") >= 0) {
				mSj.setChecked(true);
			}
			if (retS.indexOf("管理") >= 0) {
				mGl.setChecked(true);
			}
			if (retS.indexOf("投资") >= 0) {
				mTz.setChecked(true);
			}
			if (retS.indexOf("财务") >= 0) {
				mCw.setChecked(true);
			}
			if (retS.indexOf("法律") >= 0) {
				mFl.setChecked(true);
			}
			if (retS.indexOf("其它") >= 0) {
				mQt.setChecked(true);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				// A result is set and the screen closed only when at least one speciality is
				// selected.
				if (!"".equals(retString)) {
					Intent intent = new Intent(SpecialityActivity.this,UserInfoActivity.class);
					intent.putExtra("speciality", retString);
			        setResult(RESULT_OK, intent );
			        finish();
					break;
				} else {
					TabToast.makeText(SpecialityActivity.this, "选择您的专长");
					break;
				}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With nothing selected, any key press shows the toast and returns false without calling
		// super. With a selection, a back key down returns the result, and other keys go to super.
		if (!"".equals(retString)) {
		  if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent(SpecialityActivity.this,UserInfoActivity.class);
			intent.putExtra("speciality", retString);
	        setResult(RESULT_OK, intent );
	        finish();
			return true;
		  }
		  return super.onKeyDown(keyCode, event);
		}else{
			TabToast.makeText(SpecialityActivity.this, "选择您的专长");
			return false;
		}
	}
	
	@Override
	protected void onDestroy() {
		mBack = null;
		mBarName = null;
		mJs = null;
		mCp = null;
		mYy = null;
		mYx = null;
		mSj = null;
		mGl = null;
		mTz = null;
		mCw = null;
		mFl = null;
		mQt = null;
		
		js= null;
		cp= null;
		yy= null;
		yx= null;
		sj= null;
		gl= null;
		tz= null;
		cw= null;
		fl= null;
		qt= null;
		
		
		retString = null;
		retS = null;
		
		// Drops the extra from this activity's intent so the stale value is not read again.
		getIntent().removeExtra("speciality");
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		
        // Each branch updates only the field of the box that changed, then the full string is
        // rebuilt below.
        if (buttonView.getId() == R.id.js) {
        	if (isChecked) {
        		js = "技术,";
        	}else{
        		js = "";
        	}
        }
        if (buttonView.getId() == R.id.cp) {
        	if (isChecked) {
        		cp = "产品,";
        	}else{
        		cp = "";
        	}
        }
        if (buttonView.getId() == R.id.yy) {
        	if (isChecked) {
        		yy = "运营,";
        	}else{
        		yy = "";
        	}
        }
        if (buttonView.getId() == R.id.yx) {
        	if (isChecked) {
        		yx = "营销,";
        	}else{
        		yx = "";
        	}
        }
        if (buttonView.getId() == R.id.sj) {
        	if (isChecked) {
        		sj = "设计,";
        	}else{
        		sj = "";
        	}
        }
        if (buttonView.getId() == R.id.gl) {
        	if (isChecked) {
        		gl = "管理,";
        	}else{
        		gl = "";
        	}
        }
        if (buttonView.getId() == R.id.tz) {
        	if (isChecked) {
        		tz = "投资,";
        	}else{
        		tz = "";
        	}
        }
        if (buttonView.getId() == R.id.cw) {
        	if (isChecked) {
        		cw = "财务,";
        	}else{
        		cw = "";
        	}
        }
        if (buttonView.getId() == R.id.fl) {
        	if (isChecked) {
        		fl = "法律,";
        	}else{
        		fl = "";
        	}
        }
        if (buttonView.getId() == R.id.qt) {
        	if (isChecked) {
        		qt = "其它,";
        	}else{
        		qt = "";
        	}
        }
        // Joins in a fixed order with a trailing comma, not in click order: ticking "产品" then "技术"
        // gives "技术,产品,".
        retString = js + cp + yy + yx + sj + gl + tz + cw + fl + qt;
        
	}
}
