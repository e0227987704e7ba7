/*
 * Checks the profile screen against the test server. It covers the fields shown for a user set up
 * by direct requests, edits made through the wheel picker dialogs, and an avatar taken through the
 * picker, camera and crop screens and then uploaded. pick drives a picker row end to end and waits
 * for the success toast, item reads a wheel position, and user fetches the stored record, so each
 * edit is confirmed on the server and not only on screen.
 */
package com.dravolor.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.dravolor.R;
import com.dravolor.TestApp;
import com.dravolor.Wait;
import com.dravolor.constant.Constants;
import com.dravolor.pic.ui.CropImageActivity;
import com.dravolor.pic.ui.PicSrcPickerActivity;
import com.dravolor.util.wheel.WheelView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyInforActivityTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the row's picker, turns its wheels to the given items, confirms and waits for the stored reply. */
	private static void pick(MyInforActivity a, int row, int... items) {
		// Clearing first keeps a toast from an earlier edit from satisfying this wait.
		ShadowToast.reset();
		a.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The sex picker has one wheel; the height, weight and birthday pickers all use the three
		// wheels with the year, month and day ids.
		int[] wheels = row == R.id.sexLayout ? new int[] { R.id.gender } : new int[] { R.id.year, R.id.month, R.id.day };
		for (int i = 0; i < items.length; i++) {
			((WheelView) d.findViewById(wheels[i])).setCurrentItem(items[i]);
		}
		d.findViewById(R.id.ok).performClick();
		Wait.until("the edit", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The wheel's chosen index (the year wheel runs from 100 years ago, month and day from 1). */
	private static int item(Dialog d, int id) {
		return ((WheelView) d.findViewById(id)).getCurrentItem();
	}

	private static JSONObject user(int uid) throws Exception {
		return TestApp.post("/api/moudle/user/get_user.php?action=search", "id=" + uid);
	}

	@Test
	public void showsAndEditsEachField() throws Exception {
		String name = TestApp.newName("inf");
		int uid = TestApp.register(name);
		// The values are set on the server so the screen's derived BMI can be checked: 81 kg over
		// 1.80 m squared is 81 / 3.24 = 25.00.
		TestApp.post("/api/moudle/user/post_reg.php?action=edit", "id=" + uid + "&height=180&weight=81&sex=1&birthday=1990-02-03");
		TestApp.login(name, "123456");
		MyInforActivity a = Robolectric.buildActivity(MyInforActivity.class).setup().get();
		assertEquals(name, text(a, R.id.name));
		assertEquals("男", text(a, R.id.sexView));
		assertEquals("1990-02-03", text(a, R.id.birthdayView));
		assertEquals("第一研究院", text(a, R.id.danweiView));
		assertEquals("180cm", text(a, R.id.heightView));
		assertEquals("25.00", text(a, R.id.BMIView));

		pick(a, R.id.sexLayout, 0);
		assertEquals("女", text(a, R.id.sexView));
		// Wheel items 0, 7, 5 give 175 cm and 0, 7, 0 give 70 kg. BMI becomes 70 / 1.75² = 70 /
		// 3.0625 ≈ 22.857, shown as 22.86.
		pick(a, R.id.heightLayout, 0, 7, 5);
		assertEquals("175cm", text(a, R.id.heightView));
		pick(a, R.id.weightLayout, 0, 7, 0);
		assertEquals("70Kg", text(a, R.id.weightView));
		assertEquals("22.86", text(a, R.id.BMIView));
		Calendar today = Calendar.getInstance();
		a.findViewById(R.id.birthdayLayout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The birthday picker opens on today. Year item 100 is the current year, the month item
		// equals Calendar.MONTH (0-based, matching a wheel that starts at month 1), and the day
		// item is the day of month minus 1.
		assertEquals("100 " + today.get(Calendar.MONTH) + " " + (today.get(Calendar.DAY_OF_MONTH) - 1),
				item(d, R.id.year) + " " + item(d, R.id.month) + " " + item(d, R.id.day));
		d.findViewById(R.id.cancel).performClick();
		int year = today.get(Calendar.YEAR);
		// Year item 2024 - (year - 100) selects 2024, because the wheel starts 100 years back.
		// Month item 1 and day item 28 give 2-29, a valid date because 2024 is a leap year.
		pick(a, R.id.birthdayLayout, 2024 - (year - 100), 1, 28);
		assertEquals("2024-2-29", text(a, R.id.birthdayView));
		JSONObject u = user(uid);
		assertEquals("0", u.getString("sex"));
		assertEquals("175", u.getString("height"));
		assertEquals("70", u.getString("weight"));
		assertEquals("2024-2-29", u.getString("birthday"));
		// The logged-in user object only catches up after the edit, so the test waits for it
		// instead of asserting at once.
		Wait.until("the refreshed user", () -> "2024-2-29".equals(Constants.loginUser.birthday));
		TestApp.offline();
		try {
			// Confirming offline must raise the network toast; finally restores the network for
			// later tests.
			a.findViewById(R.id.sexLayout).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
			Wait.until("a toast", () -> "网络不给力，请检查你的网络配置".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TestApp.online();
		}
	}

	@Test
	public void newAvatarIsCroppedAndUploaded() throws Exception {
		String name = TestApp.newName("ava");
		int uid = TestApp.register(name);
		TestApp.login(name, "123456");
		MyInforActivity a = Robolectric.buildActivity(MyInforActivity.class).setup().get();
		a.findViewById(R.id.head).performClick();
		// Denying both permissions for request code 200 must produce the permission toast.
		a.onRequestPermissionsResult(200, new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		assertEquals("您有权限没被允许", ShadowToast.getTextOfLatestToast());
		// Once the shadow application holds both permissions, tapping the avatar starts the picker
		// for a result.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
		a.findViewById(R.id.head).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PicSrcPickerActivity.class.getName(), pick.getComponent().getClassName());

		Activity picker = Robolectric.buildActivity(PicSrcPickerActivity.class, pick).setup().get();
		picker.findViewById(R.id.pic_camera).performClick();
		Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
		// The camera result carries a 600 x 500 bitmap in its data extra, and the picker answers
		// by starting the crop screen.
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888)));
		Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.crop_ok).performClick();
		// The cropper's result intent is handed back to the picker, which must then finish.
		shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		assertTrue(picker.isFinishing());

		ShadowToast.reset();
		// The picker's result reaches the profile screen and starts the upload. The server must
		// then store a .jpg under uploads, and the login user's head must follow.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		Wait.until("the upload", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		String head = user(uid).getString("head");
		assertTrue(head, head.startsWith("http://server.example/uploads/") && head.endsWith(".jpg"));
		Wait.until("the new head", () -> head.equals(Constants.loginUser.head));
	}
}
