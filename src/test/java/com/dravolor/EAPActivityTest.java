/*
 * Robolectric tests of the EAP screen and the pages it opens, run against the app's server. Each
 * test reaches EAPActivity through fromHome, which signs in a newly registered user and clicks the
 * home entry. Each click is checked through the intent it starts, which next pops one at a time,
 * and the target activity is then built from that intent. Evidence comes from toasts, web view
 * URLs, the chart as drawn on a canvas, and pages fetched over HTTP with read, with Wait.until
 * polling for results that arrive later.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.QuestionnaireBean;
import com.dravolor.bean.UserInfoBean;
import com.dravolor.constant.Constants;
import com.dravolor.ui.EAPChart;
import com.dravolor.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class EAPActivityTest {

	/** A fresh user logged in; returns the screen that HomeActivity's entry opens. */
	static <T extends Activity> T fromHome(int entry, Class<T> screen) throws Exception {
		// A new name on each call, so tests do not share a user.
		String name = TestApp.newName("eap");
		TestApp.register(name);
		TestApp.login(name, "123456");
		return open(entry, screen);
	}

	/** The screen that HomeActivity's entry opens, for the user logged in. */
	static <T extends Activity> T open(int entry, Class<T> screen) {
		// Cleared so the wait below sees values this HomeActivity loads, not ones left by an
		// earlier test.
		HomeActivity.qb = null;
		HomeActivity.userinfor = null;
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Wait.until("the user", () -> HomeActivity.userinfor != null && HomeActivity.qb != null);
		// Pops every intent home started while loading, so the next one read is the entry's.
		while (next(home) != null)
			;
		home.findViewById(entry).performClick();
		return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	static String uid() {
		return Util.getUid(RuntimeEnvironment.getApplication());
	}

	/**
	 * Pops the intent, so a second call returns the next one, or null once none are left.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String url(Activity a, int webView) {
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	static void tap(GridView grid, int position) {
		// Builds the row view from the adapter and fires the grid's item click with that position
		// as both position and id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** The chart as drawn: the day labels it writes, and where its mood dots sit. */
	static ShadowLegacyCanvas draw(View chart) {
		// A fixed 480 by 300 px, so positions compare between draws; the shadow canvas records the
		// text and circles drawn.
		chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 480, 300);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		return (ShadowLegacyCanvas) shadowOf(canvas);
	}

	/** Where the chart wrote text, or NaN. */
	static float textY(ShadowLegacyCanvas c, String text) {
		for (int i = 0; i < c.getTextHistoryCount(); i++) {
			// The first match wins; NaN tells callers the label is not drawn yet, which the Wait
			// below uses as its signal.
			if (c.getDrawnTextEvent(i).text.equals(text))
				return c.getDrawnTextEvent(i).y;
		}
		return Float.NaN;
	}

	@Test
	public void todaysMoodIsRecordedOnceAndShowsInTheChart() throws Exception {
		EAPActivity a = fromHome(R.id.home_eap, EAPActivity.class);
		GridView moods = a.findViewById(R.id.eap_today);
		tap(moods, 2);
		Wait.until("the record", () -> "心情记录成功,领取积分5分".equals(ShadowToast.getTextOfLatestToast()));
		String today = new SimpleDateFormat("MM月dd").format(new Date());
		EAPChart chart = a.findViewById(R.id.eap_chart);
		// Polls until today's label appears in the drawn chart.
		Wait.until("the chart", () -> !Float.isNaN(textY(draw(chart), today)));
		ShadowLegacyCanvas drawn = draw(chart);
		float density = a.getResources().getDisplayMetrics().density;
		// The dot for the mood tapped at position 2 must sit 4 dp above the 平静 label, within half
		// a pixel.
		assertEquals(textY(drawn, "平静") - 4 * density, drawn.getDrawnCircle(0).centerY, 0.5);
		tap(moods, 0);
		Wait.until("the refusal", () -> "今天已经记录过心情了".equals(ShadowToast.getTextOfLatestToast()));
		// Compared with the label from the first drawing: after the refused second tap, the dot
		// must not move to the mood at position 0.
		assertEquals(textY(drawn, "平静") - 4 * density, draw(chart).getDrawnCircle(0).centerY, 0.5);
	}

	@Test
	public void eachServiceOpensItsPage() throws Exception {
		EAPActivity a = fromHome(R.id.home_eap, EAPActivity.class);
		a.findViewById(R.id.eap_map).performClick();
		GlobalDetailActivity map = Robolectric.buildActivity(GlobalDetailActivity.class, next(a)).setup().get();
		assertEquals("心情地图", ((TextView) map.findViewById(R.id.com_title_title)).getText().toString());
		assertEquals(Constants.EAP_Map_URL + Util.getUnitId(a), url(map, R.id.detail_web_webview));
		a.findViewById(R.id.eap_line).performClick();
		assertEquals("幸福路线图", ((GlobalDetailBean) next(a).getSerializableExtra("gdb")).title);
		GridView services = a.findViewById(R.id.eap_heart);
		// Indexed by grid position. A URL means that entry opens GlobalDetailActivity with that
		// link; null means it toasts its own name and opens EAPDetailActivity. Index 5 is tested
		// before pages is read, so five entries suffice.
		String[] pages = { Constants.EAP_Psy + uid(), null, null, Constants.EAP_help, null };
		for (int i = 0; i < 6; i++) {
			tap(services, i);
			Intent next = next(a);
			if (i == 5) {
				assertEquals(PlayWebViewActivity.class.getName(), next.getComponent().getClassName());
			} else if (pages[i] != null) {
				assertEquals(pages[i], ((GlobalDetailBean) next.getSerializableExtra("gdb")).link_url);
			} else {
				assertEquals(((TextView) services.getAdapter().getView(i, null, services).findViewById(R.id.menu_name))
						.getText().toString(), ShadowToast.getTextOfLatestToast());
				Activity detail = Robolectric.buildActivity(EAPDetailActivity.class, next).setup().get();
				assertEquals("EAP", ((TextView) detail.findViewById(R.id.com_title_title)).getText().toString());
				detail.findViewById(R.id.com_title_back).performClick();
				assertTrue(detail.isFinishing());
			}
		}
	}

	@Test
	public void playPageStaysOnItsHostAndItsBackButtonCloses() throws Exception {
		EAPActivity a = fromHome(R.id.home_eap, EAPActivity.class);
		tap((GridView) a.findViewById(R.id.eap_heart), 5);
		PlayWebViewActivity play = Robolectric.buildActivity(PlayWebViewActivity.class, next(a)).setup().get();
		WebView web = play.findViewById(R.id.play_web_webview);
		assertEquals(Constants.Play_URL + uid(), shadowOf(web).getLastLoadedUrl());
		assertTrue(read(shadowOf(web).getLastLoadedUrl()).contains("id=\"byt\""));
		// The same URL on another host, which must be handed to a new activity with that URL as
		// its data.
		String other = Constants.Play_URL.replace(Constants.SERVER_NAME, "elsewhere.example");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
		assertEquals(other, next(play).getDataString());
		// A URL on the play host stays in the web view and starts nothing.
		String same = Constants.Play_URL + uid() + "&page=2";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, same);
		assertEquals(same, shadowOf(web).getLastLoadedUrl());
		assertNull(next(play));
		shadowOf(web).getWebViewClient().onPageFinished(web, same);
		// After the page finishes, the web view loads a script addressing the page's byt element.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("getElementById('byt')"));
		// From here, starting an intent that no activity can handle fails instead of being
		// recorded; the download start must leave no started intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(web).getDownloadListener().onDownloadStart(Constants.Play_URL + "game.apk", "", "", "application/octet-stream", 9);
		assertNull(next(play));
		((PlayWebViewActivity.DemoJavaScriptInterface) shadowOf(web).getJavascriptInterface("demo")).OnBack(0);
		assertEquals("玩儿累了吧，歇一会儿吧~", ShadowToast.getTextOfLatestToast());
		assertTrue(play.isFinishing());
	}

	/** The page at url as a WebView gets it; with a form, as the page's form posts it. */
	static String read(String url, String... form) throws Exception {
		// A form makes the request a POST with the form as its UTF-8 body; without one it is a
		// GET.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form.length > 0) {
			c.setDoOutput(true);
			c.getOutputStream().write(form[0].getBytes("UTF-8"));
		}
		// The \A delimiter matches only at the start of input, so next() returns the whole body.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void questionnaireEntryShowsWhileOneIsOpen() throws Exception {
		EAPActivity a = fromHome(R.id.home_eap, EAPActivity.class);
		a.findViewById(R.id.com_title_right).performClick();
		AskActivity ask = Robolectric.buildActivity(AskActivity.class, next(a)).setup().get();
		assertEquals("问卷调查", ((TextView) ask.findViewById(R.id.com_title_title)).getText().toString());
		assertEquals(Constants.Ask_Url + uid(), url(ask, R.id.web));
		// the user answers the page's first questionnaire: its form posts every field's first value
		Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"><h3>职工满意度问卷(.*?)</form>")
				.matcher(read(url(ask, R.id.web)));
		// group(1) is the form's action; group(2) holds its contents up to the closing tag.
		assertTrue(form.find());
		Matcher field = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form.group(2));
		String answers = "";
		while (field.find()) {
			// A repeated name is skipped, so each field sends only the first value listed for it.
			if (!answers.contains("&" + field.group(1) + "="))
				answers += "&" + field.group(1) + "=" + URLEncoder.encode(field.group(2), "UTF-8");
		}
		assertTrue(read(form.group(1), answers).contains("提交成功"));
		// A fresh home load must report no open questionnaire, after which the title button starts
		// nothing.
		HomeActivity.qb = null;
		Robolectric.buildActivity(HomeActivity.class).setup();
		Wait.until("the counts", () -> HomeActivity.qb != null);
		assertEquals(0, HomeActivity.qb.wenjuan);
		EAPActivity again = Robolectric.buildActivity(EAPActivity.class).setup().get();
		again.findViewById(R.id.com_title_right).performClick();
		assertNull(next(again));
	}

	@Test
	public void dataBoxAskOpensTheConsultationPage() {
		// Sets the uid and HomeActivity's statics directly, so this test needs no login.
		Util.saveUid(RuntimeEnvironment.getApplication(), "3");
		HomeActivity.qb = new QuestionnaireBean();
		HomeActivity.qb.shujuxiang = 1;
		HomeActivity.userinfor = new UserInfoBean();
		HomeActivity.userinfor.shujuxiang = "1";
		GlobalDetailBean gdb = new GlobalDetailBean();
		gdb.from = "数据箱";
		gdb.title = "数据箱";
		gdb.link_url = Constants.DataBox_URL;
		Activity box = Robolectric.buildActivity(GlobalDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GlobalDetailActivity.class).putExtra("gdb", gdb)).setup().get();
		box.findViewById(R.id.com_title_right).performClick();
		Activity ask = Robolectric.buildActivity(BoxAskActivity.class, next(box)).setup().get();
		assertEquals("数据箱", ((TextView) ask.findViewById(R.id.com_title_title)).getText().toString());
		// The consultation page URL ends with the saved uid.
		assertEquals(Constants.DataBoxAsk_URL + "3", url(ask, R.id.web));
	}
}
