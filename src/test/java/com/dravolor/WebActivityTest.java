/*
 * Opens the web page screen with chosen extras and checks its title, what its web view loads and
 * its back button. With only content, newlines become <br> and the text is loaded as data with
 * JavaScript off; when a url is given as well, the url is loaded instead.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	private static WebActivity open(Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheTitleAndThePageOrTheText() {
		// The title extra is keyed titile, the key under which the screen reads it.
		WebActivity a = open(new Intent().putExtra("titile", "协会章程").putExtra("content", "第一条\n第二条"));
		assertEquals("协会章程", ((TextView) a.findViewById(R.id.com_title_title)).getText().toString());
		ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.web));
		assertEquals("第一条<br>第二条", web.getLastLoadData().data);
		assertEquals(false, ((WebView) a.findViewById(R.id.web)).getSettings().getJavaScriptEnabled());
		// Content is given here too, yet the url is what the web view loads.
		a = open(new Intent().putExtra("content", "x").putExtra("url", "http://server.example/api/moudle/slice/article.php?id=2"));
		assertEquals("http://server.example/api/moudle/slice/article.php?id=2",
				shadowOf((WebView) a.findViewById(R.id.web)).getLastLoadedUrl());
		a.findViewById(R.id.com_title_back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutExtrasItSaysSoAndCloses() {
		// With no extras at all the screen shows its parameter error toast and finishes itself.
		WebActivity a = open(null);
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
