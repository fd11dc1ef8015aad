/*
 * Main screen combining a left drawer holding a menu fragment with a bottom FragmentTabHost of
 * four tabs. On creation it stores the installed version code in preferences, builds the tabs,
 * restores the message badge and the last tab from preferences, and posts a version check. The
 * reply to that check sets upToDate or offers a download. closeLeftMenu, clear and exit are public
 * for other parts of the UI to call.
 */
package com.lb.cycs360.auto.app.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.ui.BaseActivity;
import com.lb.cycs360.auto.app.ui.Constant;
import com.lb.cycs360.auto.app.ui.fragment.FragmentHome;
import com.lb.cycs360.auto.app.ui.fragment.FragmentMessage;
import com.lb.cycs360.auto.app.ui.fragment.FragmentNews;
import com.lb.cycs360.auto.app.ui.fragment.FragmentService;
import com.lb.cycs360.auto.app.ui.fragment.MenuLeftFragment;
import com.lb.cycs360.auto.app.ui.view.dialog.SweetAlertDialog;
import com.lb.cycs360.auto.app.util.HttpUtils;
import com.lb.cycs360.auto.app.util.PreferencesUtils;
import com.lb.cycs360.auto.app.util.TabToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 主界面: 侧滑菜单与底部标签
 */
public class MainActivity extends BaseActivity {

	/** 清除缓存时保留的登录信息 */
	private static final List<String> ACCOUNT_FILES = Arrays.asList("userbase", "userinfo", "employ_state");

	/** 1 表示已是最新版本 */
	public int upToDate = 0;

	private DrawerLayout mDrawerLayout;
	private FragmentTabHost mTabHost;
	/**
	 * Stays 0 if the package lookup fails, and in that case 0 is both stored and sent in the
	 * version check.
	 */
	private int mVersionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
		setContentView(R.layout.activity_main);
		try {
			mVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		PreferencesUtils.putInt(this, Constant.CYCS360_VERSION, mVersionCode);
		initViews();
		initEvents();
		// 启动时检查一次, 菜单的检查更新即可读到 upToDate
		checkVersion();
	}

	@Override
	protected void initViews() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
		getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu, new MenuLeftFragment()).commit();
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to run before any addTab, because it binds the host to the fragment manager
		// and to the container that tab fragments are swapped into.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		addTab(R.string.tab_friend, R.drawable.tab_home, FragmentHome.class);
		addTab(R.string.tab_news, R.drawable.tab_news, FragmentNews.class);
		addTab(R.string.tab_service, R.drawable.tab_profile, FragmentService.class);
		View message = addTab(R.string.tab_message, R.drawable.tab_message, FragmentMessage.class);
		// 有新消息时标签显示提示
		message.findViewById(R.id.tips).setVisibility(
				PreferencesUtils.getBoolean(this, "CYCS360_TAB_MESSAGE") ? View.VISIBLE : View.GONE);
		// 回到上次所在的标签
		int index = PreferencesUtils.getInt(this, Constant.CYCS360_CURRENTTAB_INDEX);
		// The first added tab is already current, so only a positive saved index needs a switch.
		if (index > 0) {
			mTabHost.setCurrentTab(index);
		}
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * Inflates a custom indicator with an icon and a label, and uses the label text as the tab
	 * tag. It returns the indicator so the caller can adjust it, as is done for the message badge.
	 */
	private View addTab(int name, int icon, Class<?> fragment) {
		View indicator = View.inflate(this, R.layout.tab_item, null);
		((ImageView) indicator.findViewById(R.id.imageview)).setImageResource(icon);
		((TextView) indicator.findViewById(R.id.textView)).setText(name);
		mTabHost.addTab(mTabHost.newTabSpec(getString(name)).setIndicator(indicator), fragment, null);
		return indicator;
	}

	public void closeLeftMenu() {
		mDrawerLayout.closeDrawer(Gravity.LEFT);
	}

	/**
	 * 清除图片与列表缓存, 保留登录信息
	 */
	public void clear() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
		deleteCache(new File(Constant.CACHE_PATH));
		TabToast.makeText(this, "缓存已清除");
	}

	/**
	 * Deletes files only, recursively; directories are left in place even when emptied. Files
	 * named in ACCOUNT_FILES are kept at any depth. A missing or unreadable directory lists as
	 * null and is skipped.
	 */
	private void deleteCache(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteCache(file);
			} else if (!ACCOUNT_FILES.contains(file.getName())) {
				file.delete();
			}
		}
	}

	/**
	 * 检查更新: 已是最新时 upToDate 为 1, 否则提示下载新版本
	 */
	public void checkVersion() {
		String urlString = "http://203.0.113.12/platform_app/version/check.shtml";
		RequestParams params = new RequestParams();
		params.put("version", mVersionCode);
		HttpUtils.post(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// If the success flag is false nothing changes, and any parse error is only
					// logged, so upToDate keeps its previous value.
					if (response.getBoolean("success")) {
						// The msg field is itself a JSON string, so it is parsed a second time.
						JSONObject msg = new JSONObject(response.getString("msg"));
						// A server version that is not greater than the installed one counts as up
						// to date. For example, with installed 12, a server value of 12 sets
						// upToDate to 1, while 13 shows the download prompt with its versionName.
						if (msg.getInt("version") <= mVersionCode) {
							upToDate = 1;
						} else {
							upToDate = 0;
							// The returned url is relative, so the server host is prepended before
							// it is offered.
							update(msg.getString("versionName"), "http://203.0.113.12" + msg.getString("url"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void update(String versionName, final String url) {
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("发现新版本 " + versionName)
				.setContentText("是否现在下载?").setCancelText("以后再说")
				.setConfirmText("下载").showCancelButton(true)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						// The link is opened by whatever app handles ACTION_VIEW for that URI.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).show();
	}

	public void exit() {
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("确定要退出吗?")
				.setCancelText("取消").setConfirmText("退出").showCancelButton(true)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismiss();
						// Finishes every registered activity, not only this one, which closes the
						// app's screens together.
						mApplication.finishActivity();
					}
				}).show();
	}
}
