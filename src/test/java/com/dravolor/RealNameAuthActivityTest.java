/*
 * Tests real-name verification: the groups screen's gate before and after a request, the tip
 * screen and the form with its agreement link, field validation and submission, and the server's
 * refusal for an unknown user id. gateMessage opens the gate on the groups screen and returns its
 * message. The first test calls it once before and once after submitting.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.dravolor.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RealNameAuthActivityTest {

	/**
	 * Sets a field's text and returns the field, so its error can be checked later.
	 */
	private static EditText field(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		e.setText(text);
		return e;
	}

	private static String gateMessage(Activity groups) {
		groups.findViewById(R.id.com_title_2).performClick();
		// The gate counts as shown only once the latest dialog differs from the one there before
		// the click.
		Dialog before = ShadowDialog.getLatestDialog();
		Wait.until("the gate", () -> ShadowDialog.getLatestDialog() != before);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg)).getText().toString();
	}

	@Test
	public void submitsFromTheTipScreenAndTheGroupsGateWaits() throws Exception {
		String name = TestApp.newName("rna");
		int uid = TestApp.register(name);
		TestApp.login(name, "123456");
		Activity groups = Robolectric.buildActivity(GroupsAvtivity.class).setup().get();
		// Pops every activity the groups screen started while being set up, so the next check sees
		// only the gate's start.
		while (shadowOf(groups).getNextStartedActivity() != null) {
		}
		assertEquals("您还未经过实名认证，如欲创建协会，请先进行实名认证。", gateMessage(groups));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
		assertEquals(RealNameAuthActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());

		Activity tip = Robolectric.buildActivity(RealNameAuthTipActivity.class).setup().get();
		tip.findViewById(R.id.btn_tip_real_name).performClick();
		// The tip screen closes itself as it starts the form.
		assertTrue(tip.isFinishing());
		Activity a = Robolectric.buildActivity(RealNameAuthActivity.class, shadowOf(tip).getNextStartedActivity()).setup().get();
		// Submitting stays disabled until the agreement box is checked.
		assertFalse(a.findViewById(R.id.btn_save_real_name).isEnabled());
		TextView link = (TextView) a.findViewById(R.id.tv_real_name_agree_link);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("航天职工之家实名认证协议", web.getStringExtra(WebActivity.TITLE_FIELD));
		assertEquals("http://server.example/api/moudle/slice/article.php?id=2", web.getStringExtra(WebActivity.URL_FIELD));

		((android.widget.CheckBox) a.findViewById(R.id.cb_real_name_aggree)).setChecked(true);
		a.findViewById(R.id.btn_save_real_name).performClick();
		// With every field empty, the name field gets the required-field error.
		assertEquals("必填", ((EditText) a.findViewById(R.id.txt_real_name)).getError().toString());
		// A 16-digit card and this 11-digit mobile are rejected by format even with name and
		// company filled.
		EditText card = field(a, R.id.txt_card, "1234567890123456");
		EditText mobile = field(a, R.id.txt_mobile, "12345678901");
		field(a, R.id.txt_real_name, "王五");
		field(a, R.id.txt_company, "第一研究院");
		a.findViewById(R.id.btn_save_real_name).performClick();
		assertEquals("格式不正确", card.getError().toString());
		assertEquals("格式不正确", mobile.getError().toString());
		// Capturing the latest dialog before the valid submit lets the wait recognize the reply
		// dialog as new.
		Dialog before = ShadowDialog.getLatestDialog();
		card.setText("11010119900101123X");
		mobile.setText("18212345678");
		a.findViewById(R.id.btn_save_real_name).performClick();
		Wait.until("the reply", () -> ShadowDialog.getLatestDialog() != before);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("已提交成功", ((TextView) done.findViewById(R.id.alert_msg)).getText().toString());
		done.findViewById(R.id.alert_positive).performClick();
		assertTrue(a.isFinishing());
		JSONObject user = TestApp.post("/api/moudle/user/get_user.php?action=search", "id=" + uid);
		// The server now records the request as posted for this uid.
		assertEquals(1, user.getInt("is_ca_post"));

		assertEquals("正在审核您的实名认证信息，请耐心等待.", gateMessage(groups));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
		// While review is pending, confirming the gate starts nothing.
		assertNull(shadowOf(groups).getNextStartedActivity());
	}

	@Test
	public void aRefusedRequestShowsTheReason() {
		// Saving uid "0" makes the request for a user the server does not know, so it answers with
		// a user-not-found toast.
		Util.saveUid(RuntimeEnvironment.getApplication(), "0");
		Activity a = Robolectric.buildActivity(RealNameAuthActivity.class).setup().get();
		((android.widget.CheckBox) a.findViewById(R.id.cb_real_name_aggree)).setChecked(true);
		field(a, R.id.txt_real_name, "王五");
		field(a, R.id.txt_card, "110101199001011234");
		field(a, R.id.txt_mobile, "13912345678");
		field(a, R.id.txt_company, "第一研究院");
		a.findViewById(R.id.btn_save_real_name).performClick();
		Wait.until("a toast", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A refused request leaves the form open.
		assertFalse(a.isFinishing());
	}
}
