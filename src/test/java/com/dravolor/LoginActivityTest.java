/*
 * Drives LoginActivity through Robolectric: each test builds a fresh screen with fill, types a
 * name and password, taps the submit view and then checks the toast, the next started activity and
 * the login state left in static fields. Replies that arrive asynchronously are polled with
 * Wait.until before asserting. The offline test calls TestApp.online in a finally block so later
 * tests do not inherit its network setting.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dravolor.constant.Constants;
import com.dravolor.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Each call builds and sets up a new activity, so screens from earlier calls in the same test
	 * are never reused; the view with id yesterday is the one the tests click to submit.
	 */
	private LoginActivity fill(String name, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.log_text_name_content)).setText(name);
		((TextView) activity.findViewById(R.id.log_text_password_content)).setText(password);
		activity.findViewById(R.id.yesterday).performClick();
		return activity;
	}

	@Test
	public void logsInAndOpensHome() {
		final LoginActivity activity = fill("zhangsan", "123456");
		// peekNextStartedActivity looks without consuming, so getNextStartedActivity on the next
		// line still returns the same intent.
		Wait.until("HomeActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// Constants.loginUser is static, so these checks read what the successful login stored for
		// the whole app.
		assertEquals("张三", Constants.loginUser.realname);
		assertTrue(Constants.loginUser.point_rank > 0);
		assertEquals("2", Util.getUid(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void emptyFieldsAreRefused() {
		// The empty-name refusal toasts synchronously, so no wait is needed and the returned
		// activity is not kept.
		fill("", "123456");
		assertEquals("请输入您账号(必填)", ShadowToast.getTextOfLatestToast());
		LoginActivity activity = fill("zhangsan", "");
		assertEquals("请输入您的密码(必填)", ShadowToast.getTextOfLatestToast());
		// Only the second screen is checked; it must not have started any activity after the
		// empty-password refusal.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity activity = fill("zhangsan", "wrong");
		Wait.until("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("账户或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkOrWithAnEmptyErrorTheDialogClosesWithAMessage() throws Exception {
		try {
			// The same scenario runs twice, first with TestApp.offline(false), then with
			// TestApp.offline(true).
			for (boolean emptyErrors : new boolean[] { false, true }) {
				TestApp.offline(emptyErrors);
				// Without this reset the wait below could succeed at once on the toast left by the
				// first pass.
				ShadowToast.reset();
				LoginActivity activity = fill("zhangsan", "123456");
				Wait.until("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
				assertEquals("网络不给力，请检查你的网络配置", ShadowToast.getTextOfLatestToast());
				// mdialog is the activity's own dialog field; it must be closed once the failure
				// message is shown.
				assertFalse(activity.mdialog.isShowing());
				assertNull(shadowOf(activity).getNextStartedActivity());
			}
		} finally {
			TestApp.online();
		}
	}
}
