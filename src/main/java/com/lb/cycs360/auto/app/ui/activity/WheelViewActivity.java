/*
 * Date picker built from three NumberPickers for year, month and day. The year covers the last 80
 * years up to the current one and starts 25 years back. Any year or month change recomputes the
 * day range, so the day picker never offers a day the month lacks. Confirm returns the chosen date
 * as a zero-padded string.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;

import java.util.Calendar;

/**
 * 选择出生年月, 以 "birthday" (yyyy-MM-dd) 返回给个人资料
 */
public class WheelViewActivity extends BaseActivity implements View.OnClickListener, NumberPicker.OnValueChangeListener {

	private Button mBack, mBarOk;
	private TextView mBarName;
	private NumberPicker mYear, mMonth, mDay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_wheelview);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mBarOk = (Button) findViewById(R.id.barOk);
		mYear = (NumberPicker) findViewById(R.id.year);
		mMonth = (NumberPicker) findViewById(R.id.month);
		mDay = (NumberPicker) findViewById(R.id.day);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mBarOk.setOnClickListener(this);
		mYear.setOnValueChangedListener(this);
		mMonth.setOnValueChangedListener(this);
	}

	private void init() {
		mBarName.setText("出生年月");
		mBarOk.setVisibility(View.VISIBLE);
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		mYear.setMinValue(thisYear - 80);
		mYear.setMaxValue(thisYear);
		mYear.setValue(thisYear - 25);
		mMonth.setMinValue(1);
		mMonth.setMaxValue(12);
		mMonth.setValue(1);
		mDay.setMinValue(1);
		// The day range depends on both year and month, so it is computed only after those two are
		// set.
		updateDays();
		mDay.setValue(1);
	}

	/**
	 * 日的范围随年月变化
	 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields, so only the year, the month and day 1 set next
		// determine getActualMaximum.
		calendar.clear();
		// Calendar months are 0-based while the picker shows 1 to 12. Picker month 2 therefore
		// sets index 1, which yields 29 days in a leap year and 28 otherwise.
		calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// The day picker has no listener, so every event here comes from year or month. If the
		// chosen day exceeds the new maximum, NumberPicker lowers it to that maximum.
		updateDays();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.barOk:
			// Month and day are padded to two digits: for example, month 7 and day 3 give "-07-03"
			// after the four-digit year.
			String birthday = String.format("%04d-%02d-%02d", mYear.getValue(), mMonth.getValue(), mDay.getValue());
			Intent intent = new Intent();
			intent.putExtra("birthday", birthday);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
