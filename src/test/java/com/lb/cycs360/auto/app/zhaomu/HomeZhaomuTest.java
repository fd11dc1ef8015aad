/*
 * Drives the recruitment ("zhaomu") segment of the home tab: switching segments, paging, the
 * offline cache, filters, keyword search and the application form. list() waits for FragmentZhaomu
 * in rl_container and returns its content_view. row() reads an adapter item as a map keyed by
 * field name, so assertions can check "project" directly. Network conditions change with
 * AppDriver.unreachable, errorPage and offline/online, and AppDriver.server().store is read to
 * check stored applications.
 */
package com.lb.cycs360.auto.app.zhaomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.ImagePagerActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.SearchZhaomuActivity;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuEmployActivity;
import com.lb.cycs360.auto.app.ui.fragment.FragmentSupport;
import com.lb.cycs360.auto.app.ui.fragment.FragmentZhaomu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

/** The home tab's recruitment jobs, each from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeZhaomuTest {

	@Test
	public void segmentsSwitchBetweenRecruitmentAndPartnerLists() {
		MainActivity main = AppDriver.startApp();
		// A recruitment page holds ten rows. Waiting for exactly 10 ensures the first page has
		// loaded before switching.
		AppDriver.await(() -> list(main).getCount() == 10);
		AppDriver.click(main, R.id.support);
		// The instanceof check returns the partner fragment only once it has replaced the
		// recruitment one.
		FragmentSupport support = AppDriver.await(() -> child(main) instanceof FragmentSupport ? (FragmentSupport) child(main) : null);
		ListView partners = (ListView) support.getView().findViewById(R.id.content_view);
		AppDriver.await(() -> partners.getCount() > 0);
		AppDriver.click(main, R.id.zhaomu);
		// Back on recruitment, the list refills to ten rows and the title changes to "创业招募".
		AppDriver.await(() -> list(main).getCount() == 10);
		assertEquals("创业招募", AppDriver.text(main, R.id.barName));
	}

	@Test
	public void listPagesUpAndDownAndShowsItsCacheOffline() {
		MainActivity main = AppDriver.startApp();
		ListView list = list(main);
		AppDriver.awaitRows(list, 10);
		assertEquals("福建省厦门市思明区", AppDriver.text(AppDriver.row(list, 0), R.id.province));
		// the latest update of row 3 has three photos: the second opens the pager there
		AdapterView<?> photos = (AdapterView<?>) AppDriver.row(list, 3).findViewById(R.id.gridView);
		// Row 3's grid has three photos. Tapping item 1 opens the pager with all of their urls and
		// index 1.
		assertEquals(3, photos.getAdapter().getCount());
		photos.performItemClick(null, 1, 1);
		ImagePagerActivity pager = AppDriver.next(main, ImagePagerActivity.class);
		assertTrue(pager.getIntent().getStringArrayExtra("image_urls")[1].endsWith("/resources/upload/dynamic/d2.png"));
		assertEquals(1, pager.getIntent().getIntExtra("image_index", 0));
		// a further page whose request fails shows each row once, and the next pull loads it
		AppDriver.unreachable(() -> {
			AppDriver.pullUp(list);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
		});
		// Ten rows after the failed page. The retry gives 12, and the third pull toasts and stays
		// at 12.
		assertEquals(10, list.getAdapter().getCount());
		AppDriver.pullUp(list);
		AppDriver.awaitRows(list, 12);
		AppDriver.pullUp(list);
		assertTrue(AppDriver.toasted("目前没有新数据"));
		assertEquals(12, list.getCount());
		// The pull-down refresh replaces the list with the first page, back to 10 rows.
		AppDriver.pullDown(list);
		AppDriver.awaitRows(list, 10);

		AppDriver.offline();
		AppDriver.pullUp(list);
		assertTrue(AppDriver.toasted("网络不给力, 请检查您的网络！"));
		// A new MainActivity started offline can fill only from the cache.
		MainActivity offline = AppDriver.startApp();
		ListView cached = list(offline);
		// The cache holds the ten rows of the refreshed first page, with "校园共享厨房" first.
		assertEquals(10, cached.getCount());
		assertEquals("校园共享厨房", row(cached, 0).get("project"));
		// back online, a filter loads its rows
		AppDriver.online();
		// Back online, status "已上线" loads three rows.
		AppDriver.choose(offline.getWindow().getDecorView(), R.id.tv_status, "已上线");
		AppDriver.awaitRows(cached, 3);
	}

	@Test
	public void filterShowsOnlyMatchingRecruitments() {
		MainActivity main = AppDriver.startApp();
		ListView list = list(main);
		AppDriver.awaitRows(list, 10);
		// an error page, not JSON, ends a refresh's loading as failed and shows the cached rows
		AppDriver.errorPage(() -> {
			AppDriver.pullDown(list);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			assertNull(AppDriver.dialogTitle());
		});
		// After the failed refresh, the ten cached rows show again.
		AppDriver.awaitRows(list, 10);
		View screen = main.getWindow().getDecorView();
		// Status "已上线" gives 3 rows, and adding district "广东" leaves 1.
		AppDriver.choose(screen, R.id.tv_status, "已上线");
		AppDriver.awaitRows(list, 3);
		AppDriver.choose(screen, R.id.tv_district, "广东");
		AppDriver.awaitRows(list, 1);
		assertEquals("家政服务预约平台", row(list, 0).get("project"));
		assertEquals("已上线", AppDriver.text(main, R.id.tv_status));
		// back to the default status: every recruitment in Guangdong
		AppDriver.choose(screen, R.id.tv_status, "默认");
		// Clearing the status keeps the district, so both Guangdong recruitments show and the
		// label returns to "状态".
		AppDriver.awaitRows(list, 2);
		assertEquals("状态", AppDriver.text(main, R.id.tv_status));
	}

	@Test
	public void searchByKeywordFromTheCloud() {
		MainActivity main = AppDriver.startApp();
		AppDriver.click(main, R.id.btnSearch);
		SearchZhaomuActivity search = AppDriver.next(main, SearchZhaomuActivity.class);
		AppDriver.click(search, R.id.search);
		assertTrue(AppDriver.toasted("请输入关键字！"));

		// the cloud shows all 23 keywords inside its area, no two overlapping
		ViewGroup cloud = (ViewGroup) search.findViewById(R.id.keywordsflow);
		// The cloud has 23 children. Each child's hit rect must lie inside the cloud's bounds and
		// must not intersect any earlier child; j < i checks every pair once.
		assertEquals(23, cloud.getChildCount());
		for (int i = 0; i < cloud.getChildCount(); i++) {
			Rect keyword = new Rect();
			cloud.getChildAt(i).getHitRect(keyword);
			assertTrue(new Rect(0, 0, cloud.getWidth(), cloud.getHeight()).contains(keyword));
			for (int j = 0; j < i; j++) {
				Rect other = new Rect();
				cloud.getChildAt(j).getHitRect(other);
				assertFalse(Rect.intersects(keyword, other));
			}
		}
		// Tapping a cloud keyword copies it into the keyword field.
		AppDriver.withText(cloud, "厨师").performClick();
		assertEquals("厨师", AppDriver.text(search, R.id.keyword));
		// an error page, not JSON, ends the search's loading as failed
		AppDriver.errorPage(() -> {
			AppDriver.click(search, R.id.search);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			assertNull(AppDriver.dialogTitle());
		});
		// With normal answers, the same keyword finds one row, with the list shown and the tags
		// hidden.
		AppDriver.click(search, R.id.search);
		ListView list = (ListView) search.findViewById(R.id.content_view);
		AppDriver.awaitRows(list, 1);
		assertEquals(View.VISIBLE, search.findViewById(R.id.listview).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.tags).getVisibility());
		assertEquals("校园共享厨房", ((Map<?, ?>) list.getItemAtPosition(0)).get("project"));
		// the row opens its detail with an intent the system can pass on
		list.performItemClick(AppDriver.row(list, 0), 0, 0);
		// writeToParcel throws for an extra that can't be written to a Parcel, so this checks the
		// started intent can be passed on.
		Shadows.shadowOf(search).peekNextStartedActivity().writeToParcel(Parcel.obtain(), 0);
		AppDriver.assertOpens(search, ZhaomuDetailActivity.class, "12");

		AppDriver.type(search, R.id.keyword, "");
		assertFalse(search.findViewById(R.id.search).isEnabled());
		// After clearing disables the button, "猪蹄" has no match: the tags show and the listview is
		// hidden.
		AppDriver.type(search, R.id.keyword, "猪蹄");
		AppDriver.click(search, R.id.search);
		AppDriver.await(() -> AppDriver.shown(search, R.id.tags));
		assertEquals(View.GONE, search.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void applyChecksTheFormAndStoresTheApplication() {
		MainActivity main = AppDriver.startApp();
		// login returns the userid that later finds the stored application.
		String userid = AppDriver.login(AppDriver.username("zmapply"), "123456");
		// the extras ZhaomuDetailActivity passes with "立即投递"
		Bundle extras = new Bundle();
		extras.putString("id", "3");
		extras.putString("project", "家政服务预约平台");
		// The form is built directly from an intent carrying the same extras, without going
		// through the detail screen.
		ZhaomuEmployActivity form = Robolectric.buildActivity(ZhaomuEmployActivity.class,
				new Intent(main, ZhaomuEmployActivity.class).putExtras(extras)).setup().get();
		assertEquals("家政服务预约平台", AppDriver.text(form, R.id.project));

		AppDriver.type(form, R.id.workinfo, "做过三年本地生活运营");
		AppDriver.type(form, R.id.contact, "13900000009");
		// btnSave is enabled only once workinfo, contact and getname all have text.
		assertFalse(form.findViewById(R.id.btnSave).isEnabled());
		AppDriver.type(form, R.id.getname, "小赵");
		assertTrue(form.findViewById(R.id.btnSave).isEnabled());
		AppDriver.click(form, R.id.btnSave);
		// A workinfo under 30 characters gets the length toast. A valid length with no option
		// ticked then gets the options toast.
		assertTrue(AppDriver.toasted("应聘内容长度不少于30位"));

		String workinfo = "做过三年本地生活运营，负责过两个城市的家政商家入驻和订单增长，希望加入团队负责城市运营。";
		AppDriver.type(form, R.id.workinfo, workinfo);
		AppDriver.click(form, R.id.btnSave);
		assertTrue(AppDriver.toasted("请勾选您能提供的选项"));

		// yy is tapped once, yx twice, and methods3 once. The stored supply is "运营 ", a single
		// label with its trailing space, and methods is "3". So the second yx tap removed that
		// option.
		AppDriver.click(form, R.id.yy);
		AppDriver.click(form, R.id.yx);
		AppDriver.click(form, R.id.yx);
		AppDriver.click(form, R.id.methods3);
		// an error page, not JSON, ends the wait as failed, and the form can be sent again
		AppDriver.errorPage(() -> {
			AppDriver.click(form, R.id.btnSave);
			AppDriver.awaitDialog("操作失败");
		});
		AppDriver.confirmDialog();
		AppDriver.click(form, R.id.btnSave);
		List<Map<String, Object>> applications = AppDriver.awaitAny(() -> AppDriver.server().store.where("zhaomu_employ", "userid", userid));
		// Exactly one application is stored: the send that met the error page stored nothing.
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
		// May be null or the other segment's fragment, so callers check its class.
		return main.getSupportFragmentManager().findFragmentById(R.id.rl_container);
	}

	private static ListView list(MainActivity main) {
		// Retries until the container holds FragmentZhaomu, then returns its list.
		FragmentZhaomu fragment = AppDriver.await(() -> child(main) instanceof FragmentZhaomu ? (FragmentZhaomu) child(main) : null);
		return (ListView) fragment.getView().findViewById(R.id.content_view);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> row(ListView list, int position) {
		return (Map<String, Object>) list.getItemAtPosition(position);
	}
}
