/*
 * Drives the profile screen for a freshly registered, logged-in user. One test checks the shown
 * name, the screen that each header or row click starts, and how the points row either refreshes
 * the cached points or refuses an unknown uid. The other test checks the placeholder picture for a
 * user with no head image.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.constant.Constants;
import com.dravolor.mine.MyCollectActivity;
import com.dravolor.mine.MyContactsActivity;
import com.dravolor.mine.MyInforActivity;
import com.dravolor.mine.MyNewsActivity;
import com.dravolor.mine.MyPointActivity;
import com.dravolor.mine.SettingActivity;
import com.dravolor.mine.UpdatePsdActivity;
import com.dravolor.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

	/**
	 * Passes a null view, so the list's click listener receives the position as both the position
	 * and the row id.
	 */
	static void clickRow(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	@Test
	public void showsTheUserAndEachRowOpensItsScreen() throws Exception {
		String name = TestApp.newName("my");
		TestApp.register(name);
		TestApp.login(name, "123456");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// Drains every intent started during setup, so the next read sees only the one caused by
		// the header click.
		while (shadowOf(my).getNextStartedActivity() != null) {
		}
		assertEquals(name, ((TextView) my.findViewById(R.id.name)).getText().toString());
		my.findViewById(R.id.head).performClick();
		assertEquals(MyInforActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		ListView rows = (ListView) my.findViewById(R.id.myself_listView);
		// Slot i holds the screen that row i opens. Slot 2 is null because the points row answers
		// only after a server call, and it is checked separately below.
		Class<?>[] screens = { UpdatePsdActivity.class, MyContactsActivity.class, null, MyCollectActivity.class,
				SettingActivity.class, MyNewsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			if (screens[i] != null) {
				clickRow(rows, i);
				Intent next = shadowOf(my).getNextStartedActivity();
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
				// Only row 0 must carry isLogin=true; every other row must carry false or no extra
				// at all.
				assertEquals(i == 0, next.getBooleanExtra("isLogin", false));
			}
		}
		// Seeding a non-numeric value proves that the click replaces the cached points with the
		// server's value, which is 0 for a new user.
		Constants.loginUser.point = "stale";
		clickRow(rows, 2);
		// peek polls without consuming the intent, which leaves it in place for the get below.
		Wait.until("the points screen", () -> shadowOf(my).peekNextStartedActivity() != null);
		assertEquals(MyPointActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", Constants.loginUser.point);
		// With uid "0" saved, the lookup finds no user, so the click must show the refusal toast
		// and start nothing.
		Util.saveUid(RuntimeEnvironment.getApplication(), "0");
		clickRow(rows, 2);
		Wait.until("the refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(my).getNextStartedActivity());
	}

	@Test
	public void aUserWithNoPictureSeesThePlaceholder() throws Exception {
		String name = TestApp.newName("my");
		TestApp.register(name);
		TestApp.login(name, "123456");
		assertEquals("", Constants.loginUser.head);
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		ImageView head = (ImageView) my.findViewById(R.id.head);
		// Compares the resource the drawable was created from rather than its pixels.
		assertEquals(R.drawable.empty_photo, shadowOf(head.getDrawable()).getCreatedFromResId());
	}
}
