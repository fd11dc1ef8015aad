/*
 * Follows one recruitment from its detail to a published update and back. Without login, tapping
 * the publish area opens a dialog whose confirm starts an ACTION_VIEW intent for the website.
 * After logging in as the owner, the publish screen refuses empty text, collects two photos
 * through the album list and the picker, survives a failed send, and then posts. album() runs
 * first: it writes real image files to external storage and registers a media-store provider whose
 * cursor lists them, and that cursor is what the album screens read. The final checks read the
 * server's store and reopen the detail to find the new update at the top.
 */
package com.lb.cycs360.auto.app.zhaomudetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.lb.cycs360.auto.app.AppDriver;
import com.lb.cycs360.auto.app.ui.activity.MainActivity;
import com.lb.cycs360.auto.app.ui.activity.PickPhotoActivity;
import com.lb.cycs360.auto.app.ui.activity.PickPhotoCategoryActivity;
import com.lb.cycs360.auto.app.ui.activity.R;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDetailActivity;
import com.lb.cycs360.auto.app.ui.activity.ZhaomuDynamicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * A non-owner is sent to the website; the owner publishes an update with text and photos
 * picked from the album, and it shows with its pictures in the detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ZhaomuDynamicPublishTest {

	/**
	 * Opened three times: as a visitor, as the logged-in owner, and after publishing.
	 */
	private static final String PROJECT = "在线少儿编程教育";

	@Test
	public void nonOwnerGetsWebsiteDialogOwnerPublishesUpdateWithPickedPhotos() throws Exception {
		// Must run before the album screens open, because the provider it registers is what they
		// query.
		String[] photos = album("Camera", "a.png", "b.png", "c.png");
		MainActivity main = AppDriver.startApp();
		ZhaomuDetailActivity detail = Steps.openDetail(main, PROJECT);
		// The bar's publish button stays hidden while nobody is logged in.
		assertFalse(AppDriver.shown(detail, R.id.barOk));
		AppDriver.click(detail, R.id.layout6);
		assertEquals("手机端暂时不支持发布团队招募\n请登录示例网站 www.startup-market.example发布", AppDriver.dialogContent());
		AppDriver.confirmDialog();
		Intent browser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.startup-market.example", browser.getDataString());

		AppDriver.login("founder01", "123456");
		// The already open detail does not change on login, so it is opened again to show the
		// owner's publish button.
		detail = Steps.openDetail(main, PROJECT);
		assertEquals("发布动态", AppDriver.text(detail, R.id.fabu));
		AppDriver.click(detail, R.id.barOk);
		ZhaomuDynamicActivity publish = AppDriver.next(detail, ZhaomuDynamicActivity.class);
		// no text: not sent
		AppDriver.click(publish, R.id.barOk);
		assertTrue(AppDriver.toasted("请输入动态内容"));

		GridView grid = (GridView) publish.findViewById(R.id.gridview);
		// With no photos chosen the grid holds a single item, the tile that opens the album list.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(AppDriver.row(grid, 0), 0, 0);
		PickPhotoCategoryActivity albums = AppDriver.next(publish, PickPhotoCategoryActivity.class);
		ListView buckets = (ListView) albums.findViewById(R.id.list);
		assertEquals("Camera", AppDriver.text(AppDriver.row(buckets, 0), R.id.name));
		// 3张 counts the three cursor rows album() added, all with the same bucket id.
		assertEquals("3张", AppDriver.text(AppDriver.row(buckets, 0), R.id.count));
		buckets.performItemClick(AppDriver.row(buckets, 0), 0, 0);
		PickPhotoActivity picker = AppDriver.next(albums, PickPhotoActivity.class);
		// nothing picked yet
		AppDriver.click(picker, R.id.finish);
		assertTrue(AppDriver.toasted("请选择图片"));
		GridView images = (GridView) picker.findViewById(R.id.gridview);
		AppDriver.row(images, 0).findViewById(R.id.image).performClick();
		// Picking positions 0 and 2 skips b.png, which later lets the stored names be matched
		// against photos[0] and photos[2].
		AppDriver.row(images, 2).findViewById(R.id.image).performClick();
		assertEquals("确定(2)", AppDriver.text(picker, R.id.finish));
		AppDriver.click(picker, R.id.finish);
		assertTrue(picker.isFinishing());
		// the album list stays under the picker and finishes with it, handing the result on
		assertFalse(albums.isFinishing());
		AppDriver.returnResult(albums, picker);
		assertTrue(albums.isFinishing());
		AppDriver.returnResult(publish, albums);
		// Two picked photos plus the add tile make three grid items.
		assertEquals(3, grid.getAdapter().getCount());

		AppDriver.type(publish, R.id.content, "第一期课程开课, 二十名学员");
		// an error page, not JSON, ends the publishing as failed, and it can be sent again
		AppDriver.errorPage(() -> {
			AppDriver.click(publish, R.id.barOk);
			AppDriver.await(() -> AppDriver.toasted("发布失败"));
			assertNull(AppDriver.dialogTitle());
		});
		// The second send succeeds with the same text and photos, so a failed send must leave the
		// form filled.
		AppDriver.click(publish, R.id.barOk);
		AppDriver.await(publish::isFinishing);
		assertTrue(AppDriver.toasted("发布成功"));
		// The test expects PROJECT's updates under pid 7. Exactly one row also shows that the
		// failed attempt stored nothing.
		List<Map<String, Object>> rows = AppDriver.server().store.where("zhaomu_dynamic", "pid", "7");
		assertEquals(1, rows.size());
		assertEquals("第一期课程开课, 二十名学员", rows.get(0).get("content"));
		assertEquals("2", rows.get(0).get("imagenum"));
		// imagepic holds the uploaded file names joined by commas, in picking order.
		String[] names = rows.get(0).get("imagepic").toString().split(",");
		assertEquals(2, names.length);
		for (int i = 0; i < 2; i++) {
			// i == 0 maps to a.png and i == 1 to c.png, matching the picked positions 0 and 2.
			// Each name must also exist as a file under the dynamic upload folder.
			assertTrue(names[i].endsWith(new File(photos[i == 0 ? 0 : 2]).getName()));
			assertNotNull(AppDriver.server().store.file("/resources/upload/dynamic/" + names[i]));
		}

		detail.finish();
		// Reopening the detail after publishing must show the new update as the first row of its
		// updates list.
		detail = Steps.openDetail(main, PROJECT);
		ListView updates = (ListView) detail.findViewById(R.id.listview4);
		assertEquals("第一期课程开课, 二十名学员", AppDriver.text(AppDriver.row(updates, 0), R.id.content));
		assertEquals("共  2张照片", AppDriver.text(AppDriver.row(updates, 0), R.id.imagenum));
	}

	/** Photo files in external storage, listed by the media store in one album; returns their paths. */
	private static String[] album(String bucket, String... names) throws Exception {
		// The bucket folder sits under DCIM in the external storage directory; mkdirs leaves an
		// existing folder as it is.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + bucket);
		dir.mkdirs();
		// Every photo gets the bytes of one PNG, read by a path relative to the test's working
		// directory, so the files are real images with identical content.
		byte[] png = Files.readAllBytes(Paths.get("stubs/data/resources/head/1.png"));
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA });
		String[] paths = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			File file = new File(dir, names[i]);
			Files.write(file.toPath(), png);
			paths[i] = file.getAbsolutePath();
			// Ids run from 1 and every row carries the same bucket id, so all photos group into
			// one album named after bucket.
			cursor.addRow(new Object[] { String.valueOf(i + 1), "77", bucket, paths[i] });
		}
		// Every query returns this same cursor, whatever the uri, projection, selection or order.
		// The other operations change nothing and return null or 0.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return cursor;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		return paths;
	}
}
