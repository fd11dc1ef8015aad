/*
 * Lets the user tick any of fourteen job-position check boxes and sends the picks back to the
 * calling screen as one comma-separated string under the "position" extra. onCreate reads the
 * caller's earlier string, finds the views, registers listeners, and then init ticks every box
 * whose label appears in that string. Because the listeners are already registered, each of those
 * ticks also runs onCheckedChanged, so retString is filled before the user touches anything. Every
 * check change rebuilds retString from fourteen per-box fields in a fixed order. Leaving through
 * the back button or the back key returns a result only when retString is not empty; otherwise a
 * toast asks for a choice.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.app.Activity;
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

/**
 * 选择工作职位界面
 */
public class PositionActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private Button mBack; //返回按钮
	private TextView mBarName; //标题
	private CheckBox mJskf; //技术开发
	private CheckBox mCpjl; //产品经理
	private CheckBox mXmjl; //项目经理
	private CheckBox mZj; //总监
	private CheckBox mJg; //架构
	private CheckBox mYy; //运营
	private CheckBox mYw; //业务
	private CheckBox mScyx; //市场营销
	private CheckBox mSytz; //商业拓展
	private CheckBox mSj; //设计
	private CheckBox mYjs; //应届生
	private CheckBox mQzcy; //全职创业
	private CheckBox mJzcy; //兼职创业
	private CheckBox mZxxs; //在校学生
	/**
	 * Each of these fourteen strings holds its box's label plus a trailing comma while the box is
	 * checked, and "" otherwise; they are the pieces retString is built from.
	 */
	private String jskf = ""; //技术开发
	private String cpjl = ""; //产品经理
	private String xmjl = ""; //项目经理
	private String zj = ""; //总监
	private String jg = ""; //架构
	private String yy = ""; //运营
	private String yw = ""; //业务
	private String scyx = ""; //市场营销
	private String sytz = ""; //商业拓展
	private String sj = ""; //设计
	private String yjs = ""; //应届生
	private String qzcy = ""; //全职创业
	private String jzcy = ""; //兼职创业
	private String zxxs = ""; //在校学生
	/**
	 * Concatenation of the per-box strings above; "" means nothing is selected, and that blocks
	 * leaving the screen.
	 */
	private String retString = ""; //回传消息
	/**
	 * The selection the caller passed in, read once in onCreate and used only by init to pre-tick
	 * boxes.
	 */
	private String retS = ""; //由外部启动获取到的信息
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_position);
		// getString returns null when the extras carry no "position" key, and init skips that
		// case.
		retS = getIntent().getExtras().getString("position");
		initViews();
		// Must run before init so that the pre-ticks in init reach onCheckedChanged and rebuild
		// retString.
		initEvents();
		init();
	}
	@Override
	protected void initViews() {
		mBack = (Button) super.findViewById(R.id.iv_back);
		mBarName = (TextView) super.findViewById(R.id.barName);
		mJskf = (CheckBox) super.findViewById(R.id.jskf);
		mCpjl = (CheckBox) super.findViewById(R.id.cpjl);
		mXmjl = (CheckBox) super.findViewById(R.id.xmjl);
		mZj = (CheckBox) super.findViewById(R.id.zj);
		mJg = (CheckBox) super.findViewById(R.id.jg);
		mYy = (CheckBox) super.findViewById(R.id.yy);
		mYw = (CheckBox) super.findViewById(R.id.yw);
		mScyx = (CheckBox) super.findViewById(R.id.scyx);
		mSytz = (CheckBox) super.findViewById(R.id.sytz);
		mSj = (CheckBox) super.findViewById(R.id.sj);
		mYjs = (CheckBox) super.findViewById(R.id.yjs);
		mQzcy = (CheckBox) super.findViewById(R.id.qzcy);
		mJzcy = (CheckBox) super.findViewById(R.id.jzcy);
		mZxxs = (CheckBox) super.findViewById(R.id.zxxs);
	}
	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mJskf.setOnCheckedChangeListener(this);
		mCpjl.setOnCheckedChangeListener(this);
		mXmjl.setOnCheckedChangeListener(this);
		mZj.setOnCheckedChangeListener(this);
		mJg.setOnCheckedChangeListener(this);
		mYy.setOnCheckedChangeListener(this);
		mYw.setOnCheckedChangeListener(this);
		mScyx.setOnCheckedChangeListener(this);
		mSytz.setOnCheckedChangeListener(this);
		mSj.setOnCheckedChangeListener(this);
		mYjs.setOnCheckedChangeListener(this);
		mQzcy.setOnCheckedChangeListener(this);
		mJzcy.setOnCheckedChangeListener(this);
		mZxxs.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Matching uses substrings, so the separator does not matter; for example "总监,设计," ticks mZj
	 * and mSj and leaves the others unchanged.
	 */
	private void init(){
		mBarName.setText("选择您的工作职位");
		if (retS!=null) {
			if (retS.indexOf("技术开发")>=0) {
				mJskf.setChecked(true);
			}
			if (retS.indexOf("产品经理")>=0) {
				mCpjl.setChecked(true);
			}
			if (retS.indexOf("项目经理")>=0) {
				mXmjl.setChecked(true);
			}
			if (retS.indexOf("总监")>=0) {
				mZj.setChecked(true);
			}
			if (retS.indexOf("架构")>=0) {
				mJg.setChecked(true);
			}
			if (retS.indexOf("运营")>=0) {
				mYy.setChecked(true);
			}
			if (retS.indexOf("业务")>=0) {
				mYw.setChecked(true);
			}
			if (retS.indexOf("设计")>=0) {
				mSj.setChecked(true);
			}
			if (retS.indexOf("市场营销")>=0) {
				mScyx.setChecked(true);
			}
			if (retS.indexOf("商业拓展")>=0) {
				mSytz.setChecked(true);
			}
			if (retS.indexOf("全职创业")>=0) {
				mQzcy.setChecked(true);
			}
			if (retS.indexOf("兼职创业")>=0) {
				mJzcy.setChecked(true);
			}
			if (retS.indexOf("应届生")>=0) {
				mYjs.setChecked(true);
			}
			if (retS.indexOf("在校学生")>=0) {
				mZxxs.setChecked(true);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				// A non-empty selection such as "技术开发,设计," is returned with RESULT_OK and the
				// screen closes.
				if (!"".equals(retString)) {
					Intent intent = new Intent(this,UserInfoActivity.class);
					intent.putExtra("position", retString);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// With nothing selected the screen stays open and only the toast appears.
					TabToast.makeText(this, "选择您的工作职位");
				}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The selection is checked before the key code, so any key pressed while nothing is
		// selected shows the toast, not just back.
		if (!"".equals(retString)) {
			// Only the back key's down event returns the result and consumes the event by
			// returning true.
			if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				Intent intent = new Intent(this,UserInfoActivity.class);
				intent.putExtra("position", retString);
				setResult(Activity.RESULT_OK, intent);
				finish();
				return true;
			}
		} else {
			TabToast.makeText(this, "选择您的工作职位");
		}
		// Every other key, and any key while nothing is selected, reports the event as not
		// handled.
		return false;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case sets only its own field; the rebuild after the switch then picks up the
		// change.
		switch (buttonView.getId()) {
			case R.id.jskf:
				if (isChecked) {
					jskf = "技术开发,";
				} else {
					jskf = "";
				}
			break;
			case R.id.cpjl:
				if (isChecked) {
					cpjl = "产品经理,";
				} else {
					cpjl = "";
				}
			break;
			case R.id.xmjl:
				if (isChecked) {
					xmjl = "项目经理,";
				} else {
					xmjl = "";
				}
			break;
			case R.id.zj:
				if (isChecked) {
					zj = "总监,";
				} else {
					zj = "";
				}
			break;
			case R.id.jg:
				if (isChecked) {
					jg = "架构,";
				} else {
					jg = "";
				}
			break;
			case R.id.yy:
				if (isChecked) {
					yy = "运营,";
				} else {
					yy = "";
				}
			break;
			case R.id.yw:
				if (isChecked) {
					yw = "业务,";
				} else {
					yw = "";
				}
			break;
			case R.id.scyx:
				if (isChecked) {
					scyx = "市场营销,";
				} else {
					scyx = "";
				}
			break;
			case R.id.sytz:
				if (isChecked) {
					sytz = "商业拓展,";
				} else {
					sytz = "";
				}
			break;
			case R.id.sj:
				if (isChecked) {
					sj = "设计,";
				} else {
					sj = "";
				}
			break;
			case R.id.yjs:
				if (isChecked) {
					yjs = "应届生,";
				} else {
					yjs = "";
				}
			break;
			case R.id.qzcy:
				if (isChecked) {
					qzcy = "全职创业,";
				} else {
					qzcy = "";
				}
			break;
			case R.id.jzcy:
				if (isChecked) {
					jzcy = "兼职创业,";
				} else {
					jzcy = "";
				}
			break;
			case R.id.zxxs:
				if (isChecked) {
					zxxs = "在校学生,";
				} else {
					zxxs = "";
				}
			break;
		}
		// Resetting first makes the trailing +retString below add nothing, so the result depends
		// only on the fourteen fields.
		retString = "";
		// The order is fixed, not the click order: ticking 设计 and then 技术开发 gives "技术开发,设计,", and
		// every non-empty result ends with a comma.
		retString = jskf+cpjl+xmjl+zj+jg+yy+yw+scyx+sytz+sj+yjs+qzcy+jzcy+zxxs+retString;
	}
	@Override
	protected void onDestroy() {
		// Drops the view and string references held by this activity before it is destroyed.
		mBack = null;
		mBarName = null;
		mJskf = null;
		mCpjl = null;
		mXmjl = null;
		mZj = null;
		mJg = null;
		mYy = null;
		mYw = null;
		mScyx = null;
		mSytz = null;
		mSj = null;
		mYjs = null;
		mQzcy = null;
		mJzcy = null;
		mZxxs = null;
		jskf = null;
		cpjl = null;
		xmjl = null;
		zj = null;
		jg = null;
		yy = null;
		yw = null;
		scyx = null;
		sytz = null;
		sj = null;
		yjs = null;
		qzcy = null;
		jzcy = null;
		zxxs = null;
		retString = null;
		retS = null;
		// This drops "position" from the intent's extras after the fields are cleared and before
		// super.onDestroy().
		getIntent().removeExtra("position");
		super.onDestroy();
	}
}
