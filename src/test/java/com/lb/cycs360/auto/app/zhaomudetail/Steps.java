/*
 * Finds a home list row by its "project" field, taps the row's main area, and returns the
 * ZhaomuDetailActivity it opens once that activity shows the same project.
 */
package com.lb.cycs360.auto.app.zhaomudetail;

import static org.junit.Assert.fail;

import android.widget.ListView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;

import java.util.Map;

/** Small steps shared by the recruitment detail tests. */
final class Steps {

	private Steps() {
	}

	/** Taps the list row of the project (its "main" area) and returns the detail screen once loaded. */
	@SuppressWarnings("unchecked")
	static ZhaomuDetailActivity openDetail(MainActivity main, String project) {
		// Only rows already in the adapter are searched, so the project must be on the loaded
		// page.
		ListView list = AppDriver.homeList(main);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (project.equals(((Map<String, Object>) list.getAdapter().getItem(i)).get("project"))) {
				// The click goes to the row's main view rather than through performItemClick.
				AppDriver.row(list, i).findViewById(R.id.main).performClick();
				ZhaomuDetailActivity detail = AppDriver.next(main, ZhaomuDetailActivity.class);
				// Waits until the detail shows the project, that is, until its data has loaded.
				AppDriver.await(() -> project.equals(AppDriver.text(detail, R.id.project)));
				return detail;
			}
		}
		// fail throws, so the return below is never reached.
		fail("no row " + project);
		return null;
	}
}
