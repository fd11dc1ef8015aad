/*
 * Inflates the home layout, records tab index 0 in preferences, and fills its container with a
 * child fragment chosen by a segmented radio group. initView runs after inflation because it looks
 * the group up in the inflated view. It shows FragmentZhaomu first, and onCheckedChanged later
 * swaps FragmentZhaomu or FragmentSupport into the same container. The three BaseFragment hooks
 * are empty here, so all setup happens in onCreateView.
 */
package com.lb.cycs360.auto.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lb.cycs360.auto.app.ui.BaseFragment;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.view.SegmentedRadioGroup;
import com.lb.cycs360.auto.app.util.PreferencesUtils;

public class FragmentHome extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    private View view;
    private SegmentedRadioGroup segment_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.fragment_home, container, false);
        // FragmentMessage writes 3 under this same key, so the key holds the index of whichever of
        // these fragments last built its view.
        PreferencesUtils.putInt(getActivity(), "CYCS360_CURRENTTAB_INDEX", 0);
        initView();
        return view;
    }

    public void initView() {
        segment_text = (SegmentedRadioGroup) view.findViewById(R.id.segment_text);
        segment_text.setOnCheckedChangeListener(this);
        Fragment fragment = new FragmentZhaomu();
        // Each new view replaces the child left from an earlier view, and later switches use
        // replace too, so the container holds one child at a time.
        getFragmentManager().beginTransaction().replace(R.id.rl_container, fragment).commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only changes from segment_text pick a child. Any other group routed here is ignored.
        if (group == segment_text) {
            Fragment fragment = null;
            if (checkedId == R.id.zhaomu) {
                fragment = new FragmentZhaomu();
            } else if (checkedId == R.id.support) {
                fragment = new FragmentSupport();
            }
            // Each switch builds a new child instance, so the state of the previous child is not
            // carried over when the user switches back.
            getFragmentManager().beginTransaction().replace(R.id.rl_container, fragment).commit();
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void init() {

    }

}
