/*
 * Exercises the notice list screen. Helpers publish notices as the admin through TestApp, log a
 * user in, and wait until the list holds an expected row count. The tests then check ordering, the
 * year and type filters, pull-to-refresh paging, the offline paths, search and the admin-only add
 * entry. The static helpers (posting notices, reading row texts, picking popup entries and
 * simulating pulls) are reused by the other notice test classes. Each test registers a new name,
 * so the list shows only that test's notices.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.NotifyBean;
import com.dravolor.util.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {
	/**
	 * Read once at class load. The filter test dates its notices relative to this year, so popup
	 * entries 0 and 1 are this year and last year.
	 */
	static final int YEAR = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));

	/** Set-up: the admin (uid 1) publishes a notice of type tid to the given users; returns its id. */
	static int notice(String title, String builttime, int tid, int... to) throws Exception {
		// Arrays.toString turns {5, 7} into "[5, 7]", which is sent URL-encoded as leader_uids.
		String uids = Arrays.toString(to);
		// The reply's data.id is the new notice's id, which callers use for the readers,
		// forwarding and deletion steps.
		return TestApp.post("/api/moudle/work/notice/post_notice.php?action=add", "uid=1&is_up=1&w_n_t_id=" + tid
				+ "&unit_name=u&number=n&content=c&builttime=" + builttime + "&title=" + URLEncoder.encode(title, "UTF-8")
				+ "&leader_uids=" + URLEncoder.encode(uids, "UTF-8")).getJSONObject("data").getInt("id");
	}

	/**
	 * Builds each row through the adapter rather than reading list children, so rows that are off
	 * screen or not yet laid out are included too.
	 */
	static List<String> rows(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return out;
	}

	/**
	 * Returns the most recently shown popup, so call it straight after the click that opens one.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void pick(PopupWindow popup, int pos) {
		ListView list = (ListView) popup.getContentView();
		// Passes a real row view, so listeners that read the clicked view, and not only the
		// position, behave as on a device.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** A finger pulling the list dy pixels (down when positive). */
	static void pull(View layout, float dy) {
		long t = SystemClock.uptimeMillis();
		// A downward pull starts near the top and an upward one near the bottom. For dy -400 the
		// finger moves 450, 350, 250, 150 and ends at 50, staying inside 50..450.
		float x = 100, y = dy > 0 ? 50 : 450;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves of dy/4 at 10 ms steps, with the up event 50 ms after the down, give the
		// layout a gradual drag rather than a jump.
		for (int i = 1; i <= 4; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private NotifyActivity open(String user, int rows) {
		TestApp.login(user, "123456");
		NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.notify_listView);
		// A negative rows value means any non-empty list; it is used for admin, whose notice count
		// is not known in advance.
		Wait.until(rows + " rows", () -> rows < 0 ? list.getAdapter().getCount() > 0 : list.getAdapter().getCount() == rows);
		return activity;
	}

	@Test
	public void listShowsTheUsersNoticesAndOpensOne() throws Exception {
		String name = TestApp.newName("nl");
		int uid = TestApp.register(name);
		notice("旧通知" + name, "2020-02-03", 1, uid);
		notice("新通知" + name, "2021-05-06", 2, uid);
		ShareManager flags = new ShareManager(RuntimeEnvironment.getApplication());
		flags.storageObject(true, "system", "notice");
		NotifyActivity activity = open(name, 2);
		// The flag is stored as true before opening, and showing the list must reset it to false.
		assertEquals(false, flags.loadObject("system", "notice"));
		ListView list = (ListView) activity.findViewById(R.id.notify_listView);
		assertEquals("通知栏", ((TextView) activity.findViewById(R.id.com_title_title)).getText().toString());
		// Newest builttime comes first: the 2021 notice sits above the 2020 one even though it was
		// posted second.
		assertEquals(Arrays.asList("新通知" + name, "旧通知" + name), rows(list, R.id.title));
		assertEquals(Arrays.asList("2021-05-06", "2020-02-03"), rows(list, R.id.time));
		// The add entry stays hidden for a regular user, unlike for admin in the last test.
		assertEquals(View.GONE, activity.findViewById(R.id.com_title_right).getVisibility());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(NotifyDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("新通知" + name, ((NotifyBean) next.getSerializableExtra("ndb")).getTitle());
	}

	@Test
	public void yearTypeAndAllFilters() throws Exception {
		String name = TestApp.newName("nf");
		int uid = TestApp.register(name);
		notice("A" + name, YEAR + "-01-02", 2, uid);
		notice("B" + name, (YEAR - 1) + "-03-04", 1, uid);
		notice("C" + name, (YEAR - 2) + "-05-06", 2, uid);
		NotifyActivity activity = open(name, 3);
		ListView list = (ListView) activity.findViewById(R.id.notify_listView);
		TextView year = (TextView) activity.findViewById(R.id.year), type = (TextView) activity.findViewById(R.id.type);

		year.performClick();
		pick(popup(), 1);
		// The label echoes the picked year followed by " ▼". Entry 1 is last year, which leaves
		// only B.
		assertEquals((YEAR - 1) + " ▼", year.getText().toString());
		Wait.until("last year's notice", () -> rows(list, R.id.title).equals(Arrays.asList("B" + name)));

		type.performClick();
		PopupWindow types = popup();
		// The type list is filled asynchronously, so the test waits for its adapter before
		// picking.
		Wait.until("the types", () -> ((ListView) types.getContentView()).getAdapter() != null);
		pick(types, 1);
		assertEquals("通报 ▼", type.getText().toString());
		// A and C both use tid 2, which is expected to match entry 1. They appear newest first.
		Wait.until("the type's notices", () -> rows(list, R.id.title).equals(Arrays.asList("A" + name, "C" + name)));

		activity.findViewById(R.id.all).performClick();
		// The all button resets both labels to their defaults and reloads every notice.
		assertEquals("年份 ▼", year.getText().toString());
		assertEquals("文种 ▼", type.getText().toString());
		Wait.until("all notices", () -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsTheNextPage() throws Exception {
		String name = TestApp.newName("np");
		int uid = TestApp.register(name);
		// Creates twelve notices dated 2019-01-10 to 2019-01-21 and titled P10 to P21, so P21 is
		// the newest.
		for (int i = 10; i < 22; i++)
			notice("P" + i + name, "2019-01-" + i, 1, uid);
		NotifyActivity activity = open(name, 12);
		View layout = activity.findViewById(R.id.my_SwipyRefreshLayout);
		ListView list = (ListView) activity.findViewById(R.id.notify_listView);

		pull(layout, 400);
		// A pull down reloads only the first page, which shows 10 of the 12 rows.
		Wait.until("the first page", () -> list.getAdapter().getCount() == 10);
		// Selecting the last row and idling the looper scrolls the list to its bottom before the
		// upward pull.
		list.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pull(layout, -400);
		Wait.until("the next page", () -> list.getAdapter().getCount() == 12);
		// Page two adds the two oldest notices, so P10 ends the list.
		assertEquals("P10" + name, rows(list, R.id.title).get(11));

		// Resetting ensures that the end-of-data toast checked below comes from this pull.
		ShadowToast.reset();
		list.setSelection(11);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pull(layout, -400);
		Wait.until("the end", () -> "没有数据啦~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getAdapter().getCount());

		activity.findViewById(R.id.year).performClick();
		pick(popup(), 0);
		// Entry 0 is the current year, and every notice here is dated 2019, so the list empties.
		Wait.until("no notice this year", () -> list.getAdapter().getCount() == 0);
		pull(layout, 400);
		// Refreshing an empty filter gives the no-data toast rather than the end-of-list one.
		Wait.until("the empty page", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pullsWithoutNetworkOrWithAnEmptyErrorStopTheIndicator() throws Exception {
		String name = TestApp.newName("nn");
		notice("N" + name, "2019-01-01", 1, TestApp.register(name));
		View layout = open(name, 1).findViewById(R.id.my_SwipyRefreshLayout);
		try {
			// Runs offline once with plain failures and once with errors carrying an empty
			// message, each in both pull directions. All four cases must show the network toast
			// and stop the indicator.
			for (boolean emptyErrors : new boolean[] { false, true }) {
				TestApp.offline(emptyErrors);
				for (float dy : new float[] { 400, -400 }) {
					ShadowToast.reset();
					pull(layout, dy);
					// The indicator is still on right after the pull, so the next check really
					// sees it being turned off by the failure.
					assertTrue(PolicyTest.refreshing(layout));
					Wait.until("the network message", () -> "网络不给力，请检查你的网络配置".equals(ShadowToast.getTextOfLatestToast()));
					assertFalse(PolicyTest.refreshing(layout));
				}
			}
		} finally {
			// Restores the network even when an assertion fails, so later tests do not run
			// offline.
			TestApp.online();
		}
	}

	@Test
	public void searchFindsANoticeByTitle() throws Exception {
		String name = TestApp.newName("ns");
		int uid = TestApp.register(name);
		notice("搜索" + name, "2022-07-08", 4, uid);
		NotifyActivity activity = open(name, 1);
		activity.findViewById(R.id.com_title_search).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The search screen receives a bean whose from field marks it as a notice search.
		assertEquals("搜索通知", ((GlobalDetailBean) next.getSerializableExtra("gdb")).from);

		GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class, next).setup().get();
		((TextView) search.findViewById(R.id.et_search_key)).setText(name);
		search.findViewById(R.id.ib_search_matter).performClick();
		ListView list = (ListView) search.findViewById(R.id.global_choice_list);
		Wait.until("the result", () -> list.getAdapter() != null);
		assertEquals(Arrays.asList("搜索" + name), rows(list, R.id.textView1));
	}

	@Test
	public void adminSeesTheNewNoticeEntry() {
		// -1 accepts any non-empty list because admin's notice count varies between runs.
		NotifyActivity activity = open("admin", -1);
		View add = activity.findViewById(R.id.com_title_right);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		assertEquals(NotifyReleaseActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
