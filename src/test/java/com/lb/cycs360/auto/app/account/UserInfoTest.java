/*
 * Tests the profile screen from start to finish. The first test logs in and opens the profile. It
 * sets each field through its own picker screen or popup and makes an avatar from a gallery
 * result. It checks the save validations and the cancel, then compares the stored userinfo row,
 * the user row and the uploaded picture. Then it reopens the profile online and under an error
 * page. The second test checks that one account's cached profile is not shown to the next account.
 * The private helpers stand in for a user's gestures: popups, wheels, checkbox screens and the
 * button that hands back a result.
 */
package com.lb.cycs360.auto.app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.ClipPictureActivity;
import com.lb.cycs360.auto.app.ui.activity.ExperienceActivity;
import com.lb.cycs360.auto.app.ui.activity.LocationActivity;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.PositionActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.SpecialityActivity;
import com.lb.cycs360.auto.app.ui.activity.TraitActivity;
import com.lb.cycs360.auto.app.ui.activity.UserInfoActivity;
import com.lb.cycs360.auto.app.ui.activity.WheelViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	/**
	 * The introduction is longer than the thirty-character minimum that the save check enforces.
	 */
	private static final String INTRO = "十年产品经验，做过社区电商和在线教育，想找技术合伙人一起做本地生活服务。";

	@Test
	public void profileShowsTheUserTakesEveryPickerAndSavesWithTheAvatar() throws Exception {
		String username = AppDriver.username("ui");
		Map<String, Object> user = AppDriver.account(username, "prof123");
		AppDriver.login(username, "prof123");
		MainActivity main = AppDriver.startApp();
		AppDriver.click(main, R.id.rl_userBase);
		UserInfoActivity info = AppDriver.next(main, UserInfoActivity.class);
		assertEquals(user.get("nickname"), AppDriver.text(info, R.id.nickname));
		assertEquals("男", AppDriver.text(info, R.id.sex));
		assertEquals("13900000000", AppDriver.text(info, R.id.phonenum));

		// Each popup tap changes the shown value at once. The stored codes are checked later:
		// btn_san is stored as exper "2" and reads back as "3-5年".
		popup(info, R.id.rl_sex, R.id.btn_woman);
		popup(info, R.id.rl_edutype, R.id.btn_bachelor);
		popup(info, R.id.rl_exper, R.id.btn_san);

		AppDriver.click(info, R.id.rl_birthday);
		WheelViewActivity wheel = AppDriver.next(info, WheelViewActivity.class);
		// Year and month are set before the day, because the day wheel's range follows them.
		// February 1990 is not in a leap year, so its maximum is 28.
		pick(wheel, R.id.year, 1990);
		pick(wheel, R.id.month, 2);
		assertEquals(28, ((NumberPicker) wheel.findViewById(R.id.day)).getMaxValue());
		pick(wheel, R.id.day, 28);
		done(info, wheel, R.id.barOk);

		AppDriver.click(info, R.id.rl_province);
		LocationActivity location = AppDriver.next(info, LocationActivity.class);
		// Places are picked by their shown names, one wheel after another, since each later list
		// belongs to the choice above it.
		pick(location, R.id.province, "广东省");
		pick(location, R.id.city, "深圳市");
		pick(location, R.id.town, "南山区");
		done(info, location, R.id.barOk);

		// Each chosen item is followed by a separator: a space on screen and a comma in the stored
		// row, as the asserts below show.
		tick(info, R.id.rl_speciality, SpecialityActivity.class, R.id.sj, R.id.js);
		tick(info, R.id.rl_trait, TraitActivity.class, R.id.xx);
		tick(info, R.id.rl_position, PositionActivity.class, R.id.cpjl);
		tick(info, R.id.rl_experience, ExperienceActivity.class, R.id.hg);

		// the avatar: a 120x80 picture from the gallery, cut to its middle square
		AppDriver.click(info, R.id.rl_head);
		AppDriver.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
		Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Robolectric's MediaStore reads no file: it is told the picture's size
		ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(picture), 120, 80);
		// The result is delivered to the profile as if the gallery had answered, and the profile
		// then opens the clip screen.
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ClipPictureActivity clip = AppDriver.next(info, ClipPictureActivity.class);
		done(info, clip, R.id.barOk);
		// The clip screen returns the path of the cut picture in iPath; decoding that file checks
		// the square's size.
		Bitmap square = BitmapFactory.decodeFile(shadowOf(clip).getResultIntent().getStringExtra("iPath"));
		assertEquals(80, square.getWidth());
		assertEquals(80, square.getHeight());

		assertEquals("女", AppDriver.text(info, R.id.sex));
		assertEquals("1990-02-28", AppDriver.text(info, R.id.birthday));
		assertEquals("广东省深圳市南山区", AppDriver.text(info, R.id.province));
		assertEquals("技术 设计 ", AppDriver.text(info, R.id.speciality));
		AppDriver.type(info, R.id.incompany, "云帆科技");
		AppDriver.type(info, R.id.email, "ui@mail.example");
		// Validation runs in order: the empty nickname is refused first, then the short
		// introduction.
		AppDriver.type(info, R.id.nickname, "");
		AppDriver.click(info, R.id.btnSave);
		assertTrue(AppDriver.toasted("请输入昵称"));
		AppDriver.type(info, R.id.nickname, "小云");
		AppDriver.type(info, R.id.introinfo, "太短了");
		AppDriver.click(info, R.id.btnSave);
		assertTrue(AppDriver.toasted("个人简介不能少于30位"));
		AppDriver.type(info, R.id.introinfo, INTRO);
		// the user may back out of saving
		AppDriver.click(info, R.id.btnSave);
		// The confirm dialog shows a cancel button; tapping it closes the dialog without saving,
		// so the next tap on save opens it again.
		View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		AppDriver.click(info, R.id.btnSave);
		AppDriver.confirmDialog();
		AppDriver.awaitDialog("个人基本信息保存成功");

		Map<String, Object> row = AppDriver.server().store.first("userinfo", "userid", user.get("userid"));
		// All userinfo fields are compared as one list, so a failure shows every field at once.
		// exper is stored as "2", the code of the 3-5 year button, and the multi-choice fields
		// each end with a comma.
		assertEquals(Arrays.asList("本科", "1990-02-28", "云帆科技", "2", "广东省", "深圳市", "南山区", "技术,设计,", "细心,",
				"产品经理,", "海归,", INTRO), Arrays.asList(row.get("edutype"), row.get("birthday"), row.get("incompany"),
				row.get("exper"), row.get("province"), row.get("city"), row.get("town"), row.get("speciality"),
				row.get("trait"), row.get("position"), row.get("experience"), row.get("introinfo")));
		// The map from account shows the saved nickname and sex, so those two are saved on the
		// user row, with female as "0".
		assertEquals(Arrays.asList("小云", "0"), Arrays.asList(user.get("nickname"), user.get("sex")));
		// userpic names the uploaded file in the store, and its width of 80 shows that the clipped
		// square was sent.
		byte[] avatar = AppDriver.server().store.file(String.valueOf(user.get("userpic")));
		assertNotNull(avatar);
		assertEquals(80, BitmapFactory.decodeByteArray(avatar, 0, avatar.length).getWidth());

		// opened again, the screen fetches the saved profile
		AppDriver.click(main, R.id.rl_userBase);
		UserInfoActivity again = AppDriver.next(main, UserInfoActivity.class);
		// The reopened screen fills in the email only after its fetch, so the test waits for it
		// instead of reading it at once.
		AppDriver.await(() -> "ui@mail.example".equals(AppDriver.text(again, R.id.email)));
		assertEquals("3-5年", AppDriver.text(again, R.id.exper));
		assertEquals("女", AppDriver.text(again, R.id.sex));

		// when the server answers with an error page, the screen says so and keeps what it cached
		AppDriver.errorPage(() -> {
			AppDriver.click(main, R.id.rl_userBase);
			UserInfoActivity cached = AppDriver.next(main, UserInfoActivity.class);
			AppDriver.await(() -> AppDriver.toasted("加载失败"));
			assertNull(AppDriver.dialogTitle());
			assertEquals("ui@mail.example", AppDriver.text(cached, R.id.email));
		});
	}

	@Test
	public void aNewAccountDoesNotSeeThePreviousAccountsProfile() {
		// The seeded account logs in first so that its profile is cached. The empty company field
		// then shows that this cache is not carried over to the new account.
		AppDriver.login("founder01", "123456"); // has a profile, which login caches
		String username = AppDriver.username("fresh");
		AppDriver.account(username, "fresh123");
		AppDriver.login(username, "fresh123");
		MainActivity main = AppDriver.startApp();
		AppDriver.click(main, R.id.rl_userBase);
		UserInfoActivity info = AppDriver.next(main, UserInfoActivity.class);
		assertEquals("", AppDriver.text(info, R.id.incompany));
	}

	/** Opens the row's popup and taps one of its buttons. */
	private static void popup(Activity activity, int row, int button) {
		AppDriver.click(activity, row);
		// The application's latest popup is the one that the row's click has just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
	}

	/** Turns a wheel to the value, as a user's scroll does. */
	private static void pick(Activity activity, int id, int value) {
		NumberPicker picker = (NumberPicker) activity.findViewById(id);
		int old = picker.getValue();
		picker.setValue(value);
		// NumberPicker.setValue does not call the change listener, so the listener is called here
		// by hand with the old and new values. Screens that react to a turn, such as the day
		// range, depend on this.
		NumberPicker.OnValueChangeListener listener = shadowOf(picker).getOnValueChangeListener();
		if (listener != null) {
			listener.onValueChange(picker, old, value);
		}
	}

	/**
	 * Finds the shown name in the wheel's displayed values and turns the wheel to that index. This
	 * is correct only when the wheel's minimum is 0, and a name that is not listed gives -1.
	 */
	private static void pick(Activity activity, int id, String shown) {
		NumberPicker picker = (NumberPicker) activity.findViewById(id);
		pick(activity, id, Arrays.asList(picker.getDisplayedValues()).indexOf(shown));
	}

	/** Opens the row's screen of checkboxes, ticks the boxes and goes back with them. */
	private static void tick(Activity info, int row, Class<? extends Activity> screen, int... boxes) {
		AppDriver.click(info, row);
		Activity checks = AppDriver.next(info, screen);
		for (int box : boxes) {
			((CheckBox) checks.findViewById(box)).setChecked(true);
		}
		// Checkbox screens hand back their result through the back button, not an OK button.
		done(info, checks, R.id.iv_back);
	}

	/** Taps the picker's button that returns its result to the profile. */
	private static void done(Activity info, Activity picker, int button) {
		// The picker must finish on the tap; returnResult then delivers the picker's result to the
		// profile.
		AppDriver.click(picker, button);
		assertTrue(picker.isFinishing());
		AppDriver.returnResult(info, picker);
	}
}
