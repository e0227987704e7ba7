/*
 * Drives the settings and favourites screens under Robolectric, with accounts and favourites set
 * up through TestApp's requests. Each settings test registers and logs in a new user, builds
 * SettingActivity and drains the activities it started during setup. It then uses the screen's
 * buttons and ends in logOut, which checks the whole logout path. The favourites test seeds two
 * favourites before login, then checks the list order, opening an item and deleting one, and
 * confirms the deletion in the list TestApp fetches.
 */
package com.dravolor.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravolor.GlobalDetailActivity;
import com.dravolor.LoginActivity;
import com.dravolor.TestApp;
import com.dravolor.Wait;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.WalkBean;
import com.dravolor.constant.Constants;
import com.dravolor.util.Util;

import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndFavouritesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Registers a name that TestApp builds from the prefix "set" and logs in as it with the
	 * password "123456", before the test builds its activity.
	 */
	private static void logIn() throws Exception {
		String name = TestApp.newName("set");
		TestApp.register(name);
		TestApp.login(name, "123456");
	}

	/**
	 * Logs out through the exit button. The confirmation dialog must show the expected message,
	 * and its positive button must start LoginActivity with exactly CLEAR_TASK | NEW_TASK
	 * (assertEquals on getFlags fails on any extra flag). It must also clear the stored uid to an
	 * empty string, set Constants.loginUser to null and finish the settings screen.
	 */
	private static void logOut(SettingActivity s) {
		s.exitBtn.performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("是否退出账号", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The login screen may start only after the click returns, so the test polls for it;
		// peekNextStartedActivity leaves the intent queued for the read on the next line.
		Wait.until("the login screen", () -> shadowOf(s).peekNextStartedActivity() != null);
		Intent login = shadowOf(s).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
		assertEquals("", Util.getUid(RuntimeEnvironment.getApplication()));
		assertNull(Constants.loginUser);
		assertTrue(s.isFinishing());
	}

	@Test
	public void showsAndClearsTheCacheOpensAboutAndLogsOut() throws Exception {
		logIn();
		// A 2048-byte file in the cache directory gives the expected text: 2048 / 1024 = 2.00KB,
		// shown with two decimals.
		FileOutputStream out = new FileOutputStream(new java.io.File(app.getCacheDir(), "page.html"));
		out.write(new byte[2048]);
		out.close();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Pops each activity the screen started during setup, so the next getNextStartedActivity
		// call sees only what later clicks start.
		while (shadowOf(s).getNextStartedActivity() != null) {
		}
		assertEquals("2.00KB", s.cacheView.getText().toString());
		s.cleancache.performClick();
		// After clearing, the view must read 0B rather than 0.00KB, so an empty cache is shown in
		// bytes.
		assertEquals("0B", s.cacheView.getText().toString());
		s.abortbtn.performClick();
		// The about button must open GlobalDetailActivity with a GlobalDetailBean under the extra
		// "gdb", whose link_url points at article 8.
		Intent about = shadowOf(s).getNextStartedActivity();
		assertEquals(GlobalDetailActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("http://server.example/api/moudle/slice/article.php?id=8", ((GlobalDetailBean) about.getSerializableExtra("gdb")).link_url);
		logOut(s);
	}

	@Test
	public void logsOutAfterSendingTodaysSteps() throws Exception {
		logIn();
		WalkBean wb = Util.loadWalkDate(app);
		// Stores a step total of 1234 under today's date in yyyyMMdd form, so the screen is built
		// with steps already recorded for the current day; the logout must still complete as in
		// the first test.
		wb.date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		wb.total = 1234;
		Util.saveWalkDate(app, wb);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		while (shadowOf(s).getNextStartedActivity() != null) {
		}
		logOut(s);
	}

	@Test
	public void listsOpensAndDeletesFavourites() throws Exception {
		String name = TestApp.newName("fav");
		int uid = TestApp.register(name);
		// Seeds two favourites for the new uid before login, first then second. Titles and URLs
		// are URL-encoded as UTF-8 because the titles are not ASCII.
		for (String title : new String[] { "第一篇", "第二篇" }) {
			TestApp.post("/api/moudle/user/post_reg.php?action=fav&lable=sport", "id=" + uid + "&title=" + URLEncoder.encode(title, "UTF-8")
					+ "&url=" + URLEncoder.encode("http://server.example/p?t=" + title, "UTF-8"));
		}
		TestApp.login(name, "123456");
		MyCollectActivity a = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		ListView list = a.listView;
		// The rows arrive after setup returns, so the test waits for both. Row 0 must be the
		// favourite added last, which puts the newest first.
		Wait.until("the favourites", () -> list.getCount() == 2);
		assertEquals("第二篇", ((GlobalDetailBean) list.getItemAtPosition(0)).title);
		// Clicking row 0 must open an activity that carries that favourite as "gdb", with its URL
		// as posted.
		list.performItemClick(null, 0, 0);
		assertEquals("http://server.example/p?t=第二篇", ((GlobalDetailBean) shadowOf(a).getNextStartedActivity().getSerializableExtra("gdb")).link_url);
		// A ListView has child views only after layout. The click then goes to the first child of
		// the row's second child, which the checks that follow show to be the row's delete
		// control.
		ContactsTest.layOut(list);
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		Wait.until("the deletion", () -> list.getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Fetches the same uid's favourites with start 0 and end 200, to check that the deletion
		// took effect there and left only the first one.
		JSONArray left = TestApp.post("/api/moudle/user/post_reg.php?action=fav_list&start=0&end=200", "id=" + uid).getJSONArray("data");
		assertEquals(1, left.length());
		assertEquals("第一篇", left.getJSONObject(0).getString("title"));
	}
}
