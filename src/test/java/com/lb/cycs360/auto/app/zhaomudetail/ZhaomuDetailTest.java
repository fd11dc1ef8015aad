/*
 * Drives the app through one recruitment's detail screen and checks what each part of it shows,
 * first with the server reachable and then offline. Both passes go through the same
 * Steps.openDetail call. The second pass can only fill the founder and updates views from what the
 * first load kept.
 */
package com.lb.cycs360.auto.app.zhaomudetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A list row opens the recruitment's detail; offline the detail shows its cache. */
@RunWith(RobolectricTestRunner.class)
public class ZhaomuDetailTest {

	@Test
	public void rowOpensDetailWithFounderTagsRelatedRowsAndUpdatesAndOfflineItsCache() {
		MainActivity main = AppDriver.startApp();
		// The detail activity is returned so the test can read its views by id and look into its
		// lists' adapters.
		ZhaomuDetailActivity detail = Steps.openDetail(main, "周末周边游社区");

		assertEquals("项目已上线", AppDriver.text(detail, R.id.proState1));
		// the founder as the accounts hold him, his experience from his profile
		assertEquals("王创业", AppDriver.text(detail, R.id.nickname));
		assertEquals("男", AppDriver.text(detail, R.id.sex));
		assertEquals("从业经验\t3-5年", AppDriver.text(detail, R.id.exper2));
		assertEquals("旅游 社交 ", AppDriver.text(detail, R.id.proDirection));
		assertEquals("股权", AppDriver.text(detail, R.id.gq));
		assertFalse(AppDriver.shown(detail, R.id.qq));
		// two position tags in one row, two trait tags in the next
		LinearLayout tags = (LinearLayout) detail.findViewById(R.id.layout1);
		// The tag container holds rows of tags, not the tags themselves. Child 1 is the second row
		// and must hold exactly the two trait tags, so a change in how tags wrap into rows breaks
		// these counts.
		assertEquals(2, tags.getChildCount());
		assertEquals(2, ((LinearLayout) tags.getChildAt(1)).getChildCount());
		// no comments yet: the comment header is hidden
		assertFalse(AppDriver.shown(detail, R.id.layout5));
		// related recruitments share a direction (社交)
		ListView related = (ListView) detail.findViewById(R.id.listview2);
		// Exactly one other seeded recruitment shares the direction 社交, so seeding another one
		// with that direction changes this count and the row checked below.
		assertEquals(1, related.getAdapter().getCount());
		assertEquals("校园二手交易社交应用", AppDriver.text(AppDriver.row(related, 0), R.id.project));
		assertEquals("上海市杨浦区", AppDriver.text(AppDriver.row(related, 0), R.id.province1));
		ListView news = (ListView) detail.findViewById(R.id.listview3);
		assertEquals(3, news.getAdapter().getCount());
		assertEquals("电商创业者的第一年", AppDriver.text(AppDriver.row(news, 0), R.id.title1));
		ListView updates = (ListView) detail.findViewById(R.id.listview4);
		assertTrue(AppDriver.shown(detail, R.id.layout));
		// the update and the "more" footer
		assertEquals(2, updates.getAdapter().getCount());
		// The image count text keeps two spaces after 共, so row formatting must neither trim nor
		// collapse them.
		assertEquals("共  3张照片", AppDriver.text(AppDriver.row(updates, 0), R.id.imagenum));

		// Going offline before reopening means the second openDetail cannot reach the server. The
		// first detail is finished so that the checks below read a new activity and not the one
		// already filled.
		AppDriver.offline();
		detail.finish();
		ZhaomuDetailActivity cached = Steps.openDetail(main, "周末周边游社区");
		// The network-failure toast still appears although cached content fills the screen, as the
		// next two checks show.
		assertTrue(AppDriver.toasted("网络不给力, 请检查您的网络！"));
		assertEquals("王创业", AppDriver.text(cached, R.id.nickname));
		// The updates block stays visible from the cache just as it did online.
		assertEquals(View.VISIBLE, cached.findViewById(R.id.layout).getVisibility());
	}
}
