/*
 * Exercises the points history, its calendar day filter, the rules dialog and the ranking screen
 * against the test server. Each test builds balances with direct sign-in and give_point requests,
 * logs in, and reads rows back as text through rows and text. tapDay lays out the dialog's
 * calendar with ContactsTest.layOut and sends a single ACTION_UP at a cell's pixel position, which
 * is how a day is picked.
 */
package com.dravolor.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.MyActivity;
import com.dravolor.R;
import com.dravolor.TestApp;
import com.dravolor.Wait;
import com.dravolor.constant.Constants;
import com.dravolor.util.CalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Each row as shown: "action points [names]". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String names = text(row, R.id.action_name);
			// Each row gives the action name and signed points, and when the row names someone,
			// the other party with their remark in brackets, e.g. 积分红包 -1 name(pal).
			rows.add(text(row, R.id.point_name) + " " + text(row, R.id.point_num) + (names.isEmpty() ? "" : " " + names));
		}
		return rows;
	}

	/** Taps the calendar dialog's cell at (x, y) of its 480 px square. */
	static void tapDay(Dialog d, int x, int y) {
		CalendarView calendar = (CalendarView) d.findViewById(R.id.calendar);
		ContactsTest.layOut(calendar);
		long now = SystemClock.uptimeMillis();
		// The lone UP event, with equal down and event times, serves as the tap on the calendar.
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void give(int from, int to, int n) throws Exception {
		// The note is "note" plus the amount, e.g. note1 for 1 point, which the packet dialog
		// shows.
		TestApp.post("/api/moudle/user/post_point.php?action=give_point", "uid=" + from + "&t_uid=" + to + "&point=" + n + "&beizhu=note" + n);
	}

	@Test
	public void listsTheHistoryWithRedPacketsAndFiltersByDay() throws Exception {
		String me = TestApp.newName("pme"), other = TestApp.newName("pot");
		int uid = TestApp.register(me), otherId = TestApp.register(other);
		// Both users sign in so each has points to give; this user's balance then works out to 5 +
		// 2 - 1 = 6.
		for (int u : new int[] { uid, otherId }) {
			TestApp.post("/api/moudle/user/post_point.php?action=signin", "uid=" + u);
		}
		TestApp.post("/api/moudle/work/contact/get_contacts.php?action=add", "uid=" + uid + "&contact_id=" + otherId);
		// The remark pal on the contact is the name the history and dialogs use for the other
		// party.
		TestApp.post("/api/moudle/work/contact/get_contacts.php?action=mdy", "uid=" + uid + "&contact_id=" + otherId + "&remark=pal");
		give(otherId, uid, 2);
		give(uid, otherId, 1);
		TestApp.login(me, "123456");
		MyPointActivity a = Robolectric.buildActivity(MyPointActivity.class).setup().get();
		assertEquals("总积分：6", text(a.getWindow().getDecorView(), R.id.name));
		ListView list = (ListView) a.findViewById(R.id.my_point_listView);
		// Three rows, newest first: the sent -1, the received +2, then the sign-in +5.
		Wait.until("the history", () -> list.getCount() == 3);
		assertEquals("[积分红包 -1 " + other + "(pal), 积分红包 +2 " + other + "(pal), 签到 +5]", rows(list).toString());

		// Row 0 opens the sent-packet dialog, naming the remark. Row 1 opens the received one,
		// naming the sender. Row 2, a sign-in, opens nothing, so the latest dialog stays the same
		// object.
		list.performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		View v = d.getWindow().getDecorView();
		assertEquals("给pal 1 note1", text(v, R.id.toPacket) + " " + text(v, R.id.point) + " " + text(v, R.id.beizhu));
		list.performItemClick(null, 1, 1);
		d = ShadowDialog.getLatestDialog();
		v = d.getWindow().getDecorView();
		assertEquals(other + "的积分红包 2", text(v, R.id.myPacket) + " " + text(v, R.id.point));
		list.performItemClick(null, 2, 2);
		assertSame(d, ShadowDialog.getLatestDialog());

		a.findViewById(R.id.com_title_calendar).performClick();
		d = ShadowDialog.getLatestDialog();
		// The calendar opens on 2015-01; the right and left buttons step one month, and the loop
		// walks right until the current month shows.
		assertEquals("2015年01月", text(d.getWindow().getDecorView(), R.id.calendarCenter));
		d.findViewById(R.id.calendarRight).performClick();
		assertEquals("2015年02月", text(d.getWindow().getDecorView(), R.id.calendarCenter));
		d.findViewById(R.id.calendarLeft).performClick();
		Calendar day = Calendar.getInstance();
		String month = new SimpleDateFormat("yyyy年MM月").format(day.getTime());
		while (!month.equals(text(d.getWindow().getDecorView(), R.id.calendarCenter))) {
			d.findViewById(R.id.calendarRight).performClick();
		}
		int today = day.get(Calendar.DAY_OF_MONTH);
		day.set(Calendar.DAY_OF_MONTH, 1);
		// Today's cell in a 7-column grid, where the 1st's column is its DAY_OF_WEEK (Sunday = 1)
		// minus 1. E.g. with the 1st on a Wednesday (4) and today the 10th: cell 12, column 5, row
		// 1; x = 5*480/7+30 = 372, y = 2*480/7+30 = 167. The +1 row skips the top band and +30
		// aims inside the cell.
		int cell = today + day.get(Calendar.DAY_OF_WEEK) - 2;
		tapDay(d, cell % 7 * 480 / 7 + 30, (cell / 7 + 1) * 480 / 7 + 30);
		// A day of 2015 picked before today's reply is in: only that day's (empty) reply fills the list.
		a.findViewById(R.id.com_title_calendar).performClick();
		d = ShadowDialog.getLatestDialog();
		tapDay(d, 300, 120);
		assertTrue(!d.isShowing());
		// 2 s lets both the today reply and the 2015 reply arrive before the count is checked.
		long end = System.currentTimeMillis() + 2000;
		Wait.until("the day's reply", () -> System.currentTimeMillis() > end);
		assertEquals(0, list.getCount());

		// The rules button opens a dialog whose WebView loads the rules article.
		a.findViewById(R.id.point_rule).performClick();
		d = ShadowDialog.getLatestDialog();
		assertEquals("积分规则", text(d.getWindow().getDecorView(), R.id.com_title_title));
		assertEquals("http://server.example/api/moudle/slice/article.php?id=3",
				shadowOf((WebView) d.findViewById(R.id.web)).getLastLoadedUrl());
		a.findViewById(R.id.point_ranking).performClick();
		assertEquals(PointRandingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkTheHistorySaysSo() throws Exception {
		// An existing account is enough here, since the screen only has to attempt its load while
		// offline.
		TestApp.login("zhangsan", "123456");
		TestApp.offline();
		try {
			Robolectric.buildActivity(MyPointActivity.class).setup();
			Wait.until("a toast", () -> "网络不给力，请检查你的网络配置".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TestApp.online();
		}
	}

	@Test
	public void ranksUsersByPointsNamingCertifiedOnesByRealName() throws Exception {
		String me = TestApp.newName("prk");
		int uid = TestApp.register(me);
		TestApp.login(me, "123456");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		((ListView) my.findViewById(R.id.myself_listView)).performItemClick(null, 2, 2);
		Wait.until("the fresh user", () -> Constants.loginUser.point_rank > 0);
		// RandingList is static and so outlives one activity; emptying it means the rows checked
		// below come only from this activity's load.
		PointRandingActivity.RandingList.clear();
		PointRandingActivity a = Robolectric.buildActivity(PointRandingActivity.class).setup().get();
		View header = a.getWindow().getDecorView();
		assertEquals(TestApp.post("/api/moudle/user/get_user.php?action=search", "id=" + uid).getString("point_rank"), text(header, R.id.walk_text_randing));
		assertEquals(me + " 第一研究院", text(header, R.id.walk_text_name) + " " + text(header, R.id.walk_text_department));
		ListView list = (ListView) a.findViewById(R.id.randing_listView);
		Wait.until("the ranking", () -> list.getAdapter() != null && list.getCount() > 3);
		List<String> names = new ArrayList<String>();
		int last = Integer.MAX_VALUE;
		// Points must never rise down the list. The first three rows show no rank text; later rows
		// show their 1-based position.
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(text(row, R.id.walk_text_name));
			int point = Integer.parseInt(text(row, R.id.walk_text_total));
			assertTrue(point <= last);
			last = point;
			assertEquals(i < 3 ? "" : String.valueOf(i + 1), text(row, R.id.walk_text_randing));
		}
		// admin and 张三 must appear and zhangsan must not, so the certified account is listed by
		// its real name.
		assertTrue(names.toString(), names.contains("admin") && names.contains("张三") && !names.contains("zhangsan"));
	}
}
