/*
 * Three cascading NumberPickers for province, city and district. The whole tree is parsed once
 * from a bundled JSON asset, and each picker's choices are rebuilt from that tree whenever the
 * picker above it changes. Changing the province reloads cities and then districts; changing the
 * city reloads districts only. The name arrays kept in fields always mirror what each picker
 * displays, so the confirm handler can turn picker values straight into names.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 选择所在区域(省, 市, 区县), 数据取自 assets/city.json,
 * 以 "mCurrentProviceName", "mCurrentCityName", "mCurrentDistrictName" 返回
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener, NumberPicker.OnValueChangeListener {

	private Button mBack, mBarOk;
	private TextView mBarName;
	private NumberPicker mProvince, mCity, mDistrict;

	/** 全部省份: [{"name", "city": [{"name", "area": [区县]}]}] */
	private JSONArray mProvinceDatas;
	/**
	 * Built in the same order as mProvinceDatas, so value i in the province picker means province
	 * i.
	 */
	private String[] mProvinceNames;
	private String[] mCityNames;
	private String[] mDistrictNames;

	/**
	 * These three are filled only when the user confirms, just before they are put into the
	 * result.
	 */
	private String mCurrentProviceName;
	private String mCurrentCityName;
	private String mCurrentDistrictName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_location);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		mBack = (Button) findViewById(R.id.iv_back);
		mBarName = (TextView) findViewById(R.id.barName);
		mBarOk = (Button) findViewById(R.id.barOk);
		mProvince = (NumberPicker) findViewById(R.id.province);
		mCity = (NumberPicker) findViewById(R.id.city);
		mDistrict = (NumberPicker) findViewById(R.id.town);
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mBarOk.setOnClickListener(this);
		mProvince.setOnValueChangedListener(this);
		mCity.setOnValueChangedListener(this);
	}

	private void init() {
		mBarName.setText("所在区域");
		mBarOk.setVisibility(View.VISIBLE);
		// A read or parse error is only logged, and the screen stays open with whatever was set up
		// before the failure.
		try {
			mProvinceDatas = new JSONArray(readAsset("city.json"));
			mProvinceNames = new String[mProvinceDatas.length()];
			for (int i = 0; i < mProvinceDatas.length(); i++) {
				mProvinceNames[i] = mProvinceDatas.getJSONObject(i).getString("name");
			}
			setValues(mProvince, mProvinceNames);
			updateCities();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bytes are collected first and decoded once at the end, so UTF-8 characters split across 4 KB
	 * chunk boundaries stay intact. The stream is closed in finally even when reading fails.
	 */
	private String readAsset(String name) throws Exception {
		InputStream in = getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 换一组显示的值, 回到第一项
	 */
	private void setValues(NumberPicker picker, String[] values) {
		// Displayed values are cleared before the range changes. Otherwise, moving from a province
		// with 3 cities to one with 10 would raise the max to 9 while the picker still indexes the
		// old 3-name array.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		// Resetting to 0 keeps the value inside the new range. The next level down is then rebuilt
		// from index 0.
		picker.setValue(0);
	}

	/**
	 * 省份变化时刷新城市
	 */
	private void updateCities() throws Exception {
		// Uses the province picker's current value as the index into the tree, so that picker must
		// already hold its new values.
		JSONArray cities = mProvinceDatas.getJSONObject(mProvince.getValue()).getJSONArray("city");
		mCityNames = new String[cities.length()];
		for (int i = 0; i < cities.length(); i++) {
			mCityNames[i] = cities.getJSONObject(i).getString("name");
		}
		setValues(mCity, mCityNames);
		// Setting a picker's value in code does not fire the value-change listener, so the
		// districts are refreshed here explicitly.
		updateDistricts();
	}

	/**
	 * 城市变化时刷新区县
	 */
	private void updateDistricts() throws Exception {
		JSONObject city = mProvinceDatas.getJSONObject(mProvince.getValue()).getJSONArray("city")
				.getJSONObject(mCity.getValue());
		// District entries are plain strings in the area array, unlike provinces and cities, which
		// are objects with a name field.
		JSONArray areas = city.getJSONArray("area");
		mDistrictNames = new String[areas.length()];
		for (int i = 0; i < areas.length(); i++) {
			mDistrictNames[i] = areas.getString(i);
		}
		setValues(mDistrict, mDistrictNames);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		try {
			// Only the province and city pickers have this listener, so district changes never
			// need a refresh.
			if (picker == mProvince) {
				updateCities();
			} else if (picker == mCity) {
				updateDistricts();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.barOk:
			// Picker values index straight into the name arrays that were built alongside each
			// picker's displayed values.
			mCurrentProviceName = mProvinceNames[mProvince.getValue()];
			mCurrentCityName = mCityNames[mCity.getValue()];
			mCurrentDistrictName = mDistrictNames[mDistrict.getValue()];
			Intent intent = new Intent();
			intent.putExtra("mCurrentProviceName", mCurrentProviceName);
			intent.putExtra("mCurrentCityName", mCurrentCityName);
			intent.putExtra("mCurrentDistrictName", mCurrentDistrictName);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
