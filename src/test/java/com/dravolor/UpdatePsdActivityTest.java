/*
 * Drives the password screen in its two modes against the backend. With the isLogin extra it takes
 * the old password, the new one and its repetition; with a username extra it takes the new
 * password twice. Each submission builds a fresh screen, fills the fields and clicks the submit
 * view, and the test then reads or waits for the toast the screen shows.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dravolor.mine.UpdatePsdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdatePsdActivityTest {

	/**
	 * Fills reg_text with the old password, again_text with the new one and check_new_text with
	 * the repetition; the view named yesterday is the submit button.
	 */
	private static UpdatePsdActivity submit(String old, String password, String again) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePsdActivity.class).putExtra("isLogin", true);
		UpdatePsdActivity activity = Robolectric.buildActivity(UpdatePsdActivity.class, intent).setup().get();
		((TextView) activity.findViewById(R.id.reg_text_password_content)).setText(old);
		((TextView) activity.findViewById(R.id.again_text_password_content)).setText(password);
		((TextView) activity.findViewById(R.id.check_new_text_password_content)).setText(again);
		activity.findViewById(R.id.yesterday).performClick();
		return activity;
	}

	@Test
	public void changesThePasswordOfTheLoggedInUser() throws Exception {
		String name = TestApp.newName("upd");
		TestApp.register(name);
		TestApp.login(name, "123456");
		submit("123456", "abcdef", "abcdefg");
		// The mismatch is caught before any request is sent, so the toast can be read at once
		// without waiting.
		assertEquals("两次输入的新密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		submit("wrong", "abcdef", "abcdef");
		// A wrong old password can only be found by the server's answer, so this waits on the
		// looper for the toast.
		Wait.until("a toast", () -> "原密码错误,重新填写".equals(ShadowToast.getTextOfLatestToast()));
		UpdatePsdActivity activity = submit("123456", "abcdef", "abcdef");
		Wait.until("a toast", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful change finishes the screen, and the login with the new password then shows
		// that the server took it.
		assertTrue(activity.isFinishing());
		TestApp.login(name, "abcdef");
	}

	@Test
	public void withoutNetworkOrWithAnEmptyErrorBothStepsCloseTheDialogWithAMessage() throws Exception {
		TestApp.login("zhangsan", "123456");
		try {
			for (boolean emptyErrors : new boolean[] { false, true }) {
				TestApp.offline(emptyErrors);
				// Both runs expect the same toast text, so the toast record is cleared first;
				// otherwise the wait could pass on the toast from the run before.
				ShadowToast.reset();
				submit("123456", "abcdef", "abcdef");
				Wait.until("a toast", () -> "网络不给力，请检查你的网络配置".equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
				ShadowToast.reset();
				// Without isLogin and with a username extra, the screen resets a password and
				// takes the new one twice.
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePsdActivity.class).putExtra("username", "zhangsan");
				UpdatePsdActivity reset = Robolectric.buildActivity(UpdatePsdActivity.class, intent).setup().get();
				((TextView) reset.findViewById(R.id.reg_text_password_content)).setText("abcdef");
				((TextView) reset.findViewById(R.id.again_text_password_content)).setText("abcdef");
				reset.findViewById(R.id.yesterday).performClick();
				Wait.until("a toast", () -> "网络不给力，请检查你的网络配置".equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			// Runs in finally so that online() is called even when an assertion fails.
			TestApp.online();
		}
	}
}
