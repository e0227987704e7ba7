/*
 * Robolectric tests of password recovery for a newly registered user. The answer helper fills in
 * the name and security answer, confirms the question dialog and submits; each test then checks
 * the outcome through toasts and started activities.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dravolor.mine.UpdatePsdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPsdActivityTest {

	private static ForgetPsdActivity answer(ForgetPsdActivity activity, String username, String answer) {
		((TextView) activity.findViewById(R.id.reg_text_name_content)).setText(username);
		((TextView) activity.findViewById(R.id.reg_text_name_content_answer)).setText(answer);
		activity.findViewById(R.id.reg_name_safe).performClick();
		// The dialog is read only after ask_list has been filled.
		Wait.until("questions", () -> !activity.ask_list.isEmpty());
		// Confirms the dialog of security questions with whatever it has selected.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		activity.findViewById(R.id.yesterday).performClick();
		return activity;
	}

	@Test
	public void resetsThePasswordAndLogsInWithIt() throws Exception {
		String name = TestApp.newName("fgt");
		TestApp.register(name);
		ActivityController<ForgetPsdActivity> forget = Robolectric.buildActivity(ForgetPsdActivity.class).setup();
		answer(forget.get(), name, "答案");
		// The reset screen is peeked, not popped, so getNextStartedActivity below still returns
		// it.
		Wait.until("the reset screen", () -> shadowOf(forget.get()).peekNextStartedActivity() != null);
		Intent reset = shadowOf(forget.get()).getNextStartedActivity();
		assertEquals(UpdatePsdActivity.class.getName(), reset.getComponent().getClassName());

		UpdatePsdActivity update = Robolectric.buildActivity(UpdatePsdActivity.class, reset).setup().get();
		((TextView) update.findViewById(R.id.reg_text_password_content)).setText("654321");
		((TextView) update.findViewById(R.id.again_text_password_content)).setText("654321");
		update.findViewById(R.id.yesterday).performClick();
		Wait.until("the login screen", () -> shadowOf(update).peekNextStartedActivity() != null);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
		// Coming back to the forget screen after the reset must find it finishing.
		forget.pause().resume();
		assertTrue(forget.get().isFinishing());
		// Logging in with the new password shows the reset took effect.
		TestApp.login(name, "654321");
	}

	@Test
	public void wrongAnswerAndMissingQuestionAreRefused() throws Exception {
		String name = TestApp.newName("fgw");
		TestApp.register(name);
		ForgetPsdActivity activity = Robolectric.buildActivity(ForgetPsdActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.reg_text_name_content)).setText(name);
		((TextView) activity.findViewById(R.id.reg_text_name_content_answer)).setText("答案");
		// Submitting before any question is chosen must be refused with a toast.
		activity.findViewById(R.id.yesterday).performClick();
		assertEquals("先选择安全问题", ShadowToast.getTextOfLatestToast());
		// With a question chosen, a wrong answer must still be refused.
		answer(activity, name, "不对");
		Wait.until("a toast", () -> "安全问题答案错误".equals(ShadowToast.getTextOfLatestToast()));
	}
}
