package com.lb.cycs360.auto.app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.EmployActivity;
import com.lb.cycs360.auto.app.ui.activity.LoginActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.PersonalActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.TeamActivity;
import com.lb.cycs360.auto.app.ui.activity.TeamEmployActivity;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The message tab's grid, my recruitments, their applicants and my applications, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

	private static final String WORKINFO = "我负责产品运营和社群推广，每周可以投入二十个小时，希望和团队一起把项目做起来。";

	@Test
	public void gridAsksForLoginThenShowsCountsAndNewBadges() {
		MainActivity main = messageTab();
		tap(main, 0);
		assertEquals("您目前没有登录?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title_text));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		AppDriver.next(main, LoginActivity.class);

		String name = register("m1grid", "1");
		apply(name, project("1", 0));
		apply(name, project("2", 0));
		AppDriver.login(name, "123456");
		main = messageTab();
		assertEquals("0", text(cell(main, 0), R.id.num));
		assertEquals(View.GONE, cell(main, 0).findViewById(R.id.tips).getVisibility());
		assertEquals("2", text(cell(main, 1), R.id.num));
		assertEquals(View.VISIBLE, cell(main, 1).findViewById(R.id.tips).getVisibility());
		tap(main, 1);
		assertEquals(EmployActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the count has been seen: no badge on the next start
		main = messageTab();
		assertEquals(View.GONE, cell(main, 1).findViewById(R.id.tips).getVisibility());
	}

	@Test
	public void myRecruitmentsPauseAndResumeAndOpenTheProject() {
		AppDriver.login("founder02", "123456");
		String pid = project("2", 0);
		MainActivity main = messageTab();
		tap(main, 0);
		TeamActivity team = AppDriver.next(main, TeamActivity.class);
		// a project with no application: its count of new ones is not highlighted
		String none = AppDriver.server().store.where("zhaomu", "userid", "2").stream()
				.filter(p -> AppDriver.server().store.where("zhaomu_employ", "pid", p.get("id")).isEmpty())
				.map(p -> String.valueOf(p.get("id"))).findFirst().get();
		TextView getnew = (TextView) row(team, R.id.contentListViewRight, rowOf(team, "id", none)).findViewById(R.id.tv_item3);
		assertEquals("0", getnew.getText().toString());
		assertEquals(color(team, R.color.common_top_bar_blue), getnew.getCurrentTextColor());
		String status = text(row(team, R.id.contentListViewRight, rowOf(team, "id", pid)), R.id.tv_item4);
		String other = "正常".equals(status) ? "暂停" : "正常";
		for (String expected : new String[] { other, status }) {
			row(team, R.id.contentListViewRight, rowOf(team, "id", pid)).findViewById(R.id.tv_item5).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
			AppDriver.await(() -> expected.equals(text(row(team, R.id.contentListViewRight, rowOf(team, "id", pid)), R.id.tv_item4)));
			assertEquals("暂停".equals(expected) ? "1" : "0",
					String.valueOf(AppDriver.server().store.first("zhaomu", "id", pid).get("stopser")));
		}

		row(team, R.id.contentListViewLeft, rowOf(team, "id", pid)).findViewById(R.id.tv_item1).performClick();
		assertOpensProject(team, pid);
	}

	@Test
	public void applicantsOfAProjectOpenOneApplicant() {
		String name = register("m1appl", "0");
		String nickname = name.substring(name.length() - 6);
		String pid = project("1", 0);
		apply(name, pid);
		AppDriver.login("founder01", "123456");
		MainActivity main = messageTab();
		tap(main, 0);
		TeamActivity team = AppDriver.next(main, TeamActivity.class);
		TextView getnew = (TextView) row(team, R.id.contentListViewRight, rowOf(team, "id", pid)).findViewById(R.id.tv_item3);
		assertEquals(color(team, R.color.gq), getnew.getCurrentTextColor());
		getnew.performClick();

		TeamEmployActivity applicants = AppDriver.next(team, TeamEmployActivity.class);
		int row = rowOf(applicants, "getname", nickname);
		assertEquals(nickname, text(row(applicants, R.id.contentListViewLeft, row), R.id.tv_item1));
		View cells = row(applicants, R.id.contentListViewRight, row);
		assertEquals("女", text(cells, R.id.tv_item1));
		assertEquals("未读", text(cells, R.id.tv_item6));
		cells.findViewById(R.id.tv_item7).performClick();

		PersonalActivity personal = AppDriver.next(applicants, PersonalActivity.class);
		AppDriver.await(() -> nickname.equals(text(personal, R.id.nickname)));
		assertEquals("女", text(personal, R.id.sex));
		assertEquals(WORKINFO, text(personal, R.id.workinfo));
		assertEquals("全职", text(personal, R.id.methods));
	}

	@Test
	public void myApplicationsOpenTheProjectAndTheFoundersContacts() {
		String name = register("m1empl", "1");
		String pid1 = project("1", 0);
		String pid2 = project("2", 0);
		apply(name, pid1);
		apply(name, pid2);
		AppDriver.login(name, "123456");
		MainActivity main = messageTab();
		tap(main, 1);
		EmployActivity employ = AppDriver.next(main, EmployActivity.class);
		int row = rowOf(employ, "id", pid1);
		rowOf(employ, "id", pid2);
		assertEquals("2", text(employ, R.id.total));
		View cells = row(employ, R.id.contentListViewRight, row);
		assertEquals("王创业", text(cells, R.id.tv_item2));
		cells.findViewById(R.id.tv_item4).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("项目发起人联系方式", text(popup.getContentView(), R.id.title));
		assertEquals("13800000001", text(popup.getContentView(), R.id.phonenum));
		assertEquals("10000001", text(popup.getContentView(), R.id.qqnum));

		row(employ, R.id.contentListViewLeft, row).findViewById(R.id.tv_item1).performClick();
		assertOpensProject(employ, pid1);
	}

	// ---- helpers ----

	/** MainActivity from the app's start, switched to the message tab. */
	private static MainActivity messageTab() {
		MainActivity main = AppDriver.startApp();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static void assertOpensProject(Activity from, String pid) {
		Intent detail = shadowOf(from).getNextStartedActivity();
		assertEquals(ZhaomuDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(pid, ((Map<?, ?>) detail.getSerializableExtra("filter")).get("id"));
	}

	private static int color(Activity activity, int id) {
		return activity.getResources().getColor(id);
	}

	private static View cell(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.layout);
		return AppDriver.await(() -> grid.getChildAt(position));
	}

	private static void tap(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.layout);
		grid.performItemClick(cell(main, position), position, 0);
	}

	/** The index of the first table row whose data holds the value, once the rows have come. */
	private static int rowOf(Activity activity, String key, Object value) {
		ListView list = (ListView) activity.findViewById(R.id.contentListViewRight);
		return AppDriver.await(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (String.valueOf(value).equals(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get(key)))) {
					return i;
				}
			}
			return null;
		});
	}

	private static View row(Activity activity, int listId, int index) {
		ListView list = (ListView) activity.findViewById(listId);
		return AppDriver.await(() -> list.getChildAt(index));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The id of an owner's recruitment in the stand-in's seed. */
	private static String project(String owner, int index) {
		return String.valueOf(AppDriver.server().store.where("zhaomu", "userid", owner).get(index).get("id"));
	}

	/** A new account on the stand-in (sex 1 male, 0 female); returns its user name. */
	private static String register(String prefix, String sex) {
		String name = prefix + (System.nanoTime() / 1000 % 1000000);
		post("userBase/register.shtml", "username=" + name + "&password=123456&nickname=" + name.substring(name.length() - 6)
				+ "&sex=" + sex);
		return name;
	}

	/** Applies to a recruitment through the stand-in's endpoint of the application form. */
	private static void apply(String name, String pid) {
		Object userid = AppDriver.server().store.first("users", "usrname", name).get("userid");
		post("zhaomu/empolySave.shtml", "pid=" + pid + "&userid=" + userid + "&getname=" + enc("运营") + "&workinfo="
				+ enc(WORKINFO) + "&contact=" + enc("QQ 10086") + "&methods=2&supply=" + enc("周末 "));
	}

	private static void post(String path, String form) {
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
