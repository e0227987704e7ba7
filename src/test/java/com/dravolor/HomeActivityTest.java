package com.dravolor;

import static org.junit.Assert.assertEquals;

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
		HomeActivity.qb = null;
		HomeActivity.userinfor = null;
		Robolectric.buildActivity(HomeActivity.class).setup();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Wait.until("the sign-in", () -> today.equals(Util.getSiginDate(RuntimeEnvironment.getApplication())));
		Wait.until("the user", () -> HomeActivity.userinfor != null && HomeActivity.qb != null);
		assertEquals(name, HomeActivity.userinfor.username);
		assertEquals(1, HomeActivity.qb.wenjuan);
		assertEquals("5", TestApp.post("/api/moudle/user/get_user.php?action=search", "id="
				+ Util.getUid(RuntimeEnvironment.getApplication())).getString("point"));
	}
}
