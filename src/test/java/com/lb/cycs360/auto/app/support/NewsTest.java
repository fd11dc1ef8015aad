/*
 * Checks the main screen's news tab: paging by pull-up, opening an article with its body, related
 * rows and recruitments, and falling back to cached rows when the server fails or the app is
 * offline. Steps starts the app, taps rows and finds the fragment's list, while AppDriver waits on
 * conditions and swaps in failing answers for single steps. The first page holds five rows and
 * each pull adds two.
 */
package com.lb.cycs360.auto.app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.NewsDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void newsTabPagesOpensArticlesAndShowsItsCacheOffline() {
		MainActivity main = Steps.startApp();
		ListView list = Steps.list(newsTab(main));
		AppDriver.awaitRows(list, 5);
		assertEquals("创业资讯", AppDriver.text(main, R.id.barName));
		assertEquals("电商创业者的第一年", AppDriver.text(AppDriver.row(list, 0), R.id.title));
		AppDriver.pullUp(list);
		AppDriver.awaitRows(list, 7);

		// an article: its header from the row, its body blocks (image, text, text) from the stand-in
		int read = Integer.parseInt(AppDriver.text(AppDriver.row(list, 2), R.id.readnum));
		Steps.tapRow(list, 2);
		NewsDetailActivity article = AppDriver.next(main, NewsDetailActivity.class);
		assertEquals("在线教育的新机会", AppDriver.text(article, R.id.barName));
		assertEquals((read + 1) + " 浏览", AppDriver.text(article, R.id.readnum));
		ViewGroup body = (ViewGroup) article.findViewById(R.id.body);
		// The body fills after loading, so the test waits for the three blocks.
		AppDriver.await(() -> body.getChildCount() == 3);
		ListView related = (ListView) article.findViewById(R.id.listview1);
		AppDriver.awaitRows(related, 3);
		assertEquals("电商创业者的第一年", AppDriver.text(AppDriver.row(related, 0), R.id.title1));
		ListView zhaomu = (ListView) article.findViewById(R.id.listview2);
		Steps.tapRow(zhaomu, 0);
		assertNotNull(AppDriver.next(article, ZhaomuDetailActivity.class));
		// an error page for answer: the article says so and shows the body it cached
		AppDriver.errorPage(() -> {
			Steps.tapRow(list, 2);
			NewsDetailActivity again = AppDriver.next(main, NewsDetailActivity.class);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			// Only the failure toast appears, and the three body blocks cached from the first
			// visit are still shown.
			assertEquals(3, ((ViewGroup) again.findViewById(R.id.body)).getChildCount());
		});

		// offline, the tab shows the rows it cached
		AppDriver.offline();
		AppDriver.tab(main, 0);
		homeShown(main);
		ListView cached = Steps.list(newsTab(main));
		AppDriver.awaitRows(cached, 2);
		assertEquals("如何找到技术合伙人", AppDriver.text(AppDriver.row(cached, 1), R.id.title));
	}

	@Test
	public void loadsTheServerFailsKeepTheRowsOrShowTheCache() {
		ListView list = Steps.list(newsTab(Steps.startApp()));
		AppDriver.awaitRows(list, 5);
		// an error page for answer ends the loading as failed
		AppDriver.errorPage(() -> {
			AppDriver.pullUp(list);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			assertNull(AppDriver.dialogTitle());
		});
		// a further page that fails keeps the rows, and the next pull loads it
		AppDriver.answering(200, "{\"success\":false}", () -> {
			AppDriver.pullUp(list);
			AppDriver.await(() -> AppDriver.toasted("数据加载失败"));
		});
		assertEquals(5, list.getAdapter().getCount());
		AppDriver.pullUp(list);
		AppDriver.awaitRows(list, 7);
		// a refresh that fails shows the rows cached from the last load
		AppDriver.answering(200, "{\"success\":false}", () -> {
			AppDriver.pullDown(list);
			AppDriver.awaitRows(list, 2);
		});
		assertEquals("如何找到技术合伙人", AppDriver.text(AppDriver.row(list, 1), R.id.title));
	}

	/** Clicks the news tab (index 1) and returns its fragment once shown. */
	private static Fragment newsTab(MainActivity main) {
		AppDriver.tab(main, 1);
		return AppDriver.await(() -> {
			// Found by the tag 资讯 and returned only once its view exists and it is visible, so
			// await keeps polling until then.
			Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("资讯");
			return fragment != null && fragment.getView() != null && fragment.isVisible() ? fragment : null;
		});
	}

	/** Waits until the home tab shows its list segment. */
	private static void homeShown(MainActivity main) {
		AppDriver.await(() -> {
			Fragment segment = main.getSupportFragmentManager().findFragmentById(R.id.rl_container);
			return segment != null && segment.isVisible();
		});
	}
}
