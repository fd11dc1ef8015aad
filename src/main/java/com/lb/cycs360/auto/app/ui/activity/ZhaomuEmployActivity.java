/*
 * Collects an application for the project whose "id" and "project" name come from the launching
 * Intent, and posts it to the server. TextChange enables the save button only while all three text
 * fields are non-empty. The radio group sets methods to 1, 2 or 3, and ten check boxes each add or
 * remove their label in the shared StringBuffer sb. save runs the three validators, which also
 * copy the trimmed text into workinfo, contact and getname, and then requires at least one checked
 * box. It sends everything in one POST and shows progress, success or failure in a
 * SweetAlertDialog; on success the screen closes after two seconds.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.NetUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 应聘招募
 */
public class ZhaomuEmployActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	private  Button mBack;
	private  TextView mBarName;
	private  EditText mWorkinfo;
	private  EditText mContact;
	private  EditText mGetname;
	private  RadioGroup mRadioGroup;
	private  RadioButton methods1;
	private  RadioButton methods2;
	private  RadioButton methods3;
	private  CheckBox mJs;
	private  CheckBox mCp;
	private  CheckBox mYy;
	private  CheckBox mYx;
	private  CheckBox mSj;
	private  CheckBox mGl;
	private  CheckBox mTz;
	private  CheckBox mCw;
	private  CheckBox mFl;
	private  CheckBox mQt;
	private  TextView mProject;
	private  Button mSave;
	private  String workinfo;
	private  String getname;
	private  String contact;
	String project = null;
	/**
	 * Read from the Intent in onCreate and sent as "pid".
	 */
	String id = null;
	/**
	 * Starts at 1, so a form sent without touching the radio group reports 1.
	 */
	private Integer methods = 1;
	/**
	 * Holds space-terminated labels in the order they were checked; checking 技术 and then 产品 gives
	 * "技术 产品 ", which is sent as "supply".
	 */
	private StringBuffer sb = new StringBuffer();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_employ_zhaomu);
		id = getIntent().getExtras().getString("id");
		project = getIntent().getExtras().getString("project");
		initViews();
		initEvents();
		init();		
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mProject = (TextView) findViewById(R.id.project);
		mWorkinfo = (EditText) findViewById(R.id.workinfo);
		mContact = (EditText) findViewById(R.id.contact);
		mGetname = (EditText) findViewById(R.id.getname);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		methods1 = (RadioButton) findViewById(R.id.methods1);
		methods2 = (RadioButton) findViewById(R.id.methods2);
		methods3 = (RadioButton) findViewById(R.id.methods3);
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
		mSave = (Button) findViewById(R.id.btnSave);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(this);
		// Each watcher rechecks all three fields, so an edit in any one of them updates the button
		// state.
		mWorkinfo.addTextChangedListener(new TextChange());
		mContact.addTextChangedListener(new TextChange());
		mGetname.addTextChangedListener(new TextChange());
		mSave.setOnClickListener(this);		
		
		// The ten listeners below share one pattern: checking appends "label ", and unchecking
		// removes the first "label " found. Every label is two characters plus a space, so the
		// deletion spans 3. For "技术 产品 ", unchecking 技术 deletes indices 0 to 3 and leaves "产品 ".
		mJs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					sb.append("技术").append(" ");
				}else{
					sb.delete(sb.indexOf("技术 "), sb.indexOf("技术 ") + 3);
				}
			}
		});
		
		mCp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					sb.append("产品").append(" ");
				}else{
					sb.delete(sb.indexOf("产品 "), sb.indexOf("产品 ") + 3);
				}
			}
		});
		
		mYy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					sb.append("运营").append(" ");
				}else{
					sb.delete(sb.indexOf("运营 "), sb.indexOf("运营 ") + 3);
				}
			}
		});
		
		mYx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					sb.append("营销").append(" ");
				}else{
					sb.delete(sb.indexOf("营销 "), sb.indexOf("营销 ") + 3);
				}
			}
		});
		
		mSj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					sb.append("设计").append(" ");
				}else{
					sb.delete(sb.indexOf("设计 "), sb.indexOf("设计 ") + 3);
				}
			}
		});
		
		mGl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					sb.append("管理").append(" ");
				}else{
					sb.delete(sb.indexOf("管理 "), sb.indexOf("管理 ") + 3);
				}
			}
		});
		
		mTz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					sb.append("投资").append(" ");
				}else{
					sb.delete(sb.indexOf("投资 "), sb.indexOf("投资 ") + 3);
				}
			}
		});
		
		mCw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					sb.append("财务").append(" ");
				}else{
					sb.delete(sb.indexOf("财务 "), sb.indexOf("财务 ") + 3);
				}
			}
		});
		
		mFl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					sb.append("法律").append(" ");
				}else{
					sb.delete(sb.indexOf("法律 "), sb.indexOf("法律 ") + 3);
				}
			}
		});
		
		mQt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					sb.append("其他").append(" ");
				}else{
					sb.delete(sb.indexOf("其他 "), sb.indexOf("其他 ") + 3);
				}
			}
		});
		
	}
	
	/**
	 * The project name is shown both as the bar title and in the form.
	 */
	private void init() {
		mBarName.setText(project);
		mProject.setText(project);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btnSave:
			// Without a connection only a toast appears, and nothing is validated or sent.
			if(NetUtils.isConnected(this)){
				save();
			}else{
				showCustomToast("网络不给力, 请检查您的网络！");
			}
			break;
		default:
			break;
		}
	}

	private void save() {
		// && stops at the first invalid field, so the user gets one toast and focus moves to that
		// field; fields after it are not rechecked.
		if (validateWorkinfo()&&validateContact()
				&&validateGetname()) {
			// The check-box requirement is tested only after all three text fields pass.
			if(sb.length()==0){
				showCustomToast("请勾选您能提供的选项");
				return;
			}
			/**
			 * 加载对话框
			 */
            final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
	        pDialog.setTitleText("正在处理中...");
			RequestParams params = new RequestParams();
			params.put("pid", id);
			params.put("workinfo", workinfo);
			params.put("getname", getname);
			params.put("contact", contact);
			params.put("methods", methods);
			params.put("supply", sb.toString());
			// The user id is whatever string the preferences hold under "CYCS360_USERID".
			params.put("userid", PreferencesUtils.getString(this, "CYCS360_USERID"));
			String urlString = "http://203.0.113.12/platform_app/zhaomu/empolySave.shtml";
			HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onStart() {
					super.onStart();
					pDialog.show();
					pDialog.setCancelable(false);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					pDialog.setTitleText("操作失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// String-bodied failures route to the JSON overload, so both failure kinds
					// show the same error state.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (statusCode == 200) {
						try {
							// Only a "success" flag of true counts as success; a false flag or a
							// thrown exception switches the dialog to the error type.
							if (response.getBoolean("success")) {
								pDialog.setTitleText("操作成功").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
								// The pause of 2000 ms keeps the success state visible before the
								// dialog is dismissed and the activity finishes.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(2000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										pDialog.dismiss();
										finish();
									}
								}).start();
							} else {
								pDialog.setTitleText("操作失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							pDialog.setTitleText("操作失败").changeAlertType(SweetAlertDialog.ERROR_TYPE);
						}
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	}

	
	/**
	 * Clears workinfo first, so a failed check never leaves an old value. The trimmed text must be
	 * at least 30 characters long: 29 is rejected and 30 is accepted.
	 */
	private boolean validateWorkinfo(){
		boolean valid = false;
		workinfo = null;
		if (isNull(mWorkinfo)) {
			showCustomToast("请输入应聘内容");
			mWorkinfo.requestFocus();
		} else {
			String work = mWorkinfo.getText().toString().trim();
			if (work.length() < 30) {
				showCustomToast("应聘内容长度不少于30位");
				mWorkinfo.requestFocus();
			} else {
				workinfo = work;
				valid = true;
			}
		}
		return valid;
	}
	
	/**
	 * Any text that is not blank after trimming is accepted; its format is not checked.
	 */
	private boolean validateContact(){
		boolean valid = false;
		contact = null;
		if (isNull(mContact)) {
			showCustomToast("请输入联系方式");
			mContact.requestFocus();
		} else {
			contact = mContact.getText().toString().trim();
			valid = true;
		}
		return valid;
	}
	
	/**
	 * As with contact, any text that is not blank after trimming is accepted.
	 */
	private boolean validateGetname(){
		boolean valid = false;
		getname = null;
		if (isNull(mGetname)) {
			showCustomToast("请输入您的称呼");
			mGetname.requestFocus();
		} else {
			getname = mGetname.getText().toString().trim();
			valid = true;
		}
		return valid;
	}
		
	/**
	 * The button is enabled on raw length, so text of spaces alone enables it; save still rejects
	 * it through isNull.
	 */
	class TextChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
			boolean hasWorkinfo;
			boolean hasContact;
			boolean hasGetname;

			if (mWorkinfo.getText().length() > 0) {
				hasWorkinfo = true;
			} else {
				hasWorkinfo = false;
			}
			if (mContact.getText().length() > 0) {
				hasContact = true;
			} else {
				hasContact = false;
			}
			if (mGetname.getText().length() > 0) {
				hasGetname = true;
			} else {
				hasGetname = false;
			}

			if (hasWorkinfo && hasContact && hasGetname) {
				mSave.setTextColor(Color.WHITE);
				mSave.setEnabled(true);
			} else {
				// The disabled state uses a fixed pale ARGB color in place of white.
				mSave.setTextColor(0xffd0efc6);
				mSave.setEnabled(false);
			}

		}
	}
	
	/**
	 * Returns true for empty or whitespace-only text.
	 */
	private boolean isNull(EditText editText) {
		boolean result = false;
		String text = editText.getText().toString().trim();
		if (text == null || text.length() <= 0) {
			result = true;
		}
		return result;
	}

	/**
	 * The checked id is compared with the three buttons' ids; any other id leaves methods
	 * unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId==methods1.getId()){
			methods = 1;
		}else if(checkedId==methods2.getId()){
			methods = 2;
		}else if(checkedId==methods3.getId()){
			methods = 3;
		}
	}

	
}
