package com.lb.cycs360.auto.app.zhaomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.ImagePagerActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.SearchZhaomuActivity;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuEmployActivity;
import com.lb.cycs360.auto.app.ui.fragment.FragmentSupport;
import com.lb.cycs360.auto.app.ui.fragment.FragmentZhaomu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The home tab's recruitment jobs (issue 4), each from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeZhaomuTest {

	@Test
	public void segmentsSwitchBetweenRecruitmentAndPartnerLists() {
		MainActivity main = AppDriver.startApp();
		AppDriver.await(() -> list(main).getCount() == 10);
		AppDriver.click(main, R.id.support);
		FragmentSupport support = AppDriver.await(() -> child(main) instanceof FragmentSupport ? (FragmentSupport) child(main) : null);
		ListView partners = (ListView) support.getView().findViewById(R.id.content_view);
		AppDriver.await(() -> partners.getCount() > 0);
		AppDriver.click(main, R.id.zhaomu);
		AppDriver.await(() -> list(main).getCount() == 10);
		assertEquals("创业招募", ((TextView) main.findViewById(R.id.barName)).getText().toString());
	}

	@Test
	public void listPagesUpAndDownAndShowsItsCacheOffline() {
		MainActivity main = AppDriver.startApp();
		ListView list = list(main);
		AppDriver.await(() -> list.getCount() == 10);
		TextView province = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.province);
		assertEquals("福建省厦门市思明区", province.getText().toString());
		// the latest update of row 3 has three photos: the second opens the pager there
		AdapterView<?> photos = (AdapterView<?>) list.getAdapter().getView(3, null, list).findViewById(R.id.gridView);
		assertEquals(3, photos.getAdapter().getCount());
		photos.performItemClick(null, 1, 1);
		ImagePagerActivity pager = AppDriver.next(main, ImagePagerActivity.class);
		assertTrue(pager.getIntent().getStringArrayExtra("image_urls")[1].endsWith("/resources/upload/dynamic/d2.png"));
		assertEquals(1, pager.getIntent().getIntExtra("image_index", 0));
		pull(list, -1);
		AppDriver.await(() -> list.getCount() == 12);
		pull(list, -1);
		assertTrue(ShadowToast.showedCustomToast("目前没有新数据", R.id.toast_text));
		assertEquals(12, list.getCount());
		pull(list, 1);
		AppDriver.await(() -> list.getCount() == 10);

		offline();
		pull(list, -1);
		assertTrue(ShadowToast.showedCustomToast("网络不给力, 请检查您的网络！", R.id.toast_text));
		ListView cached = list(AppDriver.startApp());
		assertEquals(10, cached.getCount());
		assertEquals("校园共享厨房", row(cached, 0).get("project"));
	}

	@Test
	public void filterShowsOnlyMatchingRecruitments() {
		MainActivity main = AppDriver.startApp();
		ListView list = list(main);
		AppDriver.await(() -> list.getCount() == 10);
		choose(main, R.id.tv_status, R.id.section_list, "已上线");
		AppDriver.await(() -> list.getCount() == 3);
		choose(main, R.id.tv_district, R.id.section_grid, "广东");
		AppDriver.await(() -> list.getCount() == 1);
		assertEquals("家政服务预约平台", row(list, 0).get("project"));
		assertEquals("已上线", ((TextView) main.findViewById(R.id.tv_status)).getText().toString());
		// back to the default status: every recruitment in Guangdong
		choose(main, R.id.tv_status, R.id.section_list, "默认");
		AppDriver.await(() -> list.getCount() == 2);
		assertEquals("状态", ((TextView) main.findViewById(R.id.tv_status)).getText().toString());
	}

	@Test
	public void searchByKeywordFromTheCloud() {
		MainActivity main = AppDriver.startApp();
		AppDriver.click(main, R.id.btnSearch);
		SearchZhaomuActivity search = AppDriver.next(main, SearchZhaomuActivity.class);
		AppDriver.click(search, R.id.search);
		assertTrue(ShadowToast.showedCustomToast("请输入关键字！", R.id.toast_text));

		withText((ViewGroup) search.findViewById(R.id.keywordsflow), "开发中").performClick();
		assertEquals("开发中", ((TextView) search.findViewById(R.id.keyword)).getText().toString());
		AppDriver.click(search, R.id.search);
		ListView list = (ListView) search.findViewById(R.id.content_view);
		AppDriver.await(() -> list.getAdapter() != null && list.getCount() == 4);
		assertEquals(View.VISIBLE, search.findViewById(R.id.listview).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.tags).getVisibility());
		TextView province = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.province);
		assertEquals("上海市徐汇区", province.getText().toString());

		AppDriver.type(search, R.id.keyword, "");
		assertFalse(search.findViewById(R.id.search).isEnabled());
		AppDriver.type(search, R.id.keyword, "猪蹄");
		AppDriver.click(search, R.id.search);
		AppDriver.await(() -> search.findViewById(R.id.tags).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void applyChecksTheFormAndStoresTheApplication() {
		MainActivity main = AppDriver.startApp();
		String userid = AppDriver.login("zmapply" + System.nanoTime(), "123456");
		// the extras ZhaomuDetailActivity passes with "立即投递"
		Bundle extras = new Bundle();
		extras.putString("id", "3");
		extras.putString("project", "家政服务预约平台");
		ZhaomuEmployActivity form = Robolectric.buildActivity(ZhaomuEmployActivity.class,
				new Intent(main, ZhaomuEmployActivity.class).putExtras(extras)).setup().get();
		assertEquals("家政服务预约平台", ((TextView) form.findViewById(R.id.project)).getText().toString());

		AppDriver.type(form, R.id.workinfo, "做过三年本地生活运营");
		AppDriver.type(form, R.id.contact, "13900000009");
		assertFalse(form.findViewById(R.id.btnSave).isEnabled());
		AppDriver.type(form, R.id.getname, "小赵");
		assertTrue(form.findViewById(R.id.btnSave).isEnabled());
		AppDriver.click(form, R.id.btnSave);
		assertTrue(ShadowToast.showedCustomToast("应聘内容长度不少于30位", R.id.toast_text));

		String workinfo = "做过三年本地生活运营，负责过两个城市的家政商家入驻和订单增长，希望加入团队负责城市运营。";
		AppDriver.type(form, R.id.workinfo, workinfo);
		AppDriver.click(form, R.id.btnSave);
		assertTrue(ShadowToast.showedCustomToast("请勾选您能提供的选项", R.id.toast_text));

		AppDriver.click(form, R.id.yy);
		AppDriver.click(form, R.id.yx);
		AppDriver.click(form, R.id.yx);
		AppDriver.click(form, R.id.methods3);
		AppDriver.click(form, R.id.btnSave);
		List<Map<String, Object>> applications = AppDriver.await(() -> {
			List<Map<String, Object>> rows = AppDriver.server().store.where("zhaomu_employ", "userid", userid);
			return rows.isEmpty() ? null : rows;
		});
		assertEquals(1, applications.size());
		Map<String, Object> application = applications.get(0);
		assertEquals("3", application.get("pid"));
		assertEquals(workinfo, application.get("workinfo"));
		assertEquals("小赵", application.get("getname"));
		assertEquals("13900000009", application.get("contact"));
		assertEquals("3", application.get("methods"));
		assertEquals("运营 ", application.get("supply"));
	}

	private static Object child(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.rl_container);
	}

	private static ListView list(MainActivity main) {
		FragmentZhaomu fragment = AppDriver.await(() -> child(main) instanceof FragmentZhaomu ? (FragmentZhaomu) child(main) : null);
		return (ListView) fragment.getView().findViewById(R.id.content_view);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(ListView list, int position) {
		return (Map<String, Object>) list.getItemAtPosition(position);
	}

	private static void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/** Drags the list's PullToRefreshLayout down (direction 1) or, scrolled to its end, up (-1), and lets go. */
	private static void pull(ListView list, int direction) {
		list.setSelection(direction < 0 ? list.getCount() - 1 : 0);
		// the layout shows the last result for a second before it can be pulled again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		View layout = (View) list.getParent();
		long now = SystemClock.uptimeMillis();
		float y = layout.getHeight() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 20; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y + direction * 40 * i, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y + direction * 800, 0));
		// the list's handlers wait 100 ms before loading
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Opens a filter popup and picks the item with that text. */
	private static void choose(MainActivity main, int label, int listId, String item) {
		AppDriver.click(main, label);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		AdapterView<?> items = (AdapterView<?>) popup.findViewById(listId);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (item.equals(items.getAdapter().getItem(i))) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no filter item " + item);
	}

	private static View withText(ViewGroup parent, String text) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (text.equals(((TextView) parent.getChildAt(i)).getText().toString())) {
				return parent.getChildAt(i);
			}
		}
		throw new AssertionError("no keyword " + text);
	}
}
