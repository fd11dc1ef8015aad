/*
 * Checks the feedback screen in a logged-in session. The send button is enabled only once a
 * message is typed. Sending fails with a toast when offline and with a dialog when the server
 * answers with an error page. A successful send stores exactly one opinion row that carries the
 * user's id, and then the screen finishes.
 */
package com.lb.cycs360.auto.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.FeedbackActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Test
	public void feedbackIsSentWithTheUserAndClosesTheScreen() {
		String userid = AppDriver.login(AppDriver.username("fb"), "advice1");
		MainActivity main = AppDriver.startApp();
		AppDriver.click(main, R.id.rl_feedback);
		FeedbackActivity feedback = AppDriver.next(main, FeedbackActivity.class);
		assertFalse(feedback.findViewById(R.id.barOk).isEnabled());
		// The user id is appended so the message is unique in the shared store and the stored row
		// can be found by its content alone.
		String advice = "希望增加按城市筛选 " + userid;
		AppDriver.type(feedback, R.id.et_message, advice);
		assertTrue(feedback.findViewById(R.id.barOk).isEnabled());

		// offline nothing is sent
		AppDriver.offline();
		AppDriver.click(feedback, R.id.barOk);
		assertTrue(AppDriver.toasted("网络不给力, 请检查您的网络！"));
		AppDriver.online();

		// an error page from the server fails the submission, and the dialog says so
		AppDriver.errorPage(() -> {
			AppDriver.click(feedback, R.id.barOk);
			AppDriver.awaitDialog("提交失败");
		});
		// Dismisses the failure dialog left by the error-page attempt before the real send.
		AppDriver.confirmDialog();
		AppDriver.click(feedback, R.id.barOk);
		AppDriver.awaitDialog("谢谢您的建议,我们会尽快完善！");
		List<Map<String, Object>> sent = AppDriver.server().store.where("opinion", "content", advice);
		// Exactly one row shows that neither the offline tap nor the failed attempt left a stored
		// opinion.
		assertEquals(1, sent.size());
		assertEquals(userid, sent.get(0).get("userid"));
		// Finishing is awaited rather than asserted, because the screen closes only after the
		// success dialog.
		AppDriver.await(feedback::isFinishing);
	}
}
