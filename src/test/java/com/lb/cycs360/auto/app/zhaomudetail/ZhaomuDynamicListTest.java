/*
 * Walks from a recruitment's detail into its full list of updates and checks it against the
 * server. The path covers opening an update's pictures in the pager, opening one update, and how a
 * refresh and a load-more end when the server sends an error page or cannot be reached. The second
 * test seeds its own updates into the server's store before the app starts. It then checks that a
 * failed load-more neither drops nor repeats rows and that the next pull-up still brings the
 * missing row.
 */
package com.lb.cycs360.auto.app.zhaomudetail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.ImagePagerActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDynamicDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDynamicMoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

/** The updates list from the detail, one update's detail, its pictures in the pager. */
@RunWith(RobolectricTestRunner.class)
public class ZhaomuDynamicListTest {

	@Test
	public void moreUpdatesOpenAnUpdateAndItsPicturesAndOfflineLoadMoreFinishes() {
		MainActivity main = AppDriver.startApp();
		ZhaomuDetailActivity detail = Steps.openDetail(main, "周末周边游社区");
		ListView updates = (ListView) detail.findViewById(R.id.listview4);
		// The last adapter item of the detail's updates list is the footer holding the more
		// button, so count minus one reaches it whatever the number of updates.
		AppDriver.row(updates, updates.getAdapter().getCount() - 1).findViewById(R.id.more).performClick();
		ZhaomuDynamicMoreActivity more = AppDriver.next(detail, ZhaomuDynamicMoreActivity.class);
		assertEquals("项目动态", AppDriver.text(more, R.id.barName));
		ListView list = (ListView) more.findViewById(R.id.content_view);
		// The list fills asynchronously, so the test waits for the row before reading its views.
		AppDriver.awaitRows(list, 1);

		// the second thumbnail opens the pager at the second picture
		GridView grid = (GridView) AppDriver.row(list, 0).findViewById(R.id.gridView);
		assertEquals(3, grid.getAdapter().getCount());
		// Position 1 and id 1 are the second thumbnail. The intent must then carry all three
		// picture urls in order and the start index 1, not only the tapped picture.
		grid.performItemClick(AppDriver.row(grid, 1), 1, 1);
		Intent pager = shadowOf(more).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertArrayEquals(new String[] { "http://203.0.113.12/resources/upload/dynamic/d1.png",
				"http://203.0.113.12/resources/upload/dynamic/d2.png",
				"http://203.0.113.12/resources/upload/dynamic/d3.png" }, pager.getStringArrayExtra("image_urls"));
		assertEquals(1, pager.getIntExtra("image_index", -1));

		AppDriver.row(list, 0).findViewById(R.id.main).performClick();
		ZhaomuDynamicDetailActivity one = AppDriver.next(more, ZhaomuDynamicDetailActivity.class);
		assertEquals("五一小长假组织了三条周边游路线, 两百人参加", AppDriver.text(one, R.id.content));
		assertEquals("共  3张照片", AppDriver.text(one, R.id.imagenum));

		// an error page, not JSON, ends a refresh's loading as failed
		AppDriver.errorPage(() -> {
			AppDriver.pullDown(list);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			// The failure must leave no dialog open over the list.
			assertNull(AppDriver.dialogTitle());
		});
		// Once the error page is lifted, the list still shows its one update, so a failed refresh
		// does not leave the list empty.
		AppDriver.awaitRows(list, 1);

		// offline, pulling up ends the footer's loading as failed
		AppDriver.offline();
		AppDriver.pullUp(list);
		AppDriver.await(() -> AppDriver.toasted("网络不给力, 请检查您的网络！"));
		// A failed load-more is marked in the footer itself: its text switches to the load_fail
		// string and its image view is shown.
		assertEquals(more.getString(R.string.load_fail), AppDriver.text(more, R.id.loadstate_tv));
		assertTrue(AppDriver.shown(more, R.id.loadstate_iv));
	}

	@Test
	public void aFailedLoadMoreKeepsEachUpdateOnceAndTheNextPullLoadsIt() {
		// Six updates for one project: after the first load the list shows five, and the sixth
		// arrives only with a pull-up, so this test depends on five rows per page.
		for (int i = 1; i <= 6; i++) {
			Map<String, Object> update = new LinkedHashMap<>();
			update.put("pid", "10");
			update.put("userid", "2");
			update.put("content", "新开第" + i + "家外卖站点");
			update.put("imagepic", "");
			for (String key : new String[] { "imagenum", "readnum", "commentnum", "goodnum" }) {
				update.put(key, "0");
			}
			// Appending i to a fixed prefix gives each update a distinct day only while i is a
			// single digit. Ten or more would yield a malformed date string, so the loop cannot
			// simply grow.
			update.put("ddate", "2015-06-1" + i + " 10:00");
			// The rows are inserted straight into the server's store before startApp, so the app
			// sees them on its first load.
			AppDriver.server().store.insert("zhaomu_dynamic", update);
		}
		MainActivity main = AppDriver.startApp();
		ZhaomuDetailActivity detail = Steps.openDetail(main, "烧烤外卖连锁");
		ListView updates = (ListView) detail.findViewById(R.id.listview4);
		AppDriver.row(updates, updates.getAdapter().getCount() - 1).findViewById(R.id.more).performClick();
		ZhaomuDynamicMoreActivity more = AppDriver.next(detail, ZhaomuDynamicMoreActivity.class);
		ListView list = (ListView) more.findViewById(R.id.content_view);
		AppDriver.awaitRows(list, 5);
		// While the server is unreachable the pull-up fails. The count check after it proves the
		// failed page neither added nor removed rows.
		AppDriver.unreachable(() -> {
			AppDriver.pullUp(list);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
		});
		assertEquals(5, list.getAdapter().getCount());
		// The same pull-up, with the server reachable again, must fetch the page that failed, so
		// the sixth update appears exactly once.
		AppDriver.pullUp(list);
		AppDriver.awaitRows(list, 6);
	}
}
