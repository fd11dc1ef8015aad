/*
 * Covers comments on the "小微企业财税助手" recruitment (pid "6"). Eleven comments are inserted into the
 * store before the app starts, a logged-in user adds one from the detail, and CommentMoreActivity
 * pages through all twelve. Later steps refresh that list while requests fail and while answers
 * are error pages. A fresh CommentMoreActivity is then built offline from the same intent to check
 * its paging.
 */
package com.lb.cycs360.auto.app.zhaomudetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.CommentMoreActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** A comment shows at once in the detail; "more" pages through all comments. */
@RunWith(RobolectricTestRunner.class)
public class ZhaomuCommentTest {

	@Test
	public void commentShowsAtOnceAndMoreCommentsArePaged() {
		// The comments are inserted before startApp, so the detail's first load already includes
		// them.
		for (int i = 1; i <= 11; i++) {
			Map<String, Object> comment = new LinkedHashMap<>();
			comment.put("type", "zhaomu");
			comment.put("pid", "6");
			comment.put("userid", "2");
			comment.put("CContent", "早先的评论" + i);
			// The day digit is i % 9 + 1, always 1–9: i = 8 gives 9, i = 9 gives 1, and i = 11
			// gives 3.
			comment.put("CDate", "2015-06-0" + (i % 9 + 1) + " 10:00");
			AppDriver.server().store.insert("comment", comment);
		}
		String name = AppDriver.username("zdc");
		AppDriver.login(name, "123456");
		MainActivity main = AppDriver.startApp();
		ZhaomuDetailActivity detail = Steps.openDetail(main, "小微企业财税助手");
		ListView comments = (ListView) detail.findViewById(R.id.listview1);
		// The last inserted comment heads the list, even though its day (3) is earlier than i =
		// 8's day (9), so the order does not follow the CDate day.
		assertEquals("早先的评论11", AppDriver.text(AppDriver.row(comments, 0), R.id.CContent));

		AppDriver.click(detail, R.id.ll_comment);
		// Opening the input shows layout3 and hides layout2.
		assertTrue(AppDriver.shown(detail, R.id.layout3));
		assertFalse(AppDriver.shown(detail, R.id.layout2));
		// nothing typed: the button cancels
		assertEquals("取消", AppDriver.text(detail, R.id.btnComment));
		AppDriver.click(detail, R.id.btnComment);
		assertFalse(AppDriver.shown(detail, R.id.layout3));
		// Cancelling sent nothing: the store still has exactly the 11 inserted comments for pid
		// "6".
		assertEquals(11, AppDriver.server().store.where("comment", "pid", "6").size());

		AppDriver.click(detail, R.id.ll_comment);
		AppDriver.type(detail, R.id.etComment, "财税这块很需要, 期待上线");
		assertEquals("评论", AppDriver.text(detail, R.id.btnComment));
		AppDriver.click(detail, R.id.btnComment);
		// The new comment appears at row 0 without a reload. Its nickname is the first six
		// characters of the username.
		AppDriver.await(() -> "财税这块很需要, 期待上线".equals(AppDriver.text(AppDriver.row(comments, 0), R.id.CContent)));
		assertEquals(name.substring(0, 6), AppDriver.text(AppDriver.row(comments, 0), R.id.nickname));
		// Sending clears the input and shows layout2 again.
		assertEquals("", AppDriver.text(detail, R.id.etComment));
		assertTrue(AppDriver.shown(detail, R.id.layout2));

		// three comments and the footer, which opens all comments, ten a page
		assertEquals(4, comments.getAdapter().getCount());
		// Row 3 is the footer after the three comments.
		AppDriver.row(comments, 3).findViewById(R.id.more).performClick();
		CommentMoreActivity all = AppDriver.next(detail, CommentMoreActivity.class);
		ListView list = (ListView) all.findViewById(R.id.content_view);
		// The first page holds ten of the twelve comments. The pull-up adds the other two, ending
		// with "早先的评论1", the first inserted.
		AppDriver.awaitRows(list, 10);
		assertEquals("财税这块很需要, 期待上线", AppDriver.text(AppDriver.row(list, 0), R.id.CContent));
		AppDriver.pullUp(list);
		AppDriver.awaitRows(list, 12);
		assertEquals("早先的评论1", AppDriver.text(AppDriver.row(list, 11), R.id.CContent));

		// a refresh whose request fails leaves the list empty and laid out, not stale
		AppDriver.unreachable(() -> {
			AppDriver.pullDown(list);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			// The test idles 1100 ms while requests still fail, so work that follows the failed
			// refresh also meets the failure.
			AppDriver.idle(1100);
		});
		assertEquals(0, list.getCount());
		// so does one whose answer is an error page, not JSON, and its loading ends
		int toasts = ShadowToast.shownToastCount();
		AppDriver.errorPage(() -> {
			AppDriver.pullDown(list);
			AppDriver.await(() -> ShadowToast.shownToastCount() > toasts);
			assertNull(AppDriver.dialogTitle());
		});

		// opened offline, then online: pulling up finds no further page instead of asking for page 2
		AppDriver.offline();
		// The new activity reuses the intent of all, so it asks for the same post's comments, but
		// its first load runs offline.
		CommentMoreActivity offline = Robolectric.buildActivity(CommentMoreActivity.class, all.getIntent()).setup().get();
		AppDriver.online();
		ListView empty = (ListView) offline.findViewById(R.id.content_view);
		AppDriver.pullUp(empty);
		assertTrue(AppDriver.toasted("目前没有新数据"));
	}
}
