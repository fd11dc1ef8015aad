package com.lb.cycs360.auto.app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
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

/** The message tab's grid, my recruitments, their applicants and my applications, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

	private static final String WORKINFO = "我负责产品运营和社群推广，每周可以投入二十个小时，希望和团队一起把项目做起来。";

	@Test
	public void gridAsksForLoginThenShowsCountsAndNewBadges() {
		MainActivity main = AppDriver.messageTab();
		AppDriver.tapMessageEntry(main, 0);
		assertEquals("您目前没有登录?", AppDriver.dialogTitle());
		AppDriver.confirmDialog();
		AppDriver.next(main, LoginActivity.class);

		String name = AppDriver.register("m1grid", "1");
		apply(name, project("1", 0));
		apply(name, project("2", 0));
		AppDriver.login(name, "123456");
		main = AppDriver.messageTab();
		assertEquals("0", AppDriver.text(AppDriver.messageEntry(main, 0), R.id.num));
		assertEquals(View.GONE, AppDriver.messageEntry(main, 0).findViewById(R.id.tips).getVisibility());
		assertEquals("2", AppDriver.text(AppDriver.messageEntry(main, 1), R.id.num));
		assertEquals(View.VISIBLE, AppDriver.messageEntry(main, 1).findViewById(R.id.tips).getVisibility());
		AppDriver.tapMessageEntry(main, 1);
		assertEquals(EmployActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the count has been seen: no badge on the next start
		main = AppDriver.messageTab();
		assertEquals(View.GONE, AppDriver.messageEntry(main, 1).findViewById(R.id.tips).getVisibility());
	}

	@Test
	public void myRecruitmentsPauseAndResumeAndOpenTheProject() {
		AppDriver.login("founder02", "123456");
		String pid = project("2", 0);
		MainActivity main = AppDriver.messageTab();
		AppDriver.tapMessageEntry(main, 0);
		TeamActivity team = AppDriver.next(main, TeamActivity.class);
		// a project with no application: its count of new ones is not highlighted
		String none = AppDriver.server().store.where("zhaomu", "userid", "2").stream()
				.filter(p -> AppDriver.server().store.where("zhaomu_employ", "pid", p.get("id")).isEmpty())
				.map(p -> String.valueOf(p.get("id"))).findFirst().get();
		TextView getnew = (TextView) AppDriver.tableRow(team, R.id.contentListViewRight, AppDriver.tableRowOf(team, "id", none)).findViewById(R.id.tv_item3);
		assertEquals("0", getnew.getText().toString());
		assertEquals(color(team, R.color.common_top_bar_blue), getnew.getCurrentTextColor());
		String status = AppDriver.text(AppDriver.tableRow(team, R.id.contentListViewRight, AppDriver.tableRowOf(team, "id", pid)), R.id.tv_item4);
		String other = "正常".equals(status) ? "暂停" : "正常";
		for (String expected : new String[] { other, status }) {
			AppDriver.tableRow(team, R.id.contentListViewRight, AppDriver.tableRowOf(team, "id", pid)).findViewById(R.id.tv_item5).performClick();
			AppDriver.confirmDialog();
			AppDriver.await(() -> expected.equals(AppDriver.text(AppDriver.tableRow(team, R.id.contentListViewRight, AppDriver.tableRowOf(team, "id", pid)), R.id.tv_item4)));
			assertEquals("暂停".equals(expected) ? "1" : "0",
					String.valueOf(AppDriver.server().store.first("zhaomu", "id", pid).get("stopser")));
		}

		AppDriver.tableRow(team, R.id.contentListViewLeft, AppDriver.tableRowOf(team, "id", pid)).findViewById(R.id.tv_item1).performClick();
		AppDriver.assertOpens(team, ZhaomuDetailActivity.class, pid);

		// an error page, not JSON, ends the list's loading as failed and shows the cached rows
		AppDriver.errorPage(() -> {
			AppDriver.tapMessageEntry(main, 0);
			TeamActivity cached = AppDriver.next(main, TeamActivity.class);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			assertNull(AppDriver.dialogTitle());
			AppDriver.tableRowOf(cached, "id", pid);
		});
	}

	@Test
	public void applicantsOfAProjectOpenOneApplicant() {
		String name = AppDriver.register("m1appl", "0");
		String nickname = name.substring(name.length() - 6);
		String pid = project("1", 0);
		apply(name, pid);
		AppDriver.login("founder01", "123456");
		MainActivity main = AppDriver.messageTab();
		AppDriver.tapMessageEntry(main, 0);
		TeamActivity team = AppDriver.next(main, TeamActivity.class);
		TextView getnew = (TextView) AppDriver.tableRow(team, R.id.contentListViewRight, AppDriver.tableRowOf(team, "id", pid)).findViewById(R.id.tv_item3);
		assertEquals(color(team, R.color.gq), getnew.getCurrentTextColor());
		getnew.performClick();

		TeamEmployActivity applicants = AppDriver.next(team, TeamEmployActivity.class);
		int row = AppDriver.tableRowOf(applicants, "getname", nickname);
		assertEquals(nickname, AppDriver.text(AppDriver.tableRow(applicants, R.id.contentListViewLeft, row), R.id.tv_item1));
		View cells = AppDriver.tableRow(applicants, R.id.contentListViewRight, row);
		assertEquals("女", AppDriver.text(cells, R.id.tv_item1));
		assertEquals("未读", AppDriver.text(cells, R.id.tv_item6));
		cells.findViewById(R.id.tv_item7).performClick();

		PersonalActivity personal = AppDriver.next(applicants, PersonalActivity.class);
		AppDriver.await(() -> nickname.equals(AppDriver.text(personal, R.id.nickname)));
		assertEquals("女", AppDriver.text(personal, R.id.sex));
		assertEquals(WORKINFO, AppDriver.text(personal, R.id.workinfo));
		assertEquals("全职", AppDriver.text(personal, R.id.methods));
	}

	@Test
	public void myApplicationsOpenTheProjectAndTheFoundersContacts() {
		String name = AppDriver.register("m1empl", "1");
		String pid1 = project("1", 0);
		String pid2 = project("2", 0);
		apply(name, pid1);
		apply(name, pid2);
		AppDriver.login(name, "123456");
		MainActivity main = AppDriver.messageTab();
		AppDriver.tapMessageEntry(main, 1);
		EmployActivity employ = AppDriver.next(main, EmployActivity.class);
		int row = AppDriver.tableRowOf(employ, "id", pid1);
		AppDriver.tableRowOf(employ, "id", pid2);
		assertEquals("2", AppDriver.text(employ, R.id.total));
		View cells = AppDriver.tableRow(employ, R.id.contentListViewRight, row);
		assertEquals("王创业", AppDriver.text(cells, R.id.tv_item2));
		cells.findViewById(R.id.tv_item4).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("项目发起人联系方式", AppDriver.text(popup.getContentView(), R.id.title));
		assertEquals("13800000001", AppDriver.text(popup.getContentView(), R.id.phonenum));
		assertEquals("10000001", AppDriver.text(popup.getContentView(), R.id.qqnum));

		AppDriver.tableRow(employ, R.id.contentListViewLeft, row).findViewById(R.id.tv_item1).performClick();
		AppDriver.assertOpens(employ, ZhaomuDetailActivity.class, pid1);
	}

	@Test
	public void myApplicationsLoadAFailedPageOnTheNextPull() {
		String name = AppDriver.register("m1page", "1");
		for (int i = 0; i < 11; i++) {
			apply(name, project("1", 0));
		}
		AppDriver.login(name, "123456");
		MainActivity main = AppDriver.messageTab();
		AppDriver.tapMessageEntry(main, 1);
		EmployActivity employ = AppDriver.next(main, EmployActivity.class);
		ListView left = (ListView) employ.findViewById(R.id.contentListViewLeft);
		AppDriver.awaitRows(left, 10);
		// an error page, not JSON, fails the second page
		AppDriver.errorPage(() -> {
			AppDriver.pullUpTable(employ);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
		});
		AppDriver.pullUpTable(employ);
		AppDriver.awaitRows(left, 11);
	}

	// ---- helpers ----

	private static int color(Activity activity, int id) {
		return activity.getResources().getColor(id);
	}

	/** The id of an owner's recruitment in the stand-in's seed. */
	private static String project(String owner, int index) {
		return String.valueOf(AppDriver.server().store.where("zhaomu", "userid", owner).get(index).get("id"));
	}

	/** Applies to a recruitment through the stand-in's endpoint of the application form. */
	private static void apply(String name, String pid) {
		AppDriver.post("zhaomu/empolySave.shtml", "pid", pid, "userid", AppDriver.userid(name), "getname", "运营",
				"workinfo", WORKINFO, "contact", "QQ 10086", "methods", "2", "supply", "周末 ");
	}
}
