/*
 * Sets up the service tab. On creation it records tab index 2 in preferences, then binds the host
 * activity's title bar and its own two entries, and each entry starts its activity. onCreateView
 * runs initViews, initEvents and init in that order, because the later two use the fields the
 * first one sets.
 */
package com.lb.cycs360.auto.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseFragment;
import com.lb.cycs360.auto.app.ui.activity.JizhangActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.RegActivity;
import com.lb.cycs360.auto.app.util.PreferencesUtils;

/**
 * 服务: 找会计、公司注册
 */
public class FragmentService extends BaseFragment implements View.OnClickListener {
	private View mView;
	private TextView mBarName;
	private Button mSearch;
	private RelativeLayout mRlJizhang;// 找会计
	private RelativeLayout mRlReg;// 公司注册

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_service, container, false);
		// The index is stored under CYCS360_CURRENTTAB_INDEX each time this view is created.
		PreferencesUtils.putInt(getActivity(), "CYCS360_CURRENTTAB_INDEX", 2);
		initViews();
		initEvents();
		init();
		return mView;
	}

	@Override
	protected void initViews() {
		// 标题栏在宿主Activity的布局中
		mBarName = (TextView) getActivity().findViewById(R.id.barName);
		// Looked up in the host activity, so the fragment must be attached to one whose layout has
		// barName and btnSearch, or init throws.
		mSearch = (Button) getActivity().findViewById(R.id.btnSearch);
		mRlJizhang = (RelativeLayout) mView.findViewById(R.id.rl_jizhang);
		mRlReg = (RelativeLayout) mView.findViewById(R.id.rl_reg);
	}

	@Override
	protected void initEvents() {
		mRlJizhang.setOnClickListener(this);
		mRlReg.setOnClickListener(this);
	}

	@Override
	protected void init() {
		mBarName.setText(R.string.frame_title_service);
		// GONE hides the search button and gives up its space.
		mSearch.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_jizhang:
			startActivity(JizhangActivity.class);
			break;
		case R.id.rl_reg:
			startActivity(RegActivity.class);
			break;
		default:
			break;
		}
	}
}
