/*
 * Exercises the home tab's partner list (the "support" segment) and the screens reached from it.
 * Each test starts the app through Steps.startApp and drives views with AppDriver. Network
 * conditions change with AppDriver.unreachable, errorPage and offline/online, for the calls made
 * inside those blocks or after the switch. Results are read from row counts, toasts, footer labels
 * and AppDriver.server().store. The tests rely on the server holding five partners on the first
 * page and two on the second, with the names, directions and districts asserted below.
 */
package com.lb.cycs360.auto.app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.CommentMoreActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.NewsDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.SearchSupportActivity;
import com.lb.cycs360.auto.app.ui.activity.SupportDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.SupportEmployActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PartnersTest {

	@Test
	public void partnerListPagesAndKeepsItsOwnOfflineCache() {
		// Steps.homeSegment returns only once FragmentSupport sits in the container with its view
		// created, so the title and list read next belong to the partner segment.
		MainActivity main = Steps.startApp();
		Fragment support = Steps.homeSegment(main, R.id.support);
		assertEquals("创业伙伴", AppDriver.text(main, R.id.barName));
		ListView list = Steps.list(support);
		// The first page holds five rows. The failed pull-up below must leave exactly these five,
		// neither adding duplicates nor clearing them.
		AppDriver.awaitRows(list, 5);
		assertEquals("星河科技", AppDriver.text(AppDriver.row(list, 0), R.id.organ));
		// a further page whose request fails keeps the rows, and the next pull loads it
		AppDriver.unreachable(() -> {
			AppDriver.pullUp(list);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
		});
		// Still five rows after the failed page. The retry then gives 5 + 2 = 7 rows, and a third
		// pull-up finds nothing further, so it toasts instead of growing the list.
		assertEquals(5, list.getAdapter().getCount());
		AppDriver.pullUp(list);
		AppDriver.awaitRows(list, 7);
		AppDriver.pullUp(list);
		AppDriver.await(() -> AppDriver.toasted("目前没有新数据"));

		// the recruitment list caches its own rows; offline, the partner list shows its last page
		ListView zhaomu = Steps.list(Steps.homeSegment(main, R.id.zhaomu));
		// The recruitment segment loads first, so both segments have written their caches before
		// the partner rows are checked offline.
		AppDriver.await(() -> zhaomu.getAdapter() != null && zhaomu.getAdapter().getCount() > 0);
		// The switch to offline happens before returning to the partner segment, so the new
		// FragmentSupport can fill its list only from its cache.
		AppDriver.offline();
		support = Steps.homeSegment(main, R.id.support);
		ListView cached = Steps.list(support);
		// Two rows, not seven: the cache holds the last page fetched (7 − 5 = 2), whose second row
		// is "燕京商贸".
		AppDriver.awaitRows(cached, 2);
		assertEquals("燕京商贸", AppDriver.text(AppDriver.row(cached, 1), R.id.organ));
		// an offline load-more ends the footer as failed
		AppDriver.pullUp(cached);
		// No await here: the offline toast is already shown by the time pullUp returns.
		assertTrue(AppDriver.toasted("网络不给力, 请检查您的网络！"));
		assertEquals("加载失败", AppDriver.text(support.getView(), R.id.loadstate_tv));
		// back online, the list started offline still filters
		AppDriver.online();
		// Back online, choosing "电商" on a list that started from cache still sends a request, and
		// it yields the two matching rows.
		AppDriver.choose(support.getView(), R.id.tv_orientation, "电商");
		AppDriver.awaitRows(cached, 2);
	}

	@Test
	public void filterPartnersByDirectionSpecialityAndDistrict() {
		// Filters combine. "电商" gives 2 rows, and adding speciality "技术" on top of it leaves 1.
		MainActivity main = Steps.startApp();
		Fragment support = Steps.homeSegment(main, R.id.support);
		ListView list = Steps.list(support);
		AppDriver.awaitRows(list, 5);
		AppDriver.choose(support.getView(), R.id.tv_orientation, "电商");
		AppDriver.awaitRows(list, 2);
		assertEquals("电商", AppDriver.text(support.getView(), R.id.tv_orientation));
		AppDriver.choose(support.getView(), R.id.tv_object, "技术");
		AppDriver.awaitRows(list, 1);
		assertEquals("星河科技", AppDriver.text(AppDriver.row(list, 0), R.id.organ));
		// "默认" drops the direction again and restores its label
		AppDriver.choose(support.getView(), R.id.tv_orientation, "默认");
		AppDriver.awaitRows(list, 2);
		// Clearing the direction restores the placeholder label "方向". With only "技术" still
		// applied, the list is back to 2 rows.
		assertEquals("方向", AppDriver.text(support.getView(), R.id.tv_orientation));
		// District "浙江" combines with the remaining "技术" speciality and leaves one partner.
		AppDriver.choose(support.getView(), R.id.tv_district, "浙江");
		AppDriver.awaitRows(list, 1);
		assertEquals("西湖网络", AppDriver.text(AppDriver.row(list, 0), R.id.organ));
	}

	@Test
	public void searchPartnersByKeyword() {
		MainActivity main = Steps.startApp();
		Steps.homeSegment(main, R.id.support);
		AppDriver.click(main, R.id.btnSearch);
		SearchSupportActivity search = AppDriver.next(main, SearchSupportActivity.class);
		// The search button starts enabled, but an untouched keyword is refused with a toast
		// instead of a request.
		AppDriver.click(search, R.id.search);
		assertTrue(AppDriver.toasted("请输入关键字！"));

		AppDriver.type(search, R.id.keyword, "电商");
		AppDriver.click(search, R.id.search);
		// Results fill content_view inside the listview container, which becomes visible. A
		// keyword with no match shows the tags area instead, with an empty adapter.
		ListView list = (ListView) search.findViewById(R.id.content_view);
		AppDriver.awaitRows(list, 2);
		assertTrue(AppDriver.shown(search, R.id.listview));
		AppDriver.type(search, R.id.keyword, "区块链");
		AppDriver.click(search, R.id.search);
		AppDriver.await(() -> AppDriver.shown(search, R.id.tags));
		assertEquals(0, list.getAdapter().getCount());
		// Typing and then clearing the keyword disables the search button, unlike the untouched
		// field at the start.
		AppDriver.type(search, R.id.keyword, "");
		assertFalse(search.findViewById(R.id.search).isEnabled());

		// The keyword "张伙伴" returns three rows, and the detail opened from the first one shows
		// that nickname.
		AppDriver.type(search, R.id.keyword, "张伙伴");
		AppDriver.click(search, R.id.search);
		ListView found = (ListView) search.findViewById(R.id.content_view);
		AppDriver.awaitRows(found, 3);
		Steps.tapRow(found, 0);
		SupportDetailActivity detail = AppDriver.next(search, SupportDetailActivity.class);
		AppDriver.await(() -> "张伙伴".equals(AppDriver.text(detail, R.id.nickname)));

		// an offline load-more ends the footer as failed
		AppDriver.offline();
		// Here the footer label is read from the search activity itself, not from a fragment.
		AppDriver.pullUp(found);
		assertTrue(AppDriver.toasted("网络不给力, 请检查您的网络！"));
		assertEquals("加载失败", AppDriver.text(search, R.id.loadstate_tv));
	}

	@Test
	public void anErrorPageForAnswerEndsEachLoading() {
		MainActivity main = Steps.startApp();
		Fragment support = Steps.homeSegment(main, R.id.support);
		ListView list = Steps.list(support);
		AppDriver.awaitRows(list, 5);
		AppDriver.errorPage(() -> {
			// the filtered list ends its loading as failed and shows its cached page
			AppDriver.choose(support.getView(), R.id.tv_orientation, "电商");
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			assertNull(AppDriver.dialogTitle());
			// The failed filter falls back to the five cached rows of the first page.
			AppDriver.awaitRows(list, 5);
			// so do a partner's detail and a keyword search
			int toasts = ShadowToast.shownToastCount();
			Steps.tapRow(list, 0);
			SupportDetailActivity detail = AppDriver.next(main, SupportDetailActivity.class);
			AppDriver.await(() -> ShadowToast.shownToastCount() > toasts);
			assertNull(AppDriver.dialogTitle());
			// 赞 on a detail that did not load leaves it as it is
			AppDriver.click(detail, R.id.zan);
			// goodnum stays empty because no count was loaded, so the like adds nothing.
			assertEquals("", AppDriver.text(detail, R.id.goodnum));
			AppDriver.click(main, R.id.btnSearch);
			SearchSupportActivity search = AppDriver.next(main, SearchSupportActivity.class);
			AppDriver.type(search, R.id.keyword, "电商");
			AppDriver.click(search, R.id.search);
			AppDriver.await(() -> ShadowToast.shownToastCount() > toasts + 1);
			assertNull(AppDriver.dialogTitle());
		});
	}

	@Test
	public void partnerDetailLikesCommentsAndOpensMoreCommentsAndRelatedNews() {
		MainActivity main = Steps.startApp();
		// partners() waits for the five first-page rows. Row 1 is the post whose store id is "2".
		ListView list = partners(main);
		Steps.tapRow(list, 1);
		SupportDetailActivity detail = AppDriver.next(main, SupportDetailActivity.class);
		AppDriver.await(() -> "李创客".equals(AppDriver.text(detail, R.id.nickname)));
		assertEquals("按年度授予", AppDriver.text(detail, R.id.qq));
		Map<String, Object> post = AppDriver.server().store.first("support", "id", "2");

		// 赞: +1 on screen and on the stand-in
		int likes = Integer.parseInt(AppDriver.text(detail, R.id.goodnum));
		// The stored count is read once, before the tap. The await below compares the stored field
		// as a string.
		int stored = Integer.parseInt(String.valueOf(post.get("goodnum")));
		// The count on screen rises at once, while the stored count changes only after the request
		// lands. Hence a plain assert for the view and an await for the store.
		AppDriver.click(detail, R.id.zan);
		assertEquals(String.valueOf(likes + 1), AppDriver.text(detail, R.id.goodnum));
		AppDriver.await(() -> String.valueOf(stored + 1).equals(post.get("goodnum")));

		// a comment shows in the list at once, even as the post's first
		AppDriver.click(detail, R.id.ll_comment);
		// Tapping ll_comment opens the input area layout6.
		assertTrue(AppDriver.shown(detail, R.id.layout6));
		// System.nanoTime makes the text unique, so the row found later is this test's own
		// comment.
		String content = "伙伴评论" + System.nanoTime();
		AppDriver.type(detail, R.id.etComment, content);
		// Once text is typed, the button reads "评论" rather than a cancel label.
		assertEquals("评论", AppDriver.text(detail, R.id.btnComment));
		AppDriver.click(detail, R.id.btnComment);
		ListView comments = (ListView) detail.findViewById(R.id.listview1);
		AppDriver.await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 0);
		// layout3 appears as soon as the list has a comment, even if it is the post's first.
		assertTrue(AppDriver.shown(detail, R.id.layout3));
		assertEquals(content, AppDriver.text(AppDriver.row(comments, 0), R.id.CContent));

		// opened again, the detail offers all comments: the partner's, not a recruitment's
		Steps.tapRow(list, 1);
		// A second detail of the same row reloads its comments. More than one row means at least
		// the new comment plus the footer, whose "more" view opens CommentMoreActivity.
		SupportDetailActivity again = AppDriver.next(main, SupportDetailActivity.class);
		ListView shown = (ListView) again.findViewById(R.id.listview1);
		AppDriver.await(() -> shown.getAdapter() != null && shown.getAdapter().getCount() > 1);
		// The footer is the last row, so its index is count − 1.
		AppDriver.row(shown, shown.getAdapter().getCount() - 1).findViewById(R.id.more).performClick();
		CommentMoreActivity all = AppDriver.next(again, CommentMoreActivity.class);
		ListView allComments = (ListView) all.findViewById(R.id.content_view);
		AppDriver.await(() -> allComments.getAdapter().getCount() > 0);
		// The test's comment heads the full list. This shows CommentMoreActivity was asked for
		// this partner post's comments.
		assertEquals(content, AppDriver.text(AppDriver.row(allComments, 0), R.id.CContent));

		// "publish" is only offered on the web site
		AppDriver.click(again, R.id.layout7);
		// Confirming the dialog starts an activity whose data is the site's address. The shadow's
		// next started intent is used to read it.
		AppDriver.confirmDialog();
		assertEquals("http://www.venture-market.example", shadowOf(again).getNextStartedActivity().getDataString());

		// a related news opens its article
		ListView news = (ListView) again.findViewById(R.id.listview3);
		// Row 0 of listview3, the related news, opens NewsDetailActivity.
		Steps.tapRow(news, 0);
		assertNotNull(AppDriver.next(again, NewsDetailActivity.class));
	}

	@Test
	public void inviteThePosterOnceLoggedInWithAProfile() {
		MainActivity main = Steps.startApp();
		ListView list = partners(main);
		Steps.tapRow(list, 0);
		SupportDetailActivity detail = AppDriver.next(main, SupportDetailActivity.class);
		// not logged in: the login prompt instead of the form
		AppDriver.click(detail, R.id.layout5);
		// While logged out, layout5 shows a dialog instead of starting SupportEmployActivity.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.dismiss();

		// login returns the user id, which is later used to find the stored invitation. The
		// account is created together with a profile row.
		String userid = AppDriver.login(Steps.accountWithProfile(), "123456");
		AppDriver.click(detail, R.id.layout5);
		SupportEmployActivity employ = AppDriver.next(detail, SupportEmployActivity.class);
		AppDriver.type(employ, R.id.workinfo, "一起做电商");
		AppDriver.type(employ, R.id.contact, "13912345678");
		// barOk stays disabled until workinfo, contact and getname all have text.
		assertFalse(employ.findViewById(R.id.barOk).isEnabled());
		AppDriver.type(employ, R.id.getname, "王先生");
		AppDriver.click(employ, R.id.barOk);
		// Once the button is enabled, a workinfo shorter than 30 characters is refused with the
		// length toast.
		assertTrue(AppDriver.toasted("合作内容长度不少于30位"));
		String workinfo = "我们在做跨境电商供应链项目，已有稳定货源和两名全职成员，希望您以技术合伙人身份加入。";
		AppDriver.type(employ, R.id.workinfo, workinfo);
		// an error page for answer ends the wait as failed, and the invitation can be sent again
		AppDriver.errorPage(() -> {
			AppDriver.click(employ, R.id.barOk);
			AppDriver.awaitDialog("操作失败");
		});
		// Dismisses the "操作失败" dialog, so the same form can send again with normal answers.
		AppDriver.confirmDialog();
		AppDriver.click(employ, R.id.barOk);
		// awaitAny waits until the query returns rows. pid "1" is the id of partner row 0, the one
		// that was tapped.
		List<Map<String, Object>> sent = AppDriver.awaitAny(() -> AppDriver.server().store.where("support_employ", "userid", userid));
		assertEquals("1", sent.get(0).get("pid"));
		assertEquals(workinfo, sent.get(0).get("workinfo"));
		assertEquals("王先生", sent.get(0).get("getname"));
		// A successful send finishes the form.
		AppDriver.await(employ::isFinishing);
	}

	/** The home tab's partner list, once it shows its first page. */
	private static ListView partners(MainActivity main) {
		ListView list = Steps.list(Steps.homeSegment(main, R.id.support));
		AppDriver.awaitRows(list, 5);
		return list;
	}
}
