/*
 * Checks the like and the four evaluation counters on the "智能停车引导系统" detail, whose store row has
 * id "5". The test taps each counter once and expects +1 on screen at once and in the store later.
 * It then reopens the detail to see the stored counts, and finally taps on a detail that failed to
 * load. CLICK, COUNT and FIELD are parallel arrays indexed together.
 */
package com.lb.cycs360.auto.app.zhaomudetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The like and the four evaluation counters count on the stand-in; the next detail shows them. */
@RunWith(RobolectricTestRunner.class)
public class ZhaomuCountersTest {

	/**
	 * Index i pairs a tap target with the view showing its count (COUNT) and the store field it
	 * updates (FIELD). All three arrays must keep the same length and order.
	 */
	private static final int[] CLICK = { R.id.zan, R.id.rl_kp, R.id.rl_bkp, R.id.rl_cy, R.id.rl_sy };
	private static final int[] COUNT = { R.id.goodnum, R.id.kp, R.id.bkp, R.id.cy, R.id.sy };
	private static final String[] FIELD = { "goodnum", "kp", "bkp", "cy", "sy" };

	@Test
	public void likeAndEvaluationsAddOneEachAndTheNextDetailShowsThem() {
		MainActivity main = AppDriver.startApp();
		ZhaomuDetailActivity detail = Steps.openDetail(main, "智能停车引导系统");
		Map<String, Object> row = AppDriver.server().store.first("zhaomu", "id", "5");
		int[] before = new int[CLICK.length];
		for (int i = 0; i < CLICK.length; i++) {
			// parseInt needs a number on screen, so the detail must have loaded; openDetail waits
			// for that.
			before[i] = Integer.parseInt(AppDriver.text(detail, COUNT[i]));
			AppDriver.click(detail, CLICK[i]);
			assertEquals(String.valueOf(before[i] + 1), AppDriver.text(detail, COUNT[i]));
		}
		// After the taps, tv_one shows "+1".
		assertEquals("+1", AppDriver.text(detail, R.id.tv_one));
		for (int i = 0; i < CLICK.length; i++) {
			String expected = String.valueOf(before[i] + 1);
			String field = FIELD[i];
			// Each stored field is awaited until its string equals its starting count plus one.
			AppDriver.await(() -> expected.equals(row.get(field)));
		}

		// Closing this detail and opening a new one makes the counts come from a fresh load.
		detail.finish();
		ZhaomuDetailActivity again = Steps.openDetail(main, "智能停车引导系统");
		for (int i = 0; i < CLICK.length; i++) {
			assertEquals(String.valueOf(before[i] + 1), AppDriver.text(again, COUNT[i]));
		}

		// a detail an error page fails ends its loading, and with no counts shown a tap adds none
		AppDriver.errorPage(() -> {
			ListView list = AppDriver.homeList(main);
			// Row 0's detail opens while every answer is an error page.
			AppDriver.row(list, 0).findViewById(R.id.main).performClick();
			ZhaomuDetailActivity failed = AppDriver.next(main, ZhaomuDetailActivity.class);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			assertNull(AppDriver.dialogTitle());
			for (int i = 0; i < CLICK.length; i++) {
				AppDriver.click(failed, CLICK[i]);
				// With no count loaded, each counter stays empty after its tap.
				assertEquals("", AppDriver.text(failed, COUNT[i]));
			}
		});
	}
}
