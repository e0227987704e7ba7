/*
 * Tests the walking dashboard and the rankings screen against the backend. Helpers register and
 * log in a fresh user, write the phone's saved step count for today and upload steps for past
 * days, then open a screen and wait on the looper until its top layout or pager shows. Assertions
 * compare what the screens draw with what the server reports for the same user. Every ring value
 * asserted here equals that day's steps as a percentage of 20000.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.dravolor.bean.WalkBean;
import com.dravolor.service.WalkService3;
import com.dravolor.ui.RoundProgressBarWidthNumber;
import com.dravolor.util.Security;
import com.dravolor.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalkActivityTest {

	/** Stores steps for a past day as the app's upload does (set-up). */
	static void upload(int uid, int daysAgo, long steps) throws Exception {
		// Seconds since the epoch, moved back by whole days; 86400L makes the product a long, so
		// two days ago is now minus 172800.
		long stamp = System.currentTimeMillis() / 1000 - daysAgo * 86400L;
		// The step count is sent encrypted and URL-encoded, in the form this endpoint takes from
		// the app.
		TestApp.post("/api/moudle/sport/post_walk.php?action=add", "date_stamp=" + stamp + "&uid=" + uid + "&walk="
				+ Security.encryptWithURLEncoder("" + steps));
	}

	/**
	 * Reads the user's record as the server now has it, so ranks, points and today's uploaded
	 * steps (walk7) can be compared with the screens.
	 */
	static JSONObject user(int uid) throws Exception {
		return TestApp.post("/api/moudle/user/get_user.php?action=search", "id=" + uid);
	}

	/** A fresh user, logged in, whose phone has counted the given steps today. */
	static int walker(String prefix, long today) throws Exception {
		String name = TestApp.newName(prefix);
		int uid = TestApp.register(name);
		TestApp.login(name, "123456");
		// Written after login, so the dashboard finds this count for today when it opens.
		setLocal(today);
		return uid;
	}

	static void setLocal(long total) {
		WalkBean wb = Util.loadWalkDate(RuntimeEnvironment.getApplication());
		// Stamping today's date makes the saved total count as today's steps.
		wb.date = new SimpleDateFormat("yyyyMMdd").format(new Date());
		wb.total = total;
		Util.saveWalkDate(RuntimeEnvironment.getApplication(), wb);
	}

	static WalkActivity dashboard() {
		WalkActivity a = Robolectric.buildActivity(WalkActivity.class).setup().get();
		// The top layout becomes visible only once the dashboard has loaded, so callers can read
		// its views right after this.
		Wait.until("the dashboard", () -> a.findViewById(R.id.top_layout).getVisibility() == View.VISIBLE);
		return a;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int ring(Activity a, int page) {
		// Advances the main looper's clock six seconds so posts delayed on the ring have run
		// before its progress is read; the page here is a child index, which matches the pager
		// position only while the children keep their order.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		ViewPager pager = a.findViewById(R.id.walk_viewpager);
		return ((RoundProgressBarWidthNumber) pager.getChildAt(page)).getProgress();
	}

	/** The ring of the page at `position`, as the pager's layout params of each page tell. */
	static int ringAt(Activity a, int position) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		ViewPager pager = a.findViewById(R.id.walk_viewpager);
		// ViewPager keeps each page's position in a non-public field of its layout params, read by
		// reflection, so the right page is found even when child order and position differ, as
		// after the pages are rebuilt.
		Field at = ViewPager.LayoutParams.class.getDeclaredField("position");
		at.setAccessible(true);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (at.getInt(pager.getChildAt(i).getLayoutParams()) == position)
				return ((RoundProgressBarWidthNumber) pager.getChildAt(i)).getProgress();
		}
		// Reached when no child currently sits at that position.
		throw new AssertionError("no page " + position);
	}

	@Test
	public void dashboardUploadsTodayAndShowsTheWeekAndYesterday() throws Exception {
		String name = TestApp.newName("wlk");
		int uid = TestApp.register(name);
		// Height 175 and weight 70 give 70 / 1.75² ≈ 22.86, which the dashboard shows as BMI22.
		TestApp.post("/api/moudle/user/post_reg.php?action=edit", "id=" + uid + "&height=175&weight=70");
		upload(uid, 1, 800);
		TestApp.login(name, "123456");
		setLocal(5000);
		WalkActivity a = EAPActivityTest.open(R.id.home_walk, WalkActivity.class);
		Wait.until("the dashboard", () -> a.findViewById(R.id.top_layout).getVisibility() == View.VISIBLE);
		assertEquals(name, text(a.getWindow().getDecorView(), R.id.shn));
		assertEquals("BMI22", text(a.getWindow().getDecorView(), R.id.bmi));
		// The expected text is built from the server's own yesterday rank, so the assertion holds
		// however many other users exist.
		assertEquals("昨日排名   " + user(uid).getInt("yesterday_walk_rank") + "th", text(a.getWindow().getDecorView(), R.id.rank));
		assertEquals("800", text(a.getWindow().getDecorView(), R.id.walk));
		// Opening the dashboard uploaded today's local count of 5000.
		assertEquals("5000", user(uid).getString("walk7"));
		// Page 0 is today, 5000 of 20000 giving 25; page 1 is yesterday, 800 giving 4.
		assertEquals(25, ring(a, 0));
		assertEquals(4, ring(a, 1));
		ShadowLegacyCanvas chart = EAPActivityTest.draw(((ViewGroup) a.findViewById(R.id.chart_layout)).getChildAt(0));
		// The assertion expects a y value, not NaN, for each label on the chart's canvas: the
		// title and today's date as MM/dd.
		for (String label : new String[] { "七天运动曲线", new SimpleDateFormat("MM/dd").format(new Date()) })
			assertFalse(label, Float.isNaN(EAPActivityTest.textY(chart, label)));
	}

	@Test
	public void theLargerOfTheStoredAndCountedStepsWins() throws Exception {
		int uid = walker("wmx", 2000);
		// The server already holds 7000 for today, more than the 2000 counted on the phone.
		upload(uid, 0, 7000);
		WalkActivity a = dashboard();
		// 7000 of 20000 is 35, so the ring took the larger value, and the local store and the
		// server both end at 7000.
		assertEquals(35, ring(a, 0));
		assertEquals(7000, Util.loadWalkDate(a).total);
		assertEquals("7000", user(uid).getString("walk7"));
	}

	@Test
	public void comingBackOnALaterDayKeepsEachRingOnItsDayAndOneChart() throws Exception {
		int uid = walker("wbk", 0);
		// Two and three days back; the later assertions find them at pager positions 2 and 3.
		upload(uid, 2, 4000);
		upload(uid, 3, 8000);
		ActivityController<WalkActivity> screen = Robolectric.buildActivity(WalkActivity.class).setup();
		WalkActivity a = screen.get();
		Wait.until("the dashboard", () -> a.findViewById(R.id.top_layout).getVisibility() == View.VISIBLE);
		ViewPager pager = a.findViewById(R.id.walk_viewpager);
		// Three clicks on the right arrow move the pager from page 0 to page 3.
		for (int i = 0; i < 3; i++)
			a.findViewById(R.id.tomorrow).performClick();
		// Kept so the wait below can tell when resuming has installed a new adapter.
		Object pages = pager.getAdapter();
		screen.pause().resume();
		Wait.until("the pages again", () -> pager.getAdapter() != pages);
		// After the rebuild the pager stays on page 3, and each ring sits at its own day's
		// position: 4000 gives 20 at position 2 and 8000 gives 40 at position 3.
		assertEquals(3, pager.getCurrentItem());
		assertEquals(20, ringAt(a, 2));
		assertEquals(40, ringAt(a, 3));
		// Sends message 1 to the dashboard's static handler once more; the child count then shows
		// the chart layout still holds a single chart.
		WalkActivity.handlerUI.sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.chart_layout)).getChildCount());
	}

	@Test
	public void aFailedUserInfoOnTheFirstOpenSaysSo() throws Exception {
		walker("wnu", 0);
		// Clearing the static user record makes this open fetch the user again, as on a first
		// open.
		WalkActivity.userinfor = null;
		// Routes only requests for get_user.php through a proxy at local port 9 and lets every
		// other request go direct, so the user fetch is the one expected to fail.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(uri.getPath().endsWith("get_user.php")
						? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 9)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			WalkActivity a = Robolectric.buildActivity(WalkActivity.class).setup().get();
			Wait.until("the error", () -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
			// After the error the loading layout is gone and the pager still has its seven day
			// pages.
			assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
			assertEquals(7, ((ViewPager) a.findViewById(R.id.walk_viewpager)).getAdapter().getCount());
		} finally {
			TestApp.online();
		}
	}

	/**
	 * Counts live Volley network dispatcher threads across the whole JVM, not just those of one
	 * screen.
	 */
	static int dispatchers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			n += t instanceof NetworkDispatcher && t.isAlive() ? 1 : 0;
		return n;
	}

	@Test
	public void leavingTheRankingsEndsTheirRequestThreads() throws Exception {
		walker("wth", 0);
		// Taken after login, so threads still alive from earlier work are part of the baseline.
		int before = dispatchers();
		ActivityController<WalkRandingAvtivity> screen = Robolectric.buildActivity(WalkRandingAvtivity.class).setup();
		WalkRandingAvtivity r = screen.get();
		Wait.until("the tabs", () -> r.findViewById(R.id.randing_pager).getVisibility() == View.VISIBLE);
		// The third tab is shown as well before the screen is torn down.
		r.findViewById(R.id.com_bottom_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.pause().stop().destroy();
		// Passes once the destroyed screen's dispatchers have ended and the count is back at the
		// baseline or lower.
		Wait.until("the threads' end", () -> dispatchers() <= before);
	}

	@Test
	public void anUnknownAccountGetsTheParseError() {
		// The test expects both screens to answer this saved id with the parse-error toast.
		Util.saveUid(RuntimeEnvironment.getApplication(), "999999999");
		dashboardOrToast(WalkActivity.class);
		WalkRandingAvtivity r = dashboardOrToast(WalkRandingAvtivity.class);
		// On this error the rankings pager stays hidden.
		assertEquals(View.GONE, r.findViewById(R.id.randing_pager).getVisibility());
	}

	static <T extends Activity> T dashboardOrToast(Class<T> screen) {
		// Cleared so the wait sees this screen's toast and not the one left by the screen opened
		// before.
		ShadowToast.reset();
		T a = Robolectric.buildActivity(screen).setup().get();
		Wait.until("the toast", () -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	@Test
	public void yesterdaysPointsAreClaimedOnce() throws Exception {
		int uid = walker("wpt", 0);
		// 8500 steps yesterday are expected to be worth 8 points, claimed when the dashboard
		// opens.
		upload(uid, 1, 8500);
		dashboard();
		Wait.until("the claim", () -> "昨日健步领取积分:8".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("8", user(uid).getString("point"));
		ShadowToast.reset();
		// A second open, followed by a further second of looper time, must neither toast nor add
		// points, so the claim is made only once.
		dashboard();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("8", user(uid).getString("point"));
	}

	@Test
	public void arrowsBrowseTheSevenDays() throws Exception {
		walker("wbr", 0);
		WalkActivity a = dashboard();
		ViewPager pager = a.findViewById(R.id.walk_viewpager);
		ImageView left = a.findViewById(R.id.yesterday), right = a.findViewById(R.id.tomorrow);
		// A left click at page 0 keeps the pager at 0.
		left.performClick();
		assertEquals(0, pager.getCurrentItem());
		// Seven right clicks move the pager through 1 to 6 and the seventh stays at 6, the last of
		// seven pages; the right arrow then shows its off image and the left its on image.
		for (int i = 1; i <= 7; i++) {
			right.performClick();
			assertEquals(Math.min(i, 6), pager.getCurrentItem());
		}
		assertEquals(R.drawable.walk_right_off, shadowOf(right.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.walk_left_on, shadowOf(left.getDrawable()).getCreatedFromResId());
		left.performClick();
		// One left click from the end goes to 5 and turns the right arrow back on.
		assertEquals(5, pager.getCurrentItem());
		assertEquals(R.drawable.walk_right_on, shadowOf(right.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void leavingTheDashboardUploadsOnceMore() throws Exception {
		int uid = walker("wup", 3000);
		WalkActivity a = dashboard();
		setLocal(3500);
		// Drains the service started while the dashboard opened, so the next one read is the one
		// onPause starts.
		shadowOf(a).getNextStartedService();
		a.onPause();
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(WalkService3.class.getName(), service.getComponent().getClassName());
		// Robolectric records started services without running them, so the test builds
		// WalkService3 from that intent and starts it itself.
		Robolectric.buildService(WalkService3.class, service).create().startCommand(0, 1);
		// 3500 was saved after the dashboard opened, so only the upload made on pausing can bring
		// it to the server.
		Wait.until("the upload", () -> "3500".equals(user(uid).getString("walk7")));
	}

	@Test
	public void rankingsShowTheUserAndTheOthers() throws Exception {
		// Seconds past a fixed count grow from run to run, so each run's user walks more than any
		// user made by an earlier run.
		long steps = System.currentTimeMillis() / 1000 - 1700000000L;
		int uid = walker("wrk", steps);
		WalkActivity a = dashboard();
		a.findViewById(R.id.ranking).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The ranking button's recorded intent is replayed to build the rankings screen.
		WalkRandingAvtivity r = Robolectric.buildActivity(WalkRandingAvtivity.class, next).setup().get();
		ViewPager pager = r.findViewById(R.id.randing_pager);
		Wait.until("the tabs", () -> pager.getVisibility() == View.VISIBLE);
		JSONObject me = user(uid);
		// Per tab: the user's rank overall, the rank within the unit, and the unit's rank among
		// units; the third tab shows the unit's name and its average.
		String[] ranks = { me.getString("today_walk_rank"), me.getString("today_walk_rank_unit"), me.getString("my_unit_rank") };
		String[] names = { me.getString("realname"), me.getString("realname"), me.getString("unit_name") };
		String[] totals = { "" + steps, "" + steps, me.getString("my_unit_walk_all_avg") };
		FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
		int[] bottoms = { R.id.com_bottom_1, R.id.com_bottom_2, R.id.com_bottom_3 };
		for (int i = 0; i < 3; i++) {
			r.findViewById(bottoms[i]).performClick();
			View tab = tabs.getItem(i).getView();
			ListView list = tab.findViewById(R.id.randing_listView);
			Wait.until("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
			assertEquals(ranks[i], text(tab, R.id.walk_text_randing));
			assertEquals(i == 2 ? "日人均步数" + totals[i] : totals[i], text(tab, R.id.walk_text_total));
			// Ranks are 1-based, so the user's row is at rank minus one, drawn fresh by the
			// adapter.
			View row = list.getAdapter().getView(Integer.parseInt(ranks[i]) - 1, null, list);
			assertEquals(names[i], text(row, R.id.walk_text_name));
			assertEquals(totals[i], text(row, R.id.walk_text_total));
		}
	}
}
