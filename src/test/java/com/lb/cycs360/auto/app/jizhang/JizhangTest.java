/*
 * Tests the service tab and its market of accountants against the fake server. The tests reach the
 * list through serviceTab and accountants, and open a row with detail. They read filter results
 * through filter, which waits for the list adapter to report a change and then collects the
 * nickname of every item. The tests cover the tab's entries, paging, refresh, the offline cache
 * and a failing later page. They also cover the filters, likes and follows on a detail, and
 * applying for a service, both from the list and from the follows entry under tab 3.
 */
package com.lb.cycs360.auto.app.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.messages.MessageTabTest;
import com.lb.cycs360.auto.app.ui.activity.ConcernActivity;
import com.lb.cycs360.auto.app.ui.activity.JizhangActivity;
import com.lb.cycs360.auto.app.ui.activity.JizhangDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.JizhangEmployActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.RegActivity;
import com.lb.cycs360.auto.app.ui.activity.ServiceActivity;
import com.lb.cycs360.auto.app.ui.view.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The service tab: its entries, the accountant list, its filter, the detail and applying. */
@RunWith(RobolectricTestRunner.class)
public class JizhangTest {

	@Test
	public void serviceTabOpensAccountantsAndRegistrationNotice() {
		MainActivity main = serviceTab();
		assertEquals("创业服务", AppDriver.text(main, R.id.barName));
		// The search button is hidden on this tab.
		assertEquals(View.GONE, main.findViewById(R.id.btnSearch).getVisibility());

		AppDriver.click(main, R.id.rl_reg);
		RegActivity reg = AppDriver.next(main, RegActivity.class);
		assertEquals("公司注册", AppDriver.text(reg, R.id.barName));
		AppDriver.click(reg, R.id.layout);
		// Registration cannot be submitted from a phone, and only the start of the dialog's text
		// is checked.
		assertTrue(AppDriver.dialogContent().startsWith("手机端暂时不能提交注册申请"));

		AppDriver.click(main, R.id.rl_jizhang);
		assertEquals("找会计", AppDriver.text(AppDriver.next(main, JizhangActivity.class), R.id.barName));
	}

	@Test
	public void accountantListPagesRefreshesAndShowsTheCacheOffline() {
		MainActivity main = serviceTab();
		JizhangActivity list = accountants(main);
		ListView rows = (ListView) list.findViewById(R.id.content_view);
		// The first page holds ten rows. The store holds twelve accountants, so one more load adds
		// two and the load after that finds nothing.
		AppDriver.awaitRows(rows, 10);
		View first = AppDriver.row(rows, 0);
		assertEquals("张会计", AppDriver.text(first, R.id.nickname));
		assertEquals("250/月", AppDriver.text(first, R.id.DXLowprice));
		assertEquals("高级认证", AppDriver.text(first, R.id.authtype));

		PullToRefreshLayout pull = (PullToRefreshLayout) list.findViewById(R.id.refresh_view);
		// PullRefreshListener is an inner class, so the test builds it on this screen and calls it
		// directly instead of dragging the layout.
		JizhangActivity.PullRefreshListener pulls = list.new PullRefreshListener();
		pulls.onLoadMore(pull);
		// idle(100) runs first in each check and must return true before the row count is read.
		AppDriver.await(() -> AppDriver.idle(100) && rows.getAdapter().getCount() == 12);
		pulls.onLoadMore(pull);
		AppDriver.idle(100);
		// A second load with nothing left keeps twelve rows and shows the no-new-data toast.
		assertTrue(AppDriver.toasted("目前没有新数据"));
		assertEquals(12, rows.getAdapter().getCount());
		pulls.onRefresh(pull);
		// A refresh goes back to the first page only, so the count falls back to ten.
		AppDriver.await(() -> AppDriver.idle(100) && rows.getAdapter().getCount() == 10);

		// "publish" is done on the web site
		AppDriver.click(list, R.id.barOk);
		// The publish button asks first, and confirming it starts a browser intent.
		AppDriver.confirmDialog();
		Intent site = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.platform.example", site.getDataString());

		// offline: the last page loaded comes from the cache; pulling up fails as a load, not a refresh
		AppDriver.offline();
		AppDriver.click(main, R.id.rl_jizhang);
		JizhangActivity offline = AppDriver.next(main, JizhangActivity.class);
		ListView cached = (ListView) offline.findViewById(R.id.content_view);
		// The screen opened offline shows ten rows at once, taken from the cache of the last page
		// loaded, which was the refreshed first page.
		assertEquals(10, cached.getAdapter().getCount());
		PullToRefreshLayout offlinePull = (PullToRefreshLayout) offline.findViewById(R.id.refresh_view);
		offline.new PullRefreshListener().onLoadMore(offlinePull);
		assertTrue(AppDriver.toasted("网络不给力, 请检查您的网络！"));
		// The footer shows the load_fail text, which marks this as a failed load and not a failed
		// refresh.
		assertEquals(offline.getString(R.string.load_fail), AppDriver.text(offlinePull, R.id.loadstate_tv));

		// back online, a filter on the screen opened offline loads
		AppDriver.online();
		// Once back online, a filter on the screen opened offline must fetch its rows from the
		// server.
		assertEquals(Arrays.asList("张会计", "赵会计", "周记账", "冯记账"), filter(offline, R.id.tv_auth, "高级"));
	}

	@Test
	public void aFurtherPageTheServerFailsKeepsTheRowsAndLoadsOnTheNextPull() {
		JizhangActivity list = accountants(serviceTab());
		ListView rows = (ListView) list.findViewById(R.id.content_view);
		AppDriver.awaitRows(rows, 10);
		// An HTTP 200 reply whose JSON says success false must give the data-load-failed toast.
		AppDriver.answering(200, "{\"success\":false}", () -> {
			AppDriver.pullUp(rows);
			AppDriver.await(() -> AppDriver.toasted("数据加载失败"));
		});
		// so does an error page, not JSON
		AppDriver.errorPage(() -> {
			AppDriver.pullUp(rows);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			assertNull(AppDriver.dialogTitle());
		});
		// Neither failure changed the list, and the next pull still brings the two rows that are
		// left.
		assertEquals(10, rows.getAdapter().getCount());
		AppDriver.pullUp(rows);
		AppDriver.awaitRows(rows, 12);
	}

	@Test
	public void filtersShowOnlyMatchingAccountants() {
		JizhangActivity list = accountants(serviceTab());
		ListView rows = (ListView) list.findViewById(R.id.content_view);
		AppDriver.awaitRows(rows, 10);

		// Each filter narrows the result of the ones before it, and the tab then shows the chosen
		// entry.
		assertEquals(Arrays.asList("张会计", "李记账", "冯记账"), filter(list, R.id.tv_district, "北京"));
		assertEquals("北京", AppDriver.text(list, R.id.tv_district));
		assertEquals(Arrays.asList("张会计", "李记账"), filter(list, R.id.tv_price, "300-600"));
		// 张会计 asks 250 for bookkeeping, 500 for part-time work
		assertEquals(Arrays.asList("李记账"), filter(list, R.id.tv_object, "代理记账"));
		// With the district, price and object filters still on, no accountant has advanced
		// certification, although four do across the whole list.
		assertEquals(Arrays.asList(), filter(list, R.id.tv_auth, "高级"));
		// The default entry drops the certification filter and puts back the tab's title.
		assertEquals(Arrays.asList("李记账"), filter(list, R.id.tv_auth, "默认"));
		assertEquals("认证", AppDriver.text(list, R.id.tv_auth));
	}

	@Test
	public void detailLikesAndFollowsOnceLoggedInAndOpensTheCommentBar() {
		JizhangActivity list = accountants(serviceTab());
		// an error page, not JSON, fails the detail; with no likes shown, a like changes nothing
		AppDriver.errorPage(() -> {
			JizhangDetailActivity failed = detail(list, 1);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			assertNull(AppDriver.dialogTitle());
			AppDriver.click(failed, R.id.layout4);
			assertEquals("0", AppDriver.text(failed, R.id.goodnum));
		});
		// Position 1 is the second row, which is store id 2, and the like is checked against that
		// row.
		JizhangDetailActivity detail = detail(list, 1);
		AppDriver.await(() -> "服务市场-李记账".equals(AppDriver.text(detail, R.id.barName)));
		assertEquals("350/月", AppDriver.text(detail, R.id.DXLowprice));
		// A price that is not offered shows as two dashes.
		assertEquals("--", AppDriver.text(detail, R.id.JXLowprice));
		Map<String, Object> row = AppDriver.server().store.first("jizhang", "id", "2");

		int likes = Integer.parseInt(AppDriver.text(detail, R.id.goodnum));
		AppDriver.click(detail, R.id.layout4);
		assertEquals(String.valueOf(likes + 1), AppDriver.text(detail, R.id.goodnum));
		// The like is shown at once but written to the server later, so the store row is awaited;
		// goodnum is stored as a string.
		AppDriver.await(() -> String.valueOf(likes + 1).equals(row.get("goodnum")));

		// logged out, following asks for a login and counts no fan
		String fans = AppDriver.text(detail, R.id.fans);
		AppDriver.click(detail, R.id.layout5);
		assertEquals("您目前没有登录?", AppDriver.dialogTitle());
		assertEquals(fans, AppDriver.text(detail, R.id.fans));

		// Logging in while the detail is open is enough: the next follow tap goes through without
		// reopening the screen.
		String userid = AppDriver.login(AppDriver.username("jz"), "123456");
		AppDriver.click(detail, R.id.layout5);
		AppDriver.await(() -> "已关注".equals(AppDriver.text(detail, R.id.gz)));
		assertEquals(String.valueOf(Integer.parseInt(fans) + 1), AppDriver.text(detail, R.id.fans));
		// Exactly one follow row links this accountant and this user.
		assertEquals(1, AppDriver.server().store.where("guanzhu",
				f -> "2".equals(f.get("pid")) && userid.equals(f.get("userid"))).size());

		// The comment entry swaps the bottom bar for the comment bar, and btnComment swaps them
		// back.
		AppDriver.click(detail, R.id.layout6);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout7).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.layout2).getVisibility());
		AppDriver.click(detail, R.id.btnComment);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout2).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.layout7).getVisibility());
	}

	@Test
	@Config(shadows = MessageTabTest.ShadowSdkSandboxActivityAuthority.class)
	public void applyingChecksTheFormAndStoresTheApplication() {
		String userid = AppDriver.login(AppDriver.username("jz"), "123456");
		MainActivity main = serviceTab();
		// Position 3 is store id 4, and the application must be stored under that pid.
		JizhangDetailActivity detail = detail(accountants(main), 3);
		AppDriver.await(() -> "服务市场-赵会计".equals(AppDriver.text(detail, R.id.barName)));
		AppDriver.click(detail, R.id.layout3);
		JizhangEmployActivity apply = AppDriver.next(detail, JizhangEmployActivity.class);
		assertEquals("赵会计", AppDriver.text(apply, R.id.nickname));
		assertFalse(apply.findViewById(R.id.barOk).isEnabled());

		AppDriver.type(apply, R.id.getname, "王先生");
		// Spaces alone enable the button, but the confirmed send is refused because the work text
		// is blank.
		AppDriver.type(apply, R.id.workinfo, "   ");
		AppDriver.type(apply, R.id.contact, "13900001111");
		assertTrue(apply.findViewById(R.id.barOk).isEnabled());
		AppDriver.click(apply, R.id.barOk);
		assertEquals("您确定要申请该会计服务吗？", AppDriver.dialogContent());
		AppDriver.confirmDialog();
		assertTrue(AppDriver.toasted("请输入申请内容"));

		// The surrounding spaces are trimmed, since the stored workinfo is asserted without them.
		AppDriver.type(apply, R.id.workinfo, " 每月记账报税 ");
		// an error page, not JSON, fails the application, which can be sent again
		AppDriver.errorPage(() -> {
			AppDriver.click(apply, R.id.barOk);
			AppDriver.confirmDialog();
			AppDriver.awaitDialog("操作失败");
		});
		// Dismisses the failure dialog before sending again.
		AppDriver.confirmDialog();
		AppDriver.click(apply, R.id.barOk);
		AppDriver.confirmDialog();
		AppDriver.awaitDialog("操作成功");
		List<Map<String, Object>> stored = AppDriver.server().store.where("jizhang_employ", "userid", userid);
		assertEquals(1, stored.size());
		assertEquals("4", stored.get(0).get("pid"));
		assertEquals("每月记账报税", stored.get(0).get("workinfo"));
		assertEquals("王先生", stored.get(0).get("getname"));
		assertEquals("13900001111", stored.get(0).get("contact"));

		// "my services" hosts the list of applications in a screen of its own, which goes with it
		AppDriver.tapMessageEntry(AppDriver.tab(main, 3), 4);
		// The intent started by the entry is built into a real ServiceActivity so that its life
		// cycle can be driven.
		ActivityController<ServiceActivity> services = Robolectric.buildActivity(ServiceActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The pager's pages appear later, so await keeps checking until the first child exists and
		// then returns it.
		View page = AppDriver.await(() -> ((ViewGroup) services.get().findViewById(R.id.pager)).getChildAt(0));
		// The stored application must appear as a row on that page.
		AppDriver.tableRowOf(page, "pid", "4");
		// The list's context is the hosted activity, and destroying its host must destroy it as
		// well.
		Activity hosted = (Activity) page.findViewById(R.id.contentListViewLeft).getContext();
		services.pause().stop().destroy();
		assertTrue(hosted.isDestroyed());
	}

	@Test
	public void applyingFromMyFollowsNamesTheAccountant() {
		AppDriver.login(AppDriver.username("jz"), "123456");
		MainActivity main = serviceTab();
		JizhangDetailActivity followed = detail(accountants(main), 1);
		AppDriver.await(() -> "服务市场-李记账".equals(AppDriver.text(followed, R.id.barName)));
		AppDriver.click(followed, R.id.layout5);
		AppDriver.await(() -> "已关注".equals(AppDriver.text(followed, R.id.gz)));

		// "my follows" opens the detail with the accountant's id only
		AppDriver.tapMessageEntry(AppDriver.tab(main, 3), 5);
		ConcernActivity concern = AppDriver.next(main, ConcernActivity.class);
		// The detail opened from here must load the name by itself, and the apply screen then
		// carries that name.
		AppDriver.tableRow(concern, R.id.contentListViewLeft, 0).findViewById(R.id.tv_item1).performClick();
		JizhangDetailActivity detail = AppDriver.next(concern, JizhangDetailActivity.class);
		AppDriver.await(() -> "服务市场-李记账".equals(AppDriver.text(detail, R.id.barName)));
		AppDriver.click(detail, R.id.layout3);
		JizhangEmployActivity apply = AppDriver.next(detail, JizhangEmployActivity.class);
		assertEquals("李记账", AppDriver.text(apply, R.id.nickname));
	}

	// ---- helpers ----

	private static MainActivity serviceTab() {
		// Tab 2 is the service tab, whose bar title the first test checks.
		return AppDriver.tab(AppDriver.startApp(), 2);
	}

	private static JizhangActivity accountants(MainActivity main) {
		AppDriver.click(main, R.id.rl_jizhang);
		return AppDriver.next(main, JizhangActivity.class);
	}

	private static JizhangDetailActivity detail(JizhangActivity list, int position) {
		// The position is zero-based, and the click waits until the adapter holds that row.
		ListView rows = (ListView) list.findViewById(R.id.content_view);
		AppDriver.await(() -> rows.getAdapter().getCount() > position);
		rows.performItemClick(null, position, 0);
		return AppDriver.next(list, JizhangDetailActivity.class);
	}

	/** Opens the filter tab's popup, picks the entry and returns the names listed once the reply is shown. */
	private static List<String> filter(JizhangActivity list, int tab, String entry) {
		ListView rows = (ListView) list.findViewById(R.id.content_view);
		// The counter lets names be read only after the reply to this choice has reached the
		// adapter, not from the list shown before it.
		AtomicInteger shown = new AtomicInteger();
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				shown.incrementAndGet();
			}
		};
		rows.getAdapter().registerDataSetObserver(observer);
		AppDriver.choose(list.getWindow().getDecorView(), tab, entry);
		AppDriver.await(() -> shown.get() > 0);
		// The observer is removed so that later adapter changes do not reach this counter.
		rows.getAdapter().unregisterDataSetObserver(observer);
		return names(rows);
	}

	private static List<String> names(ListView rows) {
		List<String> names = new ArrayList<>();
		// Every adapter item is read, including rows that are off screen; each item is a map keyed
		// by field.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.add(String.valueOf(((Map<?, ?>) rows.getAdapter().getItem(i)).get("nickname")));
		}
		return names;
	}
}
