/*
 * Checks the home screen and the hall screen under Robolectric. For home: it starts WalkService,
 * records the day's sign-in in Util, fills the static HomeActivity.userinfor and HomeActivity.qb,
 * and on the server gives each newly registered account 5 points, even when two accounts sign in
 * on the same device. Each home entry and each hall tile opens its screen; the hall's data tile
 * shows only when qb is set and the user's shujuxiang is "1". The tests set the static fields
 * themselves before building screens that read them.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dravolor.message.MsgActivity;
import com.dravolor.service.WalkService;

import com.dravolor.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void loadsTheUserAndReportsTheDaysSignIn() throws Exception {
		String name = TestApp.newName("hom");
		TestApp.register(name);
		TestApp.login(name, "123456");
		// The statics are cleared so the wait below sees values loaded by this activity rather
		// than ones left by another test.
		HomeActivity.qb = null;
		HomeActivity.userinfor = null;
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(WalkService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Wait.until("the sign-in", () -> today.equals(Util.getSiginDate(RuntimeEnvironment.getApplication())));
		Wait.until("the user", () -> HomeActivity.userinfor != null && HomeActivity.qb != null);
		assertEquals(name, HomeActivity.userinfor.username);
		assertEquals(1, HomeActivity.qb.wenjuan);
		// Five points on the server shows that the day's sign-in reached it.
		assertEquals("5", TestApp.post("/api/moudle/user/get_user.php?action=search", "id="
				+ Util.getUid(RuntimeEnvironment.getApplication())).getString("point"));
	}

	@Test
	public void aSecondAccountOnTheSameDeviceSignsInForItself() throws Exception {
		// Two new accounts in turn on the same app: the sign-in date saved for the first must not
		// stop the second from getting its own 5 points.
		for (String name : new String[] { TestApp.newName("hom"), TestApp.newName("hom") }) {
			TestApp.register(name);
			TestApp.login(name, "123456");
			Robolectric.buildActivity(HomeActivity.class).setup();
			String id = "id=" + Util.getUid(RuntimeEnvironment.getApplication());
			Wait.until("the sign-in of " + name, () -> "5".equals(
					TestApp.post("/api/moudle/user/get_user.php?action=search", id).getString("point")));
		}
	}

	@Test
	public void eachEntryOpensItsScreen() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Parallel arrays: clicking entries[i] must start screens[i].
		int[] entries = { R.id.home_hall, R.id.home_my, R.id.home_walk, R.id.home_team, R.id.home_eap,
				R.id.home_special, R.id.home_groups, R.id.home_real_name };
		Class<?>[] screens = { HallActivity.class, MyActivity.class, WalkActivity.class, TeamAvtivity.class,
				EAPActivity.class, SpecialAvtivity.class, GroupsAvtivity.class, RealNameAuthTipActivity.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void hallTilesOpenTheirScreensAndTheDataBoxOnlyWhenOffered() {
		// With qb null the data tile is hidden; the loop below shows it stays hidden with qb set
		// when the user is null or has no shujuxiang.
		HomeActivity.qb = null;
		Activity hall = Robolectric.buildActivity(HallActivity.class).setup().get();
		assertEquals(android.view.View.GONE, hall.findViewById(R.id.hall_menu_6).getVisibility());
		int[] tiles = { R.id.hall_menu_1, R.id.hall_menu_2, R.id.hall_menu_3, R.id.hall_menu_4, R.id.hall_menu_5, R.id.hall_menu_7 };
		Class<?>[] screens = { MessageActivity.class, MedalListActivity1.class, PolicyActivity.class,
				PublicityActivity.class, NotifyActivity.class, MsgActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			hall.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
		}
		HomeActivity.qb = new com.dravolor.bean.QuestionnaireBean();
		for (com.dravolor.bean.UserInfoBean user : new com.dravolor.bean.UserInfoBean[] { null, new com.dravolor.bean.UserInfoBean() }) {
			HomeActivity.userinfor = user;
			hall = Robolectric.buildActivity(HallActivity.class).setup().get();
			assertEquals(android.view.View.GONE, hall.findViewById(R.id.hall_menu_6).getVisibility());
		}
		// A shujuxiang of "1" shows the data tile, and it opens GlobalDetailActivity.
		HomeActivity.userinfor = new com.dravolor.bean.UserInfoBean();
		HomeActivity.userinfor.shujuxiang = "1";
		hall = Robolectric.buildActivity(HallActivity.class).setup().get();
		hall.findViewById(R.id.hall_menu_6).performClick();
		assertEquals(GlobalDetailActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
	}
}
