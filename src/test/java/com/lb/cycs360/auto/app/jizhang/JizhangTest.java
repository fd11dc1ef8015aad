package com.lb.cycs360.auto.app.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.ConcernActivity;
import com.lb.cycs360.auto.app.ui.activity.JizhangActivity;
import com.lb.cycs360.auto.app.ui.activity.JizhangDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.JizhangEmployActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.RegActivity;
import com.lb.cycs360.auto.app.ui.view.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** The service tab (issue 7): its entries, the accountant list, its filter, the detail and applying. */
@RunWith(RobolectricTestRunner.class)
public class JizhangTest {

	private static final AtomicInteger COUNT = new AtomicInteger();

	@Test
	public void serviceTabOpensAccountantsAndRegistrationNotice() {
		MainActivity main = serviceTab();
		assertEquals("创业服务", text(main, R.id.barName));
		assertEquals(View.GONE, main.findViewById(R.id.btnSearch).getVisibility());

		AppDriver.click(main, R.id.rl_reg);
		RegActivity reg = AppDriver.next(main, RegActivity.class);
		assertEquals("公司注册", text(reg, R.id.barName));
		AppDriver.click(reg, R.id.layout);
		assertTrue(dialogText(R.id.content_text).startsWith("手机端暂时不能提交注册申请"));

		AppDriver.click(main, R.id.rl_jizhang);
		assertEquals("找会计", text(AppDriver.next(main, JizhangActivity.class), R.id.barName));
	}

	@Test
	public void accountantListPagesRefreshesAndShowsTheCacheOffline() {
		MainActivity main = serviceTab();
		JizhangActivity list = accountants(main);
		ListView rows = (ListView) list.findViewById(R.id.content_view);
		AppDriver.await(() -> rows.getAdapter().getCount() == 10);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("张会计", text(first, R.id.nickname));
		assertEquals("250/月", text(first, R.id.DXLowprice));
		assertEquals("高级认证", text(first, R.id.authtype));

		PullToRefreshLayout pull = (PullToRefreshLayout) list.findViewById(R.id.refresh_view);
		JizhangActivity.PullRefreshListener pulls = list.new PullRefreshListener();
		pulls.onLoadMore(pull);
		AppDriver.await(() -> after(100) && rows.getAdapter().getCount() == 12);
		pulls.onLoadMore(pull);
		after(100);
		assertTrue(toasted("目前没有新数据"));
		assertEquals(12, rows.getAdapter().getCount());
		pulls.onRefresh(pull);
		AppDriver.await(() -> after(100) && rows.getAdapter().getCount() == 10);

		// "publish" is done on the web site
		AppDriver.click(list, R.id.barOk);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		Intent site = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.platform.example", site.getDataString());

		// offline: the last page loaded comes from the cache; pulling up fails as a load, not a refresh
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		AppDriver.click(main, R.id.rl_jizhang);
		JizhangActivity offline = AppDriver.next(main, JizhangActivity.class);
		ListView cached = (ListView) offline.findViewById(R.id.content_view);
		assertEquals(10, cached.getAdapter().getCount());
		PullToRefreshLayout offlinePull = (PullToRefreshLayout) offline.findViewById(R.id.refresh_view);
		offline.new PullRefreshListener().onLoadMore(offlinePull);
		assertTrue(toasted("网络不给力, 请检查您的网络！"));
		assertEquals(offline.getString(R.string.load_fail), text(offlinePull, R.id.loadstate_tv));

		// back online, a filter on the screen opened offline loads
		shadowOf(network).setActiveNetworkInfo(online);
		assertEquals(Arrays.asList("张会计", "赵会计", "周记账", "冯记账"), filter(offline, R.id.tv_auth, "高级"));
	}

	@Test
	public void filtersShowOnlyMatchingAccountants() {
		JizhangActivity list = accountants(serviceTab());
		ListView rows = (ListView) list.findViewById(R.id.content_view);
		AppDriver.await(() -> rows.getAdapter().getCount() == 10);

		assertEquals(Arrays.asList("张会计", "李记账", "冯记账"), filter(list, R.id.tv_district, "北京"));
		assertEquals("北京", text(list, R.id.tv_district));
		assertEquals(Arrays.asList("张会计", "李记账"), filter(list, R.id.tv_price, "300-600"));
		// 张会计 asks 250 for bookkeeping, 500 for part-time work
		assertEquals(Arrays.asList("李记账"), filter(list, R.id.tv_object, "代理记账"));
		assertEquals(Arrays.asList(), filter(list, R.id.tv_auth, "高级"));
		assertEquals(Arrays.asList("李记账"), filter(list, R.id.tv_auth, "默认"));
		assertEquals("认证", text(list, R.id.tv_auth));
	}

	@Test
	public void detailLikesAndFollowsOnceLoggedInAndOpensTheCommentBar() {
		JizhangActivity list = accountants(serviceTab());
		JizhangDetailActivity detail = detail(list, 1);
		AppDriver.await(() -> "服务市场-李记账".equals(text(detail, R.id.barName)));
		assertEquals("350/月", text(detail, R.id.DXLowprice));
		assertEquals("--", text(detail, R.id.JXLowprice));
		Map<String, Object> row = AppDriver.server().store.first("jizhang", "id", "2");

		int likes = Integer.parseInt(text(detail, R.id.goodnum));
		AppDriver.click(detail, R.id.layout4);
		assertEquals(String.valueOf(likes + 1), text(detail, R.id.goodnum));
		AppDriver.await(() -> String.valueOf(likes + 1).equals(row.get("goodnum")));

		// logged out, following asks for a login and counts no fan
		String fans = text(detail, R.id.fans);
		AppDriver.click(detail, R.id.layout5);
		assertEquals("您目前没有登录?", dialogText(R.id.title_text));
		assertEquals(fans, text(detail, R.id.fans));

		String userid = AppDriver.login(username(), "123456");
		AppDriver.click(detail, R.id.layout5);
		AppDriver.await(() -> "已关注".equals(text(detail, R.id.gz)));
		assertEquals(String.valueOf(Integer.parseInt(fans) + 1), text(detail, R.id.fans));
		assertEquals(1, AppDriver.server().store.where("guanzhu",
				f -> "2".equals(f.get("pid")) && userid.equals(f.get("userid"))).size());

		AppDriver.click(detail, R.id.layout6);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout7).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.layout2).getVisibility());
		AppDriver.click(detail, R.id.btnComment);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout2).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.layout7).getVisibility());
	}

	@Test
	public void applyingChecksTheFormAndStoresTheApplication() {
		String userid = AppDriver.login(username(), "123456");
		JizhangActivity list = accountants(serviceTab());
		JizhangDetailActivity detail = detail(list, 3);
		AppDriver.await(() -> "服务市场-赵会计".equals(text(detail, R.id.barName)));
		AppDriver.click(detail, R.id.layout3);
		JizhangEmployActivity apply = AppDriver.next(detail, JizhangEmployActivity.class);
		assertEquals("赵会计", text(apply, R.id.nickname));
		assertFalse(apply.findViewById(R.id.barOk).isEnabled());

		AppDriver.type(apply, R.id.getname, "王先生");
		AppDriver.type(apply, R.id.workinfo, "   ");
		AppDriver.type(apply, R.id.contact, "13900001111");
		assertTrue(apply.findViewById(R.id.barOk).isEnabled());
		AppDriver.click(apply, R.id.barOk);
		assertEquals("您确定要申请该会计服务吗？", dialogText(R.id.content_text));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		assertTrue(toasted("请输入申请内容"));

		AppDriver.type(apply, R.id.workinfo, " 每月记账报税 ");
		AppDriver.click(apply, R.id.barOk);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		AppDriver.await(() -> "操作成功".equals(dialogText(R.id.title_text)));
		List<Map<String, Object>> stored = AppDriver.server().store.where("jizhang_employ", "userid", userid);
		assertEquals(1, stored.size());
		assertEquals("4", stored.get(0).get("pid"));
		assertEquals("每月记账报税", stored.get(0).get("workinfo"));
		assertEquals("王先生", stored.get(0).get("getname"));
		assertEquals("13900001111", stored.get(0).get("contact"));
	}

	@Test
	public void applyingFromMyFollowsNamesTheAccountant() {
		AppDriver.login(username(), "123456");
		MainActivity main = serviceTab();
		JizhangDetailActivity followed = detail(accountants(main), 1);
		AppDriver.await(() -> "服务市场-李记账".equals(text(followed, R.id.barName)));
		AppDriver.click(followed, R.id.layout5);
		AppDriver.await(() -> "已关注".equals(text(followed, R.id.gz)));

		// "my follows" opens the detail with the accountant's id only
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.layout);
		grid.performItemClick(AppDriver.await(() -> grid.getChildAt(5)), 5, 0);
		ConcernActivity concern = AppDriver.next(main, ConcernActivity.class);
		ListView left = (ListView) concern.findViewById(R.id.contentListViewLeft);
		AppDriver.await(() -> left.getChildAt(0)).findViewById(R.id.tv_item1).performClick();
		JizhangDetailActivity detail = AppDriver.next(concern, JizhangDetailActivity.class);
		AppDriver.await(() -> "服务市场-李记账".equals(text(detail, R.id.barName)));
		AppDriver.click(detail, R.id.layout3);
		JizhangEmployActivity apply = AppDriver.next(detail, JizhangEmployActivity.class);
		assertEquals("李记账", text(apply, R.id.nickname));
	}

	// ---- helpers ----

	private static MainActivity serviceTab() {
		MainActivity main = AppDriver.startApp();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static JizhangActivity accountants(MainActivity main) {
		AppDriver.click(main, R.id.rl_jizhang);
		return AppDriver.next(main, JizhangActivity.class);
	}

	private static JizhangDetailActivity detail(JizhangActivity list, int position) {
		ListView rows = (ListView) list.findViewById(R.id.content_view);
		AppDriver.await(() -> rows.getAdapter().getCount() > position);
		rows.performItemClick(null, position, 0);
		return AppDriver.next(list, JizhangDetailActivity.class);
	}

	/** Opens the filter tab's popup, picks the entry and returns the names listed once the reply is shown. */
	private static List<String> filter(JizhangActivity list, int tab, String entry) {
		ListView rows = (ListView) list.findViewById(R.id.content_view);
		AtomicInteger shown = new AtomicInteger();
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				shown.incrementAndGet();
			}
		};
		rows.getAdapter().registerDataSetObserver(observer);
		AppDriver.click(list, tab);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AdapterView<?> entries = (AdapterView<?>) popup.getContentView().findViewById(
				tab == R.id.tv_district ? R.id.section_grid : R.id.section_list);
		int position = 0;
		while (!entry.equals(entries.getAdapter().getItem(position))) {
			position++;
		}
		entries.performItemClick(null, position, 0);
		AppDriver.await(() -> shown.get() > 0);
		rows.getAdapter().unregisterDataSetObserver(observer);
		return names(rows);
	}

	private static List<String> names(ListView rows) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.add(String.valueOf(((Map<?, ?>) rows.getAdapter().getItem(i)).get("nickname")));
		}
		return names;
	}

	/** Lets the app's delayed handlers run; always true. */
	private static boolean after(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return true;
	}

	/** A toast from showCustomToast with the text. */
	private static boolean toasted(String text) {
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (toast.getView() != null && text.equals(text(toast.getView(), R.id.toast_text))) {
				return true;
			}
		}
		return false;
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String username() {
		return "jz" + String.format("%05d", System.currentTimeMillis() % 100000) + COUNT.incrementAndGet();
	}
}
