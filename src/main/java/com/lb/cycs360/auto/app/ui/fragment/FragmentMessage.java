/*
 * Shows a grid of six entries, each with an icon, a title and a count, and opens a matching
 * activity when an entry is tapped by a logged-in user. onCreateView runs initViews, initEvents,
 * getCache and then init. getCache must come before init, because init copies nums into the
 * adapter's maps. The counts come from an AES-encrypted JSON cache file, which is decrypted and
 * then parsed by getData into nums by index. If the user is not logged in, tapping an entry shows
 * a dialog that offers to go to the login screen.
 */
package com.lb.cycs360.auto.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseFragment;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.activity.ConcernActivity;
import com.lb.cycs360.auto.app.ui.activity.EmployActivity;
import com.lb.cycs360.auto.app.ui.activity.LoginActivity;
import com.lb.cycs360.auto.app.ui.activity.PartnerActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.ServiceActivity;
import com.lb.cycs360.auto.app.ui.activity.TeamActivity;
import com.lb.cycs360.auto.app.ui.activity.TeamworkActivity;
import com.lb.cycs360.auto.app.ui.adapter.MessageAdapter;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog;
import com.lb.cycs360.auto.app.util.AESUtils;
import com.lb.cycs360.auto.app.util.FileUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FragmentMessage extends BaseFragment {

    private View mView;
    private TextView mBarName;
    private Button mSearch;
    private GridView mLayout;
    /**
     * titles, srcs and nums line up by index with each other and with the click handler's switch
     * cases. init loops over titles.length and indexes the other two arrays with it, so they must
     * be at least as long.
     */
    private String[] titles = {"我的招募", "我的应募", "收到创业邀请", "发出创业邀请", "申请服务", "我的关注"};
    int[] srcs = {R.drawable.zhaomu, R.drawable.employ, R.drawable.support, R.drawable.support_employ, R.drawable.service, R.drawable.guanzhu};
    ArrayList<HashMap<String, Object>> listItem;
    /**
     * Starts as six zeros and is overwritten by getCache or getData each time the view is created.
     */
    int[] nums = new int[6];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = layoutInflater.inflate(R.layout.fragment_message, container, false);
        PreferencesUtils.putInt(getActivity(), "CYCS360_CURRENTTAB_INDEX", 3);
        initViews();
        initEvents();
        getCache();
        init();
        return mView;
    }

    @Override
    protected void initViews() {
        // mBarName and mSearch are found in the hosting activity rather than in mView, so init
        // changes the activity's shared title bar.
        mBarName = (TextView) getActivity().findViewById(R.id.barName);
        mSearch = (Button) getActivity().findViewById(R.id.btnSearch);
        mLayout = (GridView) mView.findViewById(R.id.layout);
    }

    @Override
    protected void initEvents() {
        mLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击后去除tips
                HashMap<String, Object> info = (HashMap<String, Object>) mLayout.getItemAtPosition(position);
                // Map values are typed Object, so the count that init stored is read back through
                // toString and parsed.
                Integer num = Integer.valueOf(info.get("num").toString());
                final ImageView tips = (ImageView) view.findViewById(R.id.tips);
                // The badge is hidden before the login check, so it disappears even when the tap
                // ends in the login dialog.
                tips.setVisibility(View.GONE);
                boolean isLogin = PreferencesUtils.getBoolean(getActivity(), "IS_LOGIN");
                if (isLogin) {
                    // Position equals the array index. For example, tapping position 2 saves
                    // nums[2] under CYCS360_SUPPORT1 and opens TeamworkActivity.
                    switch (position) {
                        case 0:
                            PreferencesUtils.putInt(getActivity(), "CYCS360_ZHAOMU1", num);
                            startActivity(TeamActivity.class);
                            break;
                        case 1:
                            PreferencesUtils.putInt(getActivity(), "CYCS360_ZHAOMU2", num);
                            startActivity(EmployActivity.class);
                            break;
                        case 2:
                            PreferencesUtils.putInt(getActivity(), "CYCS360_SUPPORT1", num);
                            startActivity(TeamworkActivity.class);
                            break;
                        case 3:
                            PreferencesUtils.putInt(getActivity(), "CYCS360_SUPPORT2", num);
                            startActivity(PartnerActivity.class);
                            break;
                        case 4:
                            PreferencesUtils.putInt(getActivity(), "CYCS360_SERVICE", num);
                            startActivity(ServiceActivity.class);
                            break;
                        case 5:
                            PreferencesUtils.putInt(getActivity(), "CYCS360_GUANZHU", num);
                            startActivity(ConcernActivity.class);
                            break;
                    }
                } else {
                    login();
                }
            }
        });
    }

    @Override
    protected void init() {
        mBarName.setText(R.string.frame_title_message);
        mSearch.setVisibility(View.GONE);
        listItem = new ArrayList<HashMap<String, Object>>();
        // Builds one map per title with keys iv, tv and num. The click handler later reads num
        // back from the clicked item.
        for (int i = 0; i < titles.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("iv", srcs[i]);
            map.put("tv", titles[i]);
            map.put("num", nums[i]);
            listItem.add(map);
        }
        MessageAdapter adapter = new MessageAdapter(getActivity(), listItem);
        mLayout.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void getCache() {
        try {
            // The file name is appended directly to CACHE_PATH, with no separator added here.
            String jsonPath = Constant.CACHE_PATH + "employ_state";
            if (FileUtils.isFileExist(jsonPath)) {
                //读取文件并解密
                String content = FileUtils.readFile(jsonPath).toString();
                // Any exception while reading or decrypting is printed and swallowed, which leaves
                // nums unchanged.
                String jsonString = AESUtils.decrypt(Constant.AES, content);
                getData(jsonString);
            } else {
                //初始化
                nums[0] = 0;
                nums[1] = 0;
                nums[2] = 0;
                nums[3] = 0;
                nums[4] = 0;
                nums[5] = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getData(String retString) {
        try {
            // All six keys are required. getInt throws if one is missing or not numeric, and
            // because every read happens before any assignment, a single bad key leaves all of
            // nums unchanged.
            JSONObject object = new JSONObject(retString);
            Integer zhaomu1 = object.getInt("zhaomu1");
            Integer zhaomu2 = object.getInt("zhaomu2");
            Integer support1 = object.getInt("support1");
            Integer support2 = object.getInt("support2");
            Integer service = object.getInt("service");
            Integer guanzhu = object.getInt("guanzhu");
            nums[0] = zhaomu1;
            nums[1] = zhaomu2;
            nums[2] = support1;
            nums[3] = support2;
            nums[4] = service;
            nums[5] = guanzhu;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only from the grid click handler when IS_LOGIN is false.
     */
    private void login() {
        // dialog type 3: warning
        SweetAlertDialog sDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        sDialog.setTitleText("您目前没有登录?")
                .setContentText("您是否现在登录")
                .setCancelText("取消").setConfirmText("确定")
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
                        // Confirming closes the hosting activity and then opens LoginActivity.
                        // Cancelling only dismisses the dialog.
                        getActivity().finish();
                        startActivity(LoginActivity.class);
                    }
                })
                .show();
    }
}
