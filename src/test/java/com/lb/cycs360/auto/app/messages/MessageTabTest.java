/*
 * Drives the main screen's message tab through AppDriver against a server whose store each test
 * seeds by posting to its endpoints, then checks both the widgets and the store. Each message
 * entry index opens one screen: 0 TeamActivity, 1 EmployActivity, 2 TeamworkActivity, 3
 * PartnerActivity, 4 ServiceActivity and 5 ConcernActivity. Tests register their own users under
 * distinct prefixes, post applications, invitations or follows, then log in and open the entry.
 * They wrap single steps in errorPage so that only those requests fail. The nested shadow lets
 * Robolectric launch the pages that ServiceActivity hosts.
 */
package com.lb.cycs360.auto.app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.ApplyActivity;
import com.lb.cycs360.auto.app.ui.activity.ConcernActivity;
import com.lb.cycs360.auto.app.ui.activity.EmployActivity;
import com.lb.cycs360.auto.app.ui.activity.JizhangDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.JizhangEmployActivity;
import com.lb.cycs360.auto.app.ui.activity.LoginActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.PartnerActivity;
import com.lb.cycs360.auto.app.ui.activity.PersonalActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.ServiceActivity;
import com.lb.cycs360.auto.app.ui.activity.SupportDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.SupportPersonalActivity;
import com.lb.cycs360.auto.app.ui.activity.TeamActivity;
import com.lb.cycs360.auto.app.ui.activity.TeamEmployActivity;
import com.lb.cycs360.auto.app.ui.activity.TeamworkActivity;
import com.lb.cycs360.auto.app.ui.activity.TeamworkPersonalActivity;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.Store;

/**
 * The message tab's grid, my recruitments, their applicants and my applications, the invitations, applied
 * services and follows, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessageTabTest.ShadowSdkSandboxActivityAuthority.class)
public class MessageTabTest {

	/**
	 * Work text posted with every application and invitation. The profile and application screens
	 * are checked for it verbatim, so it must stay the same as what apply, invite and the service
	 * posts send.
	 */
	private static final String WORKINFO = "我负责产品运营和社群推广，每周可以投入二十个小时，希望和团队一起把项目做起来。";

	@Test
	public void gridAsksForLoginThenShowsCountsAndNewBadges() {
		// The tab is opened logged out, so tapping entry 0 shows the login prompt instead of a
		// list, and confirming it starts LoginActivity.
		MainActivity main = AppDriver.messageTab();
		AppDriver.tapMessageEntry(main, 0);
		assertEquals("您目前没有登录?", AppDriver.dialogTitle());
		AppDriver.confirmDialog();
		AppDriver.next(main, LoginActivity.class);

		String name = AppDriver.register("m1grid", "1");
		// Two applications by this user before login. Entry 1's count must then read 2 with its
		// tips badge shown, while entry 0, which counts nothing for this user, stays at 0 with no
		// badge.
		apply(name, project("1", 0));
		apply(name, project("2", 0));
		AppDriver.login(name, "123456");
		main = AppDriver.messageTab();
		assertEquals("0", AppDriver.text(AppDriver.messageEntry(main, 0), R.id.num));
		assertEquals(View.GONE, AppDriver.messageEntry(main, 0).findViewById(R.id.tips).getVisibility());
		assertEquals("2", AppDriver.text(AppDriver.messageEntry(main, 1), R.id.num));
		assertEquals(View.VISIBLE, AppDriver.messageEntry(main, 1).findViewById(R.id.tips).getVisibility());
		AppDriver.tapMessageEntry(main, 1);
		// Tapping entry 1 is checked only through the recorded started intent's class name; the
		// screen itself is not driven.
		assertEquals(EmployActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the count has been seen: no badge on the next start
		main = AppDriver.messageTab();
		assertEquals(View.GONE, AppDriver.messageEntry(main, 1).findViewById(R.id.tips).getVisibility());
	}

	@Test
	public void myRecruitmentsPauseAndResumeAndOpenTheProject() {
		// founder02 owns the seed recruitments whose userid is 2, so project("2", 0) is one of the
		// rows TeamActivity lists.
		AppDriver.login("founder02", "123456");
		String pid = project("2", 0);
		MainActivity main = AppDriver.messageTab();
		AppDriver.tapMessageEntry(main, 0);
		TeamActivity team = AppDriver.next(main, TeamActivity.class);
		// a project with no application: its count of new ones is not highlighted
		String none = AppDriver.server().store.where("zhaomu", "userid", "2").stream()
				.filter(p -> AppDriver.server().store.where("zhaomu_employ", "pid", p.get("id")).isEmpty())
				.map(p -> String.valueOf(p.get("id"))).findFirst().get();
		// The row index comes from the left id column, and the right-hand list at the same index
		// holds that project's cells. tv_item3 is the count of new applications.
		TextView getnew = (TextView) AppDriver.tableRow(team, R.id.contentListViewRight, AppDriver.tableRowOf(team, "id", none)).findViewById(R.id.tv_item3);
		assertEquals("0", getnew.getText().toString());
		// A project with no applications shows common_top_bar_blue. One with applications shows gq
		// instead, as the applicants test checks.
		assertEquals(color(team, R.color.common_top_bar_blue), getnew.getCurrentTextColor());
		String status = AppDriver.text(AppDriver.tableRow(team, R.id.contentListViewRight, AppDriver.tableRowOf(team, "id", pid)), R.id.tv_item4);
		// The status is toggled twice, first to the other state and then back, so the seed's
		// stopser ends as it began, whatever that was.
		String other = "正常".equals(status) ? "暂停" : "正常";
		for (String expected : new String[] { other, status }) {
			AppDriver.tableRow(team, R.id.contentListViewRight, AppDriver.tableRowOf(team, "id", pid)).findViewById(R.id.tv_item5).performClick();
			AppDriver.confirmDialog();
			// The row is looked up again on every poll because the list reloads after the toggle
			// and its row views may be replaced.
			AppDriver.await(() -> expected.equals(AppDriver.text(AppDriver.tableRow(team, R.id.contentListViewRight, AppDriver.tableRowOf(team, "id", pid)), R.id.tv_item4)));
			// The store must agree with the screen: stopser is 1 while the project is paused and 0
			// while it is normal.
			assertEquals("暂停".equals(expected) ? "1" : "0",
					String.valueOf(AppDriver.server().store.first("zhaomu", "id", pid).get("stopser")));
		}

		// The left-hand name cell opens the project detail, and assertOpens checks that the
		// started activity carries pid.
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
		// This account passes "0" to register where the other tests pass "1", and its applicant
		// row and profile are expected to show 女.
		String name = AppDriver.register("m1appl", "0");
		// The screens show the last six characters of the registered name. For a twelve-character
		// name, that is characters 6 to 11.
		String nickname = name.substring(name.length() - 6);
		String pid = project("1", 0);
		// After this application the project has at least one, so its count cell is coloured gq
		// and opens the applicants.
		apply(name, pid);
		AppDriver.login("founder01", "123456");
		MainActivity main = AppDriver.messageTab();
		AppDriver.tapMessageEntry(main, 0);
		TeamActivity team = AppDriver.next(main, TeamActivity.class);
		TextView getnew = (TextView) AppDriver.tableRow(team, R.id.contentListViewRight, AppDriver.tableRowOf(team, "id", pid)).findViewById(R.id.tv_item3);
		assertEquals(color(team, R.color.gq), getnew.getCurrentTextColor());
		getnew.performClick();

		TeamEmployActivity applicants = AppDriver.next(team, TeamEmployActivity.class);
		// Applicants are found by the getname column, which here holds the nickname and not the
		// getname value that apply posts.
		int row = AppDriver.tableRowOf(applicants, "getname", nickname);
		assertEquals(nickname, AppDriver.text(AppDriver.tableRow(applicants, R.id.contentListViewLeft, row), R.id.tv_item1));
		View cells = AppDriver.tableRow(applicants, R.id.contentListViewRight, row);
		assertEquals("女", AppDriver.text(cells, R.id.tv_item1));
		// A newly posted application stays unread until the founder opens it.
		assertEquals("未读", AppDriver.text(cells, R.id.tv_item6));
		// tv_item7 opens the applicant's profile. It loads asynchronously, so the test waits for
		// the nickname before reading the other fields.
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
		// Applications to recruitments of owners 1 and 2. The list's total must count both, and
		// each row's tv_item2 names that project's founder.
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
		// tv_item4 shows the founder's contacts in a popup, which is read back as the
		// application's latest PopupWindow.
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
		// Eleven applications, one more than the first page holds; awaitRows(left, 10) below shows
		// that the first page stops at ten.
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
		// The failed pull leaves the second page still to load, so this pull adds the eleventh
		// row.
		AppDriver.pullUpTable(employ);
		AppDriver.awaitRows(left, 11);
	}

	@Test
	public void receivedInvitationOpensTheInvitersAndOneProfile() {
		String sender = AppDriver.register("m2in", "1");
		// The first seed partner post owned by userid 3. partner01, logged in below, must own it
		// for the post to appear in entry 2's list.
		String pid = String.valueOf(store().where("support", "userid", "3").get(0).get("id"));
		invite(sender, pid);
		AppDriver.login("partner01", "123456");
		MainActivity main = AppDriver.messageTab();
		AppDriver.tapMessageEntry(main, 2);
		TeamworkActivity teamwork = AppDriver.next(main, TeamworkActivity.class);
		int post = AppDriver.tableRowOf(teamwork, "id", pid);
		// The inviter count is compared with the store's support_employ rows for the post rather
		// than with a fixed number, so it holds however many invitations the store has.
		assertEquals(String.valueOf(store().where("support_employ", "pid", pid).size()),
				AppDriver.text(AppDriver.tableRow(teamwork, R.id.contentListViewRight, post), R.id.tv_item1));
		AppDriver.tableRow(teamwork, R.id.contentListViewLeft, post).findViewById(R.id.tv_item1).performClick();
		AppDriver.assertOpens(teamwork, SupportDetailActivity.class, pid);
		// The count cell opens the list of inviters.
		AppDriver.tableRow(teamwork, R.id.contentListViewRight, post).findViewById(R.id.tv_item1).performClick();

		TeamworkPersonalActivity inviters = AppDriver.next(teamwork, TeamworkPersonalActivity.class);
		// Inviters are looked up by getname, which invite posts as the full registered name.
		View cells = AppDriver.tableRow(inviters, R.id.contentListViewRight, AppDriver.tableRowOf(inviters, "getname", sender));
		assertEquals("男", AppDriver.text(cells, R.id.tv_item4));
		// a sender with no recruitment and no partner post of his own: no links
		assertEquals("", AppDriver.text(cells, R.id.tv_item2));
		assertEquals("", AppDriver.text(cells, R.id.tv_item3));
		// tv_item1 opens the inviter's profile, where the nickname is the name's last six
		// characters.
		cells.findViewById(R.id.tv_item1).performClick();

		SupportPersonalActivity profile = AppDriver.next(inviters, SupportPersonalActivity.class);
		AppDriver.await(() -> sender.substring(sender.length() - 6).equals(AppDriver.text(profile, R.id.nickname)));
		assertEquals(WORKINFO, AppDriver.text(profile, R.id.workinfo));
		assertEquals(sender, AppDriver.text(profile, R.id.getname));
		// his mobile is not public
		assertEquals(View.GONE, profile.findViewById(R.id.ll_phonenum).getVisibility());
	}

	@Test
	public void sentInvitationOpensTheInvitedPartnersProfileProjectAndRequirements() {
		String me = AppDriver.register("m2out", "1");
		// Invites to partner post 3. Entry 3 lists the invitations this user sent, so the total is
		// 1.
		invite(me, "3");
		AppDriver.login(me, "123456");
		MainActivity main = AppDriver.messageTab();
		AppDriver.tapMessageEntry(main, 3);
		PartnerActivity partner = AppDriver.next(main, PartnerActivity.class);
		int row = AppDriver.tableRowOf(partner, "pid", "3");
		assertEquals("1", AppDriver.text(partner, R.id.total));
		assertEquals("王创业", AppDriver.text(AppDriver.tableRow(partner, R.id.contentListViewLeft, row), R.id.tv_item1));
		View cells = AppDriver.tableRow(partner, R.id.contentListViewRight, row);
		// tv_item2 opens a recruitment of the invited partner. Its id is not known in advance, so
		// assertOpens returns it and the store confirms that its owner is userid 1.
		cells.findViewById(R.id.tv_item2).performClick();
		String project = AppDriver.assertOpens(partner, ZhaomuDetailActivity.class, null);
		assertEquals("1", store().first("zhaomu", "id", project).get("userid"));
		// tv_item3 opens the invited partner post itself, with id 3.
		cells.findViewById(R.id.tv_item3).performClick();
		AppDriver.assertOpens(partner, SupportDetailActivity.class, "3");
		cells.findViewById(R.id.tv_item1).performClick();

		SupportPersonalActivity profile = AppDriver.next(partner, SupportPersonalActivity.class);
		AppDriver.await(() -> "王创业".equals(AppDriver.text(profile, R.id.nickname)));
		assertEquals(WORKINFO, AppDriver.text(profile, R.id.workinfo));
		// Unlike the inviter in the previous test, this partner's phone number is shown.
		assertEquals("13800000001", AppDriver.text(profile, R.id.phonenum));
		// an error page for answer ends the profile's loading as failed
		AppDriver.errorPage(() -> {
			// The same row opens the profile again, this time with the server answering an error
			// page.
			cells.findViewById(R.id.tv_item1).performClick();
			AppDriver.next(partner, SupportPersonalActivity.class);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			assertNull(AppDriver.dialogTitle());
		});
	}

	@Test
	public void myServiceCommentsViewsTheApplicationAndShowsTheContacts() {
		String me = AppDriver.register("m2svc", "1");
		// ten older applications fill the first page
		for (int i = 0; i < 10; i++) {
			AppDriver.post("jizhang/saveEmploy.shtml", "pid", "2", "userid", AppDriver.userid(me), "getname", "刘先生",
					"workinfo", WORKINFO, "contact", "QQ 10010");
		}
		// This application to service 1 is the row the rest of the test works on. With eleven in
		// all, there is a next page to request.
		AppDriver.post("jizhang/saveEmploy.shtml", "pid", "1", "userid", AppDriver.userid(me), "getname", "刘先生",
				"workinfo", WORKINFO, "contact", "QQ 10010");
		AppDriver.login(me, "123456");
		MainActivity main = AppDriver.messageTab();
		AppDriver.tapMessageEntry(main, 4);
		ServiceActivity service = AppDriver.next(main, ServiceActivity.class);
		// layout1 is the content shown when the user has applied services. layout2 is the empty
		// view, which noServiceShowsTheEmptyView checks.
		AppDriver.await(() -> AppDriver.shown(service, R.id.layout1));
		assertEquals("我申请的找会计服务", AppDriver.text(service, R.id.barName));
		// one tab bar holding the one tab
		ViewGroup tabs = (ViewGroup) service.findViewById(R.id.lay);
		assertEquals(1, tabs.getChildCount());
		assertEquals("找会计", ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getText().toString());

		// the tab's page: the decor of the hosted MessageJizhangActivity
		View page = AppDriver.await(() -> ((ViewGroup) service.findViewById(R.id.pager)).getChildAt(0));
		int row = AppDriver.tableRowOf(page, "pid", "1");
		// an error page, not JSON, fails the next page
		AppDriver.errorPage(() -> {
			// pullUpTable needs the hosted activity, which is reached as the context of the page's
			// list view.
			AppDriver.pullUpTable((Activity) page.findViewById(R.id.contentListViewLeft).getContext());
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			assertNull(AppDriver.dialogTitle());
		});
		assertEquals("张会计", AppDriver.text(AppDriver.tableRow(page, R.id.contentListViewLeft, row), R.id.tv_item1));
		// The provider's name cell opens that service's detail with id 1.
		AppDriver.tableRow(page, R.id.contentListViewLeft, row).findViewById(R.id.tv_item1).performClick();
		AppDriver.assertOpens(service, JizhangDetailActivity.class, "1");

		// tv_item1 among the right-hand cells opens the comment popup, taken as the application's
		// latest PopupWindow.
		AppDriver.tableRow(page, R.id.contentListViewRight, row).findViewById(R.id.tv_item1).performClick();
		PopupWindow comment = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) comment.getContentView().findViewById(R.id.et_comment)).setText("账目清楚, 报税及时");
		// an error page, not JSON, fails the comment
		AppDriver.errorPage(() -> {
			comment.getContentView().findViewById(R.id.btnComment).performClick();
			AppDriver.awaitDialog("评论提交失败");
		});
		// Dismisses the failure dialog before the comment is submitted again with normal answers.
		AppDriver.confirmDialog();
		comment.getContentView().findViewById(R.id.btnComment).performClick();
		// awaitAny polls the store until the comment row appears. Its grade of 3 is a value the
		// test left untouched in the popup.
		Map<String, Object> saved = AppDriver.awaitAny(() -> store().where("comment", "userid", AppDriver.userid(me))).get(0);
		assertEquals("jizhang", saved.get("type"));
		assertEquals("1", saved.get("pid"));
		assertEquals("账目清楚, 报税及时", saved.get("CContent"));
		assertEquals("3", saved.get("grade"));
		// A successful save closes the popup.
		AppDriver.await(() -> !comment.isShowing());

		// an error page, not JSON, ends the application's loading as failed (the page's failure toasted before)
		ShadowToast.reset();
		AppDriver.errorPage(() -> {
			AppDriver.tableRow(page, R.id.contentListViewRight, row).findViewById(R.id.tv_item2).performClick();
			AppDriver.next(service, ApplyActivity.class);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			assertNull(AppDriver.dialogTitle());
		});
		// Opened again with normal answers, the application screen shows what the service post
		// sent.
		AppDriver.tableRow(page, R.id.contentListViewRight, row).findViewById(R.id.tv_item2).performClick();
		ApplyActivity apply = AppDriver.next(service, ApplyActivity.class);
		AppDriver.await(() -> WORKINFO.equals(AppDriver.text(apply, R.id.workinfo)));
		assertEquals("刘先生", AppDriver.text(apply, R.id.getname));
		assertEquals("张会计", AppDriver.text(apply, R.id.nickname));

		// tv_item3 shows the service provider's contacts in another popup.
		AppDriver.tableRow(page, R.id.contentListViewRight, row).findViewById(R.id.tv_item3).performClick();
		PopupWindow contact = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(contact.isShowing());
		assertEquals("服务者联系方式", AppDriver.text(contact.getContentView(), R.id.title));
	}

	@Test
	public void noServiceShowsTheEmptyView() {
		// A new user with no service applications.
		AppDriver.login(AppDriver.register("m2none", "1"), "123456");
		MainActivity main = AppDriver.messageTab();
		// an error page, not JSON, fails the loading
		AppDriver.errorPage(() -> {
			AppDriver.tapMessageEntry(main, 4);
			AppDriver.next(main, ServiceActivity.class);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			assertNull(AppDriver.dialogTitle());
		});
		// With normal answers, the screen shows layout2 and builds no tab.
		AppDriver.tapMessageEntry(main, 4);
		ServiceActivity service = AppDriver.next(main, ServiceActivity.class);
		AppDriver.await(() -> AppDriver.shown(service, R.id.layout2));
		assertEquals(View.GONE, service.findViewById(R.id.layout1).getVisibility());
		assertEquals(0, ((ViewGroup) service.findViewById(R.id.lay)).getChildCount());
	}

	@Test
	public void myFollowsLoadTheNextPageOnPullUpAndOpenTheAccountant() {
		String me = AppDriver.register("m2fol", "1");
		// Follows accountant ids 1 to 11 with type jizhang. The first page shows ten, the second
		// adds the eleventh, and the total counts all 11.
		for (int id = 1; id <= 11; id++) {
			AppDriver.post("guanzhu/save.shtml", "id", String.valueOf(id), "type", "jizhang", "userid", AppDriver.userid(me));
		}
		AppDriver.login(me, "123456");
		MainActivity main = AppDriver.messageTab();
		AppDriver.tapMessageEntry(main, 5);
		ConcernActivity concern = AppDriver.next(main, ConcernActivity.class);
		ListView left = (ListView) concern.findViewById(R.id.contentListViewLeft);
		AppDriver.awaitRows(left, 10);
		assertEquals("11", AppDriver.text(concern, R.id.total));
		// row i of the names stands beside row i of the cells, as tall as the rows' layout makes them
		ListView right = (ListView) concern.findViewById(R.id.contentListViewRight);
		// 44 dp converted to pixels at the test display's density, for example 44 at density 1.0
		// and 66 at density 1.5.
		int rowHeight = Math.round(44 * concern.getResources().getDisplayMetrics().density);
		// The names and the cells are two separate ListViews, so matching tops and heights keep
		// each name level with its cells.
		for (int i = 0; i < 2; i++) {
			assertEquals(left.getChildAt(i).getTop(), right.getChildAt(i).getTop());
			assertEquals(rowHeight, left.getChildAt(i).getHeight());
			assertEquals(rowHeight, right.getChildAt(i).getHeight());
		}
		AppDriver.pullUpTable(concern);
		AppDriver.awaitRows(left, 11);
		// A third pull finds nothing more: the custom toast view says so and the adapter stays at
		// 11.
		AppDriver.pullUpTable(concern);
		assertEquals("没有更多的数据", AppDriver.text(ShadowToast.getLatestToast().getView(), R.id.toast_text));
		assertEquals(11, left.getAdapter().getCount());

		// The follow of accountant 2, found by its GId column.
		int row = AppDriver.tableRowOf(concern, "GId", "2");
		assertEquals("李记账", AppDriver.text(AppDriver.tableRow(concern, R.id.contentListViewLeft, row), R.id.tv_item1));
		assertEquals("代理记账", AppDriver.text(AppDriver.tableRow(concern, R.id.contentListViewRight, row), R.id.tv_item1));
		AppDriver.tableRow(concern, R.id.contentListViewLeft, row).findViewById(R.id.tv_item1).performClick();
		AppDriver.assertOpens(concern, JizhangDetailActivity.class, "2");
		// a detail that did not load still opens the application form
		AppDriver.errorPage(() -> {
			AppDriver.tableRow(concern, R.id.contentListViewLeft, row).findViewById(R.id.tv_item1).performClick();
			// Opened while the server answers an error page, the detail toasts the failure, yet
			// layout3 still leads to the application form.
			JizhangDetailActivity detail = AppDriver.next(concern, JizhangDetailActivity.class);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			AppDriver.click(detail, R.id.layout3);
			AppDriver.next(detail, JizhangEmployActivity.class);
		});
	}

	/**
	 * The services screen hosts its pages with LocalActivityManager, which launches them through
	 * ActivityThread.performLaunchActivity; Robolectric's ActivityThread has no system context for that
	 * method's SDK-sandbox check, so the check answers as on a device: not a sandbox activity.
	 */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		/**
		 * Replaces the real static check for every intent, in every test of this class.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	// ---- helpers ----

	private static int color(Activity activity, int id) {
		// Uses getColor(int) without a theme, giving a value comparable with
		// TextView.getCurrentTextColor.
		return activity.getResources().getColor(id);
	}

	/** The id of an owner's recruitment in the stand-in's seed. */
	private static String project(String owner, int index) {
		// index picks among that owner's rows in store order. An owner with too few rows makes get
		// fail.
		return String.valueOf(store().where("zhaomu", "userid", owner).get(index).get("id"));
	}

	/** Applies to a recruitment through the stand-in's endpoint of the application form. */
	private static void apply(String name, String pid) {
		// Posts fixed application fields, including methods 2, which the profile shows as 全职. Only
		// the applicant and pid vary.
		AppDriver.post("zhaomu/empolySave.shtml", "pid", pid, "userid", AppDriver.userid(name), "getname", "运营",
				"workinfo", WORKINFO, "contact", "QQ 10086", "methods", "2", "supply", "周末 ");
	}

	private static Store store() {
		return AppDriver.server().store;
	}

	/** An invitation from the user to a partner post, through the endpoint of the invitation form. */
	private static void invite(String name, String pid) {
		// getname is the full registered name, which the inviters list is then searched by.
		AppDriver.post("support/empolySave.shtml", "pid", pid, "userid", AppDriver.userid(name), "getname", name,
				"workinfo", WORKINFO, "contact", "微信 m2wx");
	}
}
