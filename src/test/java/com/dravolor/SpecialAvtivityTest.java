/*
 * Checks the special-activity list and its web page under Robolectric. The first test opens the
 * list from the home screen, compares its rows with the stored JSON reply for the list URL plus
 * the user id, and follows row 0 to GlobalDetailActivity with a GlobalDetailBean extra. The second
 * test builds SpecialWebViewActivity alone and checks its initial URL, its download listener and
 * its key handling.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.constant.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpecialAvtivityTest {

	@Test
	public void listShowsThePicturesAndARowOpensItsPage() throws Exception {
		SpecialAvtivity a = EAPActivityTest.fromHome(R.id.home_special, SpecialAvtivity.class);
		ListView list = a.findViewById(R.id.group_listView);
		Wait.until("the list", () -> list.getAdapter() != null);
		// The stored reply's data array is the source of the rows, so the row count and row 0's
		// name and url are checked against it rather than against fixed values.
		JSONArray stored = new JSONObject(EAPActivityTest.read(Constants.Special_URl + EAPActivityTest.uid())).getJSONArray("data");
		assertEquals(stored.length(), list.getAdapter().getCount());
		// getView(0, null, list) inflates row 0 anew, and that row is the ImageView itself; the
		// click waits until its picture has loaded.
		ImageView picture = (ImageView) list.getAdapter().getView(0, null, list);
		Wait.until("the picture", () -> picture.getDrawable() != null);
		list.performItemClick(picture, 0, 0);
		Intent open = EAPActivityTest.next(a);
		GlobalDetailBean gdb = (GlobalDetailBean) open.getSerializableExtra("gdb");
		assertEquals(stored.getJSONObject(0).getString("name"), gdb.title);
		GlobalDetailActivity detail = Robolectric.buildActivity(GlobalDetailActivity.class, open).setup().get();
		assertEquals("专项活动", ((TextView) detail.findViewById(R.id.com_title_title)).getText().toString());
		// The detail page loads the row's url with "&uid=" and the current user id appended.
		assertEquals(stored.getJSONObject(0).getString("url") + "&uid=" + EAPActivityTest.uid(), EAPActivityTest.url(detail, R.id.detail_web_webview));
	}

	@Test
	public void pageClosesOnBackAloneAndADownloadNoAppTakesIsDropped() {
		SpecialWebViewActivity page = Robolectric.buildActivity(SpecialWebViewActivity.class).setup().get();
		WebView web = page.findViewById(R.id.special_web_webview);
		assertEquals(Constants.Special_URl, shadowOf(web).getLastLoadedUrl());
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// the PDF download below passes only if the page drops it without starting anything.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(web).getDownloadListener().onDownloadStart("http://server.example/a.pdf", "", "", "application/pdf", 9);
		// A key other than back must leave the page open; only the back key finishes it.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(page.isFinishing());
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}
}
