/*
 * Drives the registration screen under Robolectric as a user would: it types into the fields,
 * opens the unit and security-question pickers, presses the submit view, and then checks the
 * screen started, the toasts shown and the picker fields set. The activity fills unit_list and
 * ask_list asynchronously, so each picker dialog is read only after Wait.until sees its list
 * filled. TestApp supplies fresh user names and switches the network off and on. The offline test
 * restores the network in finally.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.dravolor.util.Code;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

	/**
	 * Sets the text directly on the view, skipping key events; the cast needs id to name a
	 * TextView or a subclass such as EditText, or it throws ClassCastException.
	 */
	private static void type(RegActivity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void registersAndOpensHome() {
		final RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
		// A fresh name from TestApp.newName keeps this run from colliding with an account that an
		// earlier run registered.
		type(activity, R.id.reg_text_name_content, TestApp.newName("reg"));
		type(activity, R.id.reg_text_password_content, "123456");
		type(activity, R.id.reg_text_password_again, "123456");
		activity.findViewById(R.id.reg_company).performClick();
		// Clicking the unit field starts the load; reading the dialog before unit_list is filled
		// would let its ok click choose nothing.
		Wait.until("units", () -> !activity.unit_list.isEmpty());
		Dialog units = ShadowDialog.getLatestDialog();
		assertEquals("单位选择", ((TextView) units.findViewById(R.id.title)).getText().toString());
		units.findViewById(R.id.ok).performClick();
		activity.findViewById(R.id.reg_name_safe).performClick();
		Wait.until("questions", () -> !activity.ask_list.isEmpty());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Pressing ok without moving the selection takes the first question loaded, whose id is
		// expected to be 1.
		assertEquals(1, activity.ask_id);
		type(activity, R.id.reg_text_name_content_answer, "答案");
		// The code shown by the Code singleton is the one the screen compares against, so typing
		// it passes the verification check.
		type(activity, R.id.reg_text_name_ver, Code.getInstance().getCode());
		activity.findViewById(R.id.reg_image_name_agree).performClick();
		activity.findViewById(R.id.yesterday).performClick();
		// peekNextStartedActivity leaves the intent queued, so the polling does not consume it;
		// getNextStartedActivity on the next line takes it.
		Wait.until("HomeActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void formChecksComeInOrder() {
		// Each submit stops at the first failing check, so the toasts arrive in form order: empty
		// name, a mismatched repeat password, a wrong code, and then no security question. Each
		// step fixes only the field that just failed, so the next toast proves the next check.
		RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
		activity.findViewById(R.id.yesterday).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.reg_text_name_content, "someone");
		type(activity, R.id.reg_text_password_content, "123456");
		// A repeat password that differs from the first one triggers the mismatch toast, not the
		// empty-name one.
		type(activity, R.id.reg_text_password_again, "654321");
		activity.findViewById(R.id.yesterday).performClick();
		assertEquals("再次输入密码不能为空，或与登录密码不一致", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.reg_text_password_again, "123456");
		type(activity, R.id.reg_text_name_ver, "wrong");
		activity.findViewById(R.id.yesterday).performClick();
		assertEquals("验证码不能为空或验证码填写错误", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.reg_text_name_ver, Code.getInstance().getCode());
		// The answer is filled but no question was picked, so the question check is the one left
		// to fail.
		type(activity, R.id.reg_text_name_content_answer, "答案");
		activity.findViewById(R.id.yesterday).performClick();
		assertEquals("请选择安全问题", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takenNameIsReported() {
		RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
		// Calls the name check directly; the reply comes back asynchronously, so the test waits
		// for any toast before comparing it with the taken-name message.
		activity.checkUserName("zhangsan");
		Wait.until("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名已存在，重新填写", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutNetworkThePickersChooseNothingAndRegisteringSaysSo() throws Exception {
		final RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
		// While offline the pickers still open their dialogs but their lists stay empty, so ok
		// leaves unit_id at -1 and ask_id at 0, the values asserted below.
		TestApp.offline();
		try {
			activity.findViewById(R.id.reg_company).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
			activity.findViewById(R.id.reg_name_safe).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
			assertEquals(-1, activity.unit_id);
			assertEquals(0, activity.ask_id);
			// Back online, both lists load and get picked so that every form check passes; only
			// the network then differs at submit.
			TestApp.online();
			activity.findViewById(R.id.reg_company).performClick();
			Wait.until("units", () -> !activity.unit_list.isEmpty());
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
			activity.findViewById(R.id.reg_name_safe).performClick();
			Wait.until("questions", () -> !activity.ask_list.isEmpty());
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
			type(activity, R.id.reg_text_name_content, TestApp.newName("ren"));
			type(activity, R.id.reg_text_password_content, "123456");
			type(activity, R.id.reg_text_password_again, "123456");
			type(activity, R.id.reg_text_name_content_answer, "答案");
			type(activity, R.id.reg_text_name_ver, Code.getInstance().getCode());
			activity.findViewById(R.id.reg_image_name_agree).performClick();
			// The network drops just before submit, so the registration request itself fails; the
			// progress dialog mdialog must be closed once the network toast appears.
			TestApp.offline();
			activity.findViewById(R.id.yesterday).performClick();
			Wait.until("a toast", () -> "网络不给力，请检查你的网络配置".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(activity.mdialog.isShowing());
		} finally {
			// Restoring the network in finally keeps a failed assertion from leaving later tests
			// offline.
			TestApp.online();
		}
	}
}
