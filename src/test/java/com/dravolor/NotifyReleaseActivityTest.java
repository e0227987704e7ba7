/*
 * Tests the notice release form while logged in as admin. Helpers fill the text fields, pick a
 * type from its popup, choose a recipient in the contact dialog, take a camera photo through the
 * picture grid, and confirm the result dialog. The tests follow a photo into the preview, and
 * through a refused publish and failed offline saves. They also follow a published notice to its
 * recipient's page, and a draft from save through the saved list back into the form and out again.
 * In these tests bottom button 1 opens the preview, 2 saves and 3 sends.
 */
package com.dravolor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.bean.NotifyBean;
import com.dravolor.bean.PreViewBean;
import com.dravolor.bean.ReleaseBean;
import com.dravolor.photo.util.Bimp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyReleaseActivityTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void set(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	/** Picks the type at pos from the type popup. */
	static void type(NotifyReleaseActivity a, int pos) {
		// The type list is filled asynchronously, so the helper waits for its adapter before
		// picking.
		a.findViewById(R.id.release_edit_type).performClick();
		android.widget.PopupWindow popup = NotifyActivityTest.popup();
		Wait.until("the types", () -> ((ListView) popup.getContentView()).getAdapter() != null);
		NotifyActivityTest.pick(popup, pos);
	}

	/** Chooses the contact shown as name in the recipients dialog and confirms. */
	static void recipient(NotifyReleaseActivity a, String name) {
		a.findViewById(R.id.release_who).performClick();
		Dialog chose = ShadowDialog.getLatestDialog();
		assertEquals("选择发送人", ((TextView) chose.findViewById(R.id.com_title_title)).getText().toString());
		ListView list = (ListView) chose.findViewById(R.id.listView);
		Wait.until("the contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Finds the row by its displayed name, so the name must be among the contacts the dialog
		// lists.
		int pos = NotifyActivityTest.rows(list, R.id.name).indexOf(name);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		// The title bar's right button confirms the selection.
		chose.findViewById(R.id.com_title_right).performClick();
	}

	static void fill(NotifyReleaseActivity a, String title) {
		set(a, R.id.release_edit_title, title);
		set(a, R.id.release_edit_font_size, "工会〔2024〕9号");
		set(a, R.id.release_edit_company, "集团总部");
		set(a, R.id.release_edit_content, "请各单位做好准备。");
	}

	/** Waits for the dialog that tells the result, checks its message and taps "我知道了". */
	static void done(String message) {
		// The alert appears only after the server replies, so the helper waits until the latest
		// dialog contains an alert_msg view.
		Wait.until(message, () -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) dialog.findViewById(R.id.alert_msg)).getText().toString());
		dialog.findViewById(R.id.alert_positive).performClick();
	}

	/** Takes a photo through the picture grid's camera entry. */
	static void camera(NotifyReleaseActivity a) {
		// Grants the permissions first, so no permission prompt stands between the camera click
		// and the capture.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		// The grid's first cell opens the popup that offers the camera entry.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		NotifyActivityTest.popup().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// Answers the capture with an 8x8 bitmap in the data extra, the form a camera result takes
		// here.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void cameraPhotoReachesThePreviewAsItsSavedFile() throws Exception {
		TestApp.login("admin", "123456");
		NotifyReleaseActivity a = Robolectric.buildActivity(NotifyReleaseActivity.class).setup().get();
		camera(a);
		a.findViewById(R.id.com_bottom_1).performClick();
		PreViewBean pb = (PreViewBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("pb");
		assertEquals(1, pb.imgPath.length);
		// The preview receives a single path, and the file there must be non-empty, so the photo
		// was written to disk before previewing.
		assertTrue(pb.imgPath[0], new java.io.File(pb.imgPath[0]).length() > 0);
	}

	@Test
	public void previewOfASavedNoticeShowsItsStoredImage() {
		TestApp.login("admin", "123456");
		// Bean is an inner class, so it is built from a ReleaseBean instance.
		ReleaseBean.Bean bb = new ReleaseBean().new Bean();
		bb.title = "存图";
		bb.w_n_t_id = 1;
		bb.img = "http://server.example/uploads/a.jpg";
		NotifyReleaseActivity a = Robolectric.buildActivity(NotifyReleaseActivity.class,
				new Intent().putExtra("bb", bb)).setup().get();
		a.findViewById(R.id.com_bottom_1).performClick();
		PreViewBean pb = (PreViewBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("pb");
		// For a reopened notice, the preview gets imageFrom "1" and the stored image URL
		// unchanged.
		assertEquals("1", pb.imageFrom);
		assertArrayEquals(new String[] { bb.img }, pb.imgPath);
	}

	@Test
	public void photoOutlivesARefusedPublishAndAFailedSave() throws Exception {
		TestApp.login("admin", "123456");
		NotifyReleaseActivity a = Robolectric.buildActivity(NotifyReleaseActivity.class).setup().get();
		camera(a);
		fill(a, TestApp.newName("图"));
		a.findViewById(R.id.com_bottom_3).performClick();
		// Publishing without a type and recipient is refused, and the photo's bitmap must still be
		// usable afterwards.
		assertEquals("信息填写不全", ShadowToast.getTextOfLatestToast());
		// tempSelectBitmap is a static list; entry 0 is the photo taken above.
		assertFalse(Bimp.tempSelectBitmap.get(0).getBitmap().isRecycled());
		try {
			for (boolean emptyErrors : new boolean[] { false, true }) {
				TestApp.offline(emptyErrors);
				ShadowToast.reset();
				a.findViewById(R.id.com_bottom_2).performClick();
				Dialog progress = ShadowDialog.getLatestDialog();
				// Waits for the progress dialog to close before reading the toast.
				Wait.until("the network message", () -> !progress.isShowing());
				assertEquals("网络不给力，请检查你的网络配置", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			TestApp.online();
		}
		a.findViewById(R.id.com_bottom_2).performClick();
		// Once back online, the save queues exactly one file, for the single photo.
		assertEquals(1, a.files.size());
		done("保存成功");
	}

	@Test
	public void publishedNoticeWithAPhotoReachesItsRecipient() throws Exception {
		TestApp.login("admin", "123456");
		NotifyReleaseActivity a = Robolectric.buildActivity(NotifyReleaseActivity.class).setup().get();
		assertEquals("通知发布", text(a, R.id.com_title_title));
		// The date field defaults to today, formatted yyyy-MM-dd with zero padding.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(a, R.id.release_edit_time));
		recipient(a, "李四");
		// Each chosen recipient is followed by a comma, so a single pick gives "李四,".
		assertEquals("李四,", text(a, R.id.release_who_text));
		type(a, 2);
		assertEquals("决定", text(a, R.id.release_edit_type));
		String title = TestApp.newName("发布");
		fill(a, title);

		camera(a);

		a.findViewById(R.id.com_bottom_3).performClick();
		done("发布成功");
		assertTrue(a.isFinishing());

		// Logs in as the recipient picked above to confirm that the notice reached them.
		TestApp.login("lisi", "123456");
		NotifyActivity list = Robolectric.buildActivity(NotifyActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.notify_listView);
		Wait.until("the notice", () -> NotifyActivityTest.rows(rows, R.id.title).contains(title));
		int pos = NotifyActivityTest.rows(rows, R.id.title).indexOf(title);
		NotifyBean ndb = (NotifyBean) rows.getAdapter().getItem(pos);
		String page = NotifyDetailActivityTest.load(ndb.getLink_url());
		// The recipient's page must show the type, the content and an uploaded image.
		assertTrue(page.contains("决定") && page.contains("请各单位做好准备。") && page.contains("<img src=\"http://server.example/uploads/"));
	}

	@Test
	public void savedDraftIsListedOpensAgainWithItsFieldsAndIsPublished() throws Exception {
		TestApp.login("admin", "123456");
		NotifyReleaseActivity a = Robolectric.buildActivity(NotifyReleaseActivity.class).setup().get();
		String title = TestApp.newName("草稿");
		fill(a, title);
		type(a, 1);
		a.findViewById(R.id.release_select_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are 0-based here, so 5 means June.
		date.updateDate(2024, 5, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the date listener, which was posted to the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The picked date is written without zero padding, unlike the default date.
		assertEquals("2024-6-7", text(a, R.id.release_edit_time));

		a.findViewById(R.id.com_bottom_1).performClick();
		Intent preview = shadowOf(a).getNextStartedActivity();
		assertEquals(GlobalPreViewActivity.class.getName(), preview.getComponent().getClassName());
		PreViewBean pb = (PreViewBean) preview.getSerializableExtra("pb");
		assertEquals(title + "|工会〔2024〕9号|2024-6-7|请各单位做好准备。",
				pb.title_name + "|" + pb.comeFrom + "|" + pb.time + "|" + pb.content);

		a.findViewById(R.id.com_bottom_2).performClick();
		done("保存成功");

		// After a save, the title bar shows the entry into the saved list.
		assertTrue(a.findViewById(R.id.com_title_right).isShown());
		a.findViewById(R.id.com_title_right).performClick();
		Intent saved = shadowOf(a).getNextStartedActivity();
		assertEquals(ReleaseSaveListActivity.class.getName(), saved.getComponent().getClassName());
		ReleaseSaveListActivity lists = Robolectric.buildActivity(ReleaseSaveListActivity.class, saved).setup().get();
		lists.findViewById(R.id.btn2).performClick();
		ListView drafts = null;
		// After btn2 is clicked, the fragment whose type is 0 is the one searched for the draft.
		for (android.support.v4.app.Fragment f : lists.getSupportFragmentManager().getFragments())
			if (((ReleaseSaveListFragment) f).type == 0)
				drafts = (ListView) f.getView().findViewById(R.id.save_listView);
		// Copies the list into a local that is never reassigned, so the lambda below can capture
		// it.
		ListView list = drafts;
		Wait.until("the draft", () -> NotifyActivityTest.rows(list, R.id.title).contains(title));
		int pos = NotifyActivityTest.rows(list, R.id.title).indexOf(title);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		Intent reopen = shadowOf(lists).getNextStartedActivity();

		NotifyReleaseActivity b = Robolectric.buildActivity(NotifyReleaseActivity.class, reopen).setup().get();
		// The type is restored asynchronously, so the test waits until entry 1's label shows
		// again.
		Wait.until("the type", () -> text(b, R.id.release_edit_type).equals("通报"));
		// Every text field, including the picked date, must come back exactly as it was saved.
		assertEquals(title + "|2024-6-7|工会〔2024〕9号|集团总部|请各单位做好准备。", text(b, R.id.release_edit_title) + "|"
				+ text(b, R.id.release_edit_time) + "|" + text(b, R.id.release_edit_font_size) + "|"
				+ text(b, R.id.release_edit_company) + "|" + text(b, R.id.release_edit_content));

		recipient(b, "李四");
		b.findViewById(R.id.com_bottom_3).performClick();
		// Sending a reopened draft reports a save, yet the notice then appears in the list.
		done("保存成功");
		NotifyActivity notices = Robolectric.buildActivity(NotifyActivity.class).setup().get();
		ListView rows = (ListView) notices.findViewById(R.id.notify_listView);
		Wait.until("the published draft", () -> NotifyActivityTest.rows(rows, R.id.title).contains(title));
	}

	@Test
	public void formChecksRefuseAMissingTitleOrField() throws Exception {
		TestApp.login("admin", "123456");
		NotifyReleaseActivity a = Robolectric.buildActivity(NotifyReleaseActivity.class).setup().get();
		// With every field empty, the save is refused for the missing title first.
		a.findViewById(R.id.com_bottom_2).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		fill(a, TestApp.newName("缺"));
		a.findViewById(R.id.com_bottom_3).performClick();
		assertEquals("信息填写不全", ShadowToast.getTextOfLatestToast());
		// Choosing a type alone is still refused, because no recipient has been picked.
		type(a, 0);
		a.findViewById(R.id.com_bottom_3).performClick();
		assertEquals("信息填写不全", ShadowToast.getTextOfLatestToast());
		// The form stays open after each refusal.
		assertTrue(!a.isFinishing());
	}
}
