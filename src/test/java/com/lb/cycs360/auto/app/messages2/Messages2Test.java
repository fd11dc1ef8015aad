package com.lb.cycs360.auto.app.messages2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.ApplyActivity;
import com.lb.cycs360.auto.app.ui.activity.ConcernActivity;
import com.lb.cycs360.auto.app.ui.activity.JizhangDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.PartnerActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.ServiceActivity;
import com.lb.cycs360.auto.app.ui.activity.SupportDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.SupportPersonalActivity;
import com.lb.cycs360.auto.app.ui.activity.TeamworkActivity;
import com.lb.cycs360.auto.app.ui.activity.TeamworkPersonalActivity;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;
import com.lb.cycs360.auto.app.ui.view.pulltorefresh.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import standin.Store;

/** The message tab's invitations, applied services and follows, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Messages2Test.ShadowSdkSandboxActivityAuthority.class)
public class Messages2Test {

	private static final String WORKINFO = "我有五年电商运营经验, 想和您一起做这个项目, 每周可投入三十小时以上。";

	@Test
	public void receivedInvitationOpensTheInvitersAndOneProfile() {
		String sender = register("m2in");
		String pid = String.valueOf(store().where("support", "userid", "3").get(0).get("id"));
		invite(sender, pid);
		AppDriver.login("partner01", "123456");
		MainActivity main = messageTab();
		tap(main, 2);
		TeamworkActivity teamwork = AppDriver.next(main, TeamworkActivity.class);
		int post = rowOf(teamwork, "id", pid);
		assertEquals(String.valueOf(store().where("support_employ", "pid", pid).size()),
				text(row(teamwork, R.id.contentListViewRight, post), R.id.tv_item1));
		row(teamwork, R.id.contentListViewLeft, post).findViewById(R.id.tv_item1).performClick();
		assertOpens(teamwork, SupportDetailActivity.class, pid);
		row(teamwork, R.id.contentListViewRight, post).findViewById(R.id.tv_item1).performClick();

		TeamworkPersonalActivity inviters = AppDriver.next(teamwork, TeamworkPersonalActivity.class);
		View cells = row(inviters, R.id.contentListViewRight, rowOf(inviters, "getname", sender));
		assertEquals("男", text(cells, R.id.tv_item4));
		// a sender with no recruitment and no partner post of his own: no links
		assertEquals("", text(cells, R.id.tv_item2));
		assertEquals("", text(cells, R.id.tv_item3));
		cells.findViewById(R.id.tv_item1).performClick();

		SupportPersonalActivity profile = AppDriver.next(inviters, SupportPersonalActivity.class);
		AppDriver.await(() -> sender.substring(sender.length() - 6).equals(text(profile, R.id.nickname)));
		assertEquals(WORKINFO, text(profile, R.id.workinfo));
		assertEquals(sender, text(profile, R.id.getname));
		// his mobile is not public
		assertEquals(View.GONE, profile.findViewById(R.id.ll_phonenum).getVisibility());
	}

	@Test
	public void sentInvitationOpensTheInvitedPartnersProfileProjectAndRequirements() {
		String me = register("m2out");
		invite(me, "3");
		AppDriver.login(me, "123456");
		MainActivity main = messageTab();
		tap(main, 3);
		PartnerActivity partner = AppDriver.next(main, PartnerActivity.class);
		int row = rowOf(partner, "pid", "3");
		assertEquals("1", text(partner, R.id.total));
		assertEquals("王创业", text(row(partner, R.id.contentListViewLeft, row), R.id.tv_item1));
		View cells = row(partner, R.id.contentListViewRight, row);
		cells.findViewById(R.id.tv_item2).performClick();
		String project = assertOpens(partner, ZhaomuDetailActivity.class, null);
		assertEquals("1", store().first("zhaomu", "id", project).get("userid"));
		cells.findViewById(R.id.tv_item3).performClick();
		assertOpens(partner, SupportDetailActivity.class, "3");
		cells.findViewById(R.id.tv_item1).performClick();

		SupportPersonalActivity profile = AppDriver.next(partner, SupportPersonalActivity.class);
		AppDriver.await(() -> "王创业".equals(text(profile, R.id.nickname)));
		assertEquals(WORKINFO, text(profile, R.id.workinfo));
		assertEquals("13800000001", text(profile, R.id.phonenum));
	}

	@Test
	public void myServiceCommentsViewsTheApplicationAndShowsTheContacts() {
		String me = register("m2svc");
		post("jizhang/saveEmploy.shtml", "pid=1&userid=" + userid(me) + "&getname=" + enc("刘先生") + "&workinfo="
				+ enc(WORKINFO) + "&contact=" + enc("QQ 10010"));
		AppDriver.login(me, "123456");
		MainActivity main = messageTab();
		tap(main, 4);
		ServiceActivity service = AppDriver.next(main, ServiceActivity.class);
		AppDriver.await(() -> service.findViewById(R.id.layout1).getVisibility() == View.VISIBLE);
		assertEquals("我申请的找会计服务", text(service, R.id.barName));
		// one tab bar holding the one tab
		ViewGroup tabs = (ViewGroup) service.findViewById(R.id.lay);
		assertEquals(1, tabs.getChildCount());
		assertEquals("找会计", ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getText().toString());

		// the tab's page: the decor of the hosted MessageJizhangActivity
		View page = AppDriver.await(() -> ((ViewGroup) service.findViewById(R.id.pager)).getChildAt(0));
		int row = rowOf(page, "pid", "1");
		assertEquals("张会计", text(row(page, R.id.contentListViewLeft, row), R.id.tv_item1));
		row(page, R.id.contentListViewLeft, row).findViewById(R.id.tv_item1).performClick();
		assertOpens(service, JizhangDetailActivity.class, "1");

		row(page, R.id.contentListViewRight, row).findViewById(R.id.tv_item1).performClick();
		PopupWindow comment = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) comment.getContentView().findViewById(R.id.et_comment)).setText("账目清楚, 报税及时");
		comment.getContentView().findViewById(R.id.btnComment).performClick();
		Map<String, Object> saved = AppDriver.await(() -> store().where("comment", "userid", userid(me)).stream()
				.findFirst().orElse(null));
		assertEquals("jizhang", saved.get("type"));
		assertEquals("1", saved.get("pid"));
		assertEquals("账目清楚, 报税及时", saved.get("CContent"));
		assertEquals("3", saved.get("grade"));
		AppDriver.await(() -> !comment.isShowing());

		row(page, R.id.contentListViewRight, row).findViewById(R.id.tv_item2).performClick();
		ApplyActivity apply = AppDriver.next(service, ApplyActivity.class);
		AppDriver.await(() -> WORKINFO.equals(text(apply, R.id.workinfo)));
		assertEquals("刘先生", text(apply, R.id.getname));
		assertEquals("张会计", text(apply, R.id.nickname));

		row(page, R.id.contentListViewRight, row).findViewById(R.id.tv_item3).performClick();
		PopupWindow contact = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(contact.isShowing());
		assertEquals("服务者联系方式", text(contact.getContentView(), R.id.title));
	}

	@Test
	public void noServiceShowsTheEmptyView() {
		AppDriver.login(register("m2none"), "123456");
		MainActivity main = messageTab();
		tap(main, 4);
		ServiceActivity service = AppDriver.next(main, ServiceActivity.class);
		AppDriver.await(() -> service.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, service.findViewById(R.id.layout1).getVisibility());
		assertEquals(0, ((ViewGroup) service.findViewById(R.id.lay)).getChildCount());
	}

	@Test
	public void myFollowsLoadTheNextPageOnPullUpAndOpenTheAccountant() {
		String me = register("m2fol");
		for (int id = 1; id <= 11; id++) {
			post("guanzhu/save.shtml", "id=" + id + "&type=jizhang&userid=" + userid(me));
		}
		AppDriver.login(me, "123456");
		MainActivity main = messageTab();
		tap(main, 5);
		ConcernActivity concern = AppDriver.next(main, ConcernActivity.class);
		ListView left = (ListView) concern.findViewById(R.id.contentListViewLeft);
		AppDriver.await(() -> left.getAdapter().getCount() == 10);
		assertEquals("11", text(concern, R.id.total));
		pullUp(concern);
		AppDriver.await(() -> left.getAdapter().getCount() == 11);
		pullUp(concern);
		assertEquals("没有更多的数据", text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
		assertEquals(11, left.getAdapter().getCount());

		int row = rowOf(concern, "GId", "2");
		assertEquals("李记账", text(row(concern, R.id.contentListViewLeft, row), R.id.tv_item1));
		assertEquals("代理记账", text(row(concern, R.id.contentListViewRight, row), R.id.tv_item1));
		row(concern, R.id.contentListViewLeft, row).findViewById(R.id.tv_item1).performClick();
		assertOpens(concern, JizhangDetailActivity.class, "2");
	}

	/**
	 * The services screen hosts its pages with LocalActivityManager, which launches them through
	 * ActivityThread.performLaunchActivity; Robolectric's ActivityThread has no system context for that
	 * method's SDK-sandbox check, so the check answers as on a device: not a sandbox activity.
	 */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	// ---- helpers ----

	private static Store store() {
		return AppDriver.server().store;
	}

	/** MainActivity from the app's start, switched to the message tab. */
	private static MainActivity messageTab() {
		MainActivity main = AppDriver.startApp();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static void tap(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.layout);
		grid.performItemClick(AppDriver.await(() -> grid.getChildAt(position)), position, 0);
	}

	/** The detail the activity started, with filter.id (checked when given); returns that id. */
	private static String assertOpens(Activity from, Class<?> type, String id) {
		Intent intent = AppDriver.await(() -> shadowOf(from).getNextStartedActivity());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		String filterId = String.valueOf(((Map<?, ?>) intent.getSerializableExtra("filter")).get("id"));
		if (id != null) {
			assertEquals(id, filterId);
		}
		return filterId;
	}

	/** Scrolls the table to its end and pulls it up, as a finger does. */
	private static void pullUp(Activity activity) {
		PullToRefreshScrollView pull = (PullToRefreshScrollView) activity.findViewById(R.id.pull_refresh_scrollview);
		pull.getRefreshableView().scrollTo(0, 100000);
		long now = SystemClock.uptimeMillis();
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 600 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 0 }, { MotionEvent.ACTION_UP, 0 } }) {
			MotionEvent event = MotionEvent.obtain(now, now, step[0], 10, step[1], 0);
			pull.dispatchTouchEvent(event);
			event.recycle();
		}
		assertFalse(pull.isRefreshing());
	}

	/** The index of the first table row whose data holds the value, once the rows have come. */
	private static int rowOf(Activity activity, String key, Object value) {
		return rowOf(activity.getWindow().getDecorView(), key, value);
	}

	private static int rowOf(View root, String key, Object value) {
		return AppDriver.await(() -> {
			ListView list = (ListView) root.findViewById(R.id.contentListViewRight);
			for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (String.valueOf(value).equals(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get(key)))) {
					return i;
				}
			}
			return null;
		});
	}

	private static View row(Activity activity, int listId, int index) {
		return row(activity.getWindow().getDecorView(), listId, index);
	}

	private static View row(View root, int listId, int index) {
		return AppDriver.await(() -> {
			ListView list = (ListView) root.findViewById(listId);
			return list == null ? null : list.getChildAt(index);
		});
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** A new account (male, mobile not public) registered on the stand-in; returns its user name. */
	private static String register(String prefix) {
		String name = prefix + (System.nanoTime() / 1000 % 1000000);
		post("userBase/register.shtml", "username=" + name + "&password=123456&nickname=" + name.substring(name.length() - 6)
				+ "&sex=1");
		return name;
	}

	private static String userid(String name) {
		return String.valueOf(store().first("users", "usrname", name).get("userid"));
	}

	/** An invitation from the user to a partner post, through the endpoint of the invitation form. */
	private static void invite(String name, String pid) {
		post("support/empolySave.shtml", "pid=" + pid + "&userid=" + userid(name) + "&getname=" + enc(name) + "&workinfo="
				+ enc(WORKINFO) + "&contact=" + enc("微信 m2wx"));
	}

	private static void post(String path, String form) {
		AppDriver.server();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
					+ System.getProperty("http.proxyPort") + "/platform_app/" + path).openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			try (InputStream in = connection.getInputStream()) {
				String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(reply, reply.contains("\"success\":true"));
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String enc(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
