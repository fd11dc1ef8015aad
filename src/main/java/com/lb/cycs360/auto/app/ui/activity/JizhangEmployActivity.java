/*
 * Collects a work description, a contact method and a form of address for an accounting-service
 * request, and posts them with the request id from the launching Intent and the user id stored in
 * preferences. `init` disables the toolbar confirm button, and `TextChange` enables it only while
 * all three fields hold text. Tapping it checks connectivity, then `save` asks for confirmation,
 * then `saveEmploy` validates and posts. Each validator checks its field and also stores the
 * trimmed text in a field, so `saveEmploy` must run all three before building the parameters. A
 * progress dialog turns into a success or error state, and on success the screen closes two
 * seconds later.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.activity.R;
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
 * 申请会计服务页面
 */
public class JizhangEmployActivity extends BaseActivity implements View.OnClickListener{
	private Button mBack,mBarOk;
	private TextView mBarName,mNickname;
	private EditText mGetname,mWorkinfo,mContact;
	/**
	 * Filled only by the matching validate method with trimmed input. Each one is set back to null
	 * at the start of its validation, so a failed check leaves it null.
	 */
	private String workinfo,contact,getname;
	/**
	 * Read from the "id" extra in `init` and sent as "pid"; it is null when the extra is absent.
	 */
	String id = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
        setContentView(R.layout.activity_employ_jizhang);
        initViews();
        initEvents();
        // Must follow `initViews`, because `init` writes into the views found there.
        init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mBarOk = (Button) findViewById(R.id.barOk);
		mNickname = (TextView) findViewById(R.id.nickname);
		mGetname = (EditText) findViewById(R.id.getname);
		mWorkinfo = (EditText) findViewById(R.id.workinfo);
		mContact = (EditText) findViewById(R.id.contact);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mBarOk.setOnClickListener(this);
		mWorkinfo.addTextChangedListener(new TextChange());
		mContact.addTextChangedListener(new TextChange());
		mGetname.addTextChangedListener(new TextChange());
	}
	
	private void init(){
		id = getIntent().getStringExtra("id");
		mBarName.setText("创业超市-"+getIntent().getStringExtra("nickname"));
		mNickname.setText(getIntent().getStringExtra("nickname"));
		mBarOk.setVisibility(View.VISIBLE);
		// Starts disabled; only `TextChange` turns it on.
		mBarOk.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.barOk:
			// Connectivity is checked before the confirmation dialog, so an offline user never
			// sees the prompt.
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

	
	/**
	 * 保存会计服务信息
	 */
    private void saveEmploy() {
        // 检查数据的合法性
        if (validateWorkinfo()&&
        		validateContact()&&
        		validateGetname()) {
            // Reached only when all three checks pass, run in the order workinfo, contact,
            // getname. The && stops at the first failure, so only one toast appears and that field
            // gets focus. For example, a blank contact means getname is never checked.
            final SweetAlertDialog pDialog = new SweetAlertDialog(
                    JizhangEmployActivity.this,
                    SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText("正在处理中...");
            // Every value here was set by the validators just above; userid comes from the
            // CYCS360_USERID preference.
            RequestParams params = new RequestParams();
            params.put("pid",id);
            params.put("workinfo",workinfo);
            params.put("getname",getname);
            params.put("contact",contact);
            params.put("userid", PreferencesUtils.getString(JizhangEmployActivity.this,"CYCS360_USERID"));
            String urlString = "http://203.0.113.12/platform_app/jizhang/saveEmploy.shtml";
            HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog appears when the request starts and is made non-cancelable, so it
                    // stays until the outcome replaces it.
                    pDialog.show();
                    pDialog.setCancelable(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    pDialog.setTitleText("操作失败")
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        String responseString, Throwable throwable) {
                    // A failure with a non-JSON body goes to the JSON overload, so both failure
                    // kinds show the same error state.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Only status 200 is examined. Inside it, the "success" boolean picks the
                    // outcome, and a missing key throws, which lands in the catch and shows the
                    // error state.
                    if (statusCode == 200) {
                        try {
							if (response.getBoolean("success")) {
								pDialog.setTitleText("操作成功").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
								 // A worker thread waits 2000 ms so the success message stays
								 // readable, then dismisses the dialog and closes the screen.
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
     * Only the confirm button leads on to `saveEmploy`; cancel just closes the prompt.
     */
    private void save(){
    	new SweetAlertDialog(JizhangEmployActivity.this, SweetAlertDialog.WARNING_TYPE)
		.setContentText("您确定要申请该会计服务吗？")
        .setCancelText("取消")
        .setConfirmText("确定")
        .showCancelButton(true)
        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        })
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
                saveEmploy();
            }
        })
        .show();
    }
    
    /**
     * 验证申请内容
     */
    private boolean validateWorkinfo() {
        workinfo = null;
        boolean flag = false;
        if (isNull(mWorkinfo)) {
            showCustomToast("请输入申请内容");
            mWorkinfo.requestFocus();
        } else {
            workinfo = mWorkinfo.getText().toString().trim();
            flag = true;
        }
        return flag;
    }
    
    /**
     * 验证联系方式
     */
    private boolean validateContact() {
        contact = null;
        boolean flag = false;
        if (isNull(mContact)) {
            showCustomToast("请输入联系方式");
            mContact.requestFocus();
        } else {
            contact = mContact.getText().toString().trim();
            flag = true;
        }
        return flag;
    }
    
    /**
     * 验证称呼
     */
    private boolean validateGetname() {
        getname = null;
        boolean flag = false;
        if (isNull(mGetname)) {
            showCustomToast("请输入您的称呼");
            mGetname.requestFocus();
        } else {
            getname = mGetname.getText().toString().trim();
            flag = true;
        }
        return flag;
    }
	
	  /***
     * 判断输入框是否为空
     * 
     * @param editText
     * @return
     */
    private boolean isNull(EditText editText) {
        // Trimming makes input of only spaces count as empty. For example, "   " becomes "" with
        // length 0, so the method returns true.
        String inputValue = editText.getText().toString().trim();
        return (inputValue == null || inputValue.length() <= 0);
    }
    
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
            // This watcher checks the untrimmed length, so a field holding only spaces still
            // enables the button. The validators then reject it with a toast.
            boolean hasWorkinfo = mWorkinfo.getText().length() > 0;
            boolean hasContact = mContact.getText().length() > 0;
            boolean hasGetname = mGetname.getText().length() > 0;
            if (hasWorkinfo && hasContact && hasGetname) {
                mBarOk.setEnabled(true);
            } else {
                mBarOk.setEnabled(false);
            }
        }
    }
    
}
