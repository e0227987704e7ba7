/*
 * Drives the policy screens under Robolectric against the app's server: the group list's paging,
 * pull-to-refresh and detail page, the tab and pager sync, policy search, and the society
 * categories with their own paged lists. The static helpers are shared with other test classes.
 * pull synthesizes a four-event drag. loadMore and failedPullsStop move the list to an edge before
 * pulling. rowText and clickRow build rows straight from the adapter, and get fetches a page body.
 * Results arrive after the triggering call returns, so every check on loaded data first polls a
 * condition through Wait.until.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.constant.Constants;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

	/** Drags a finger dy pixels over a SwipyRefreshLayout: down pulls to refresh, up pulls to load more. */
	static void pull(View layout, int dy) {
		long t = SystemClock.uptimeMillis();
		// For dy = 400 the finger goes 300, 500, 700 and lifts at 700; for dy = -400 it goes 300,
		// 100, -100 and lifts at -100, so the layout sees a halfway move before the full distance.
		int[] ys = { 300, 300 + dy / 2, 300 + dy, 300 + dy };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Every event shares downTime t and comes 10 ms after the previous one; x stays at
			// 100, so only vertical motion is produced.
			MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0);
			layout.dispatchTouchEvent(e);
			// obtain takes events from a shared pool, so each one is handed back once it has been
			// dispatched.
			e.recycle();
		}
	}

	/** Scrolls the list to its end and pulls up. */
	static void loadMore(Activity activity, AbsListView list) {
		list.setSelection(list.getCount() - 1);
		// setSelection only requests the move; waiting until the list cannot scroll further down
		// makes the pull start from the bottom edge.
		Wait.until("the list's end", () -> !list.canScrollVertically(1));
		// The list's parent is the refresh layout that receives the drag; a negative dy pulls up.
		pull((View) list.getParent(), -400);
	}

	/** Without network, a pull down at the list's top and a pull up at its end each start the indicator, and the failure stops it and says so. */
	static void failedPullsStop(AbsListView list) throws Exception {
		View layout = (View) list.getParent();
		try {
			TestApp.offline();
			for (int dy : new int[] { 400, -400 }) {
				// A pull down (dy > 0) needs the top row and a pull up the last;
				// canScrollVertically looks only at the sign, so -dy checks upward scrolling for
				// 400 and downward scrolling for -400.
				list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
				Wait.until("the list's edge", () -> !list.canScrollVertically(-dy));
				// Clearing toasts first means the asserted text can only come from this pull's
				// failure.
				ShadowToast.reset();
				pull(layout, dy);
				// The indicator must already be up right after the drag, before the failure comes
				// back.
				assertTrue(refreshing(layout));
				Wait.until("the failed pull", () -> !refreshing(layout));
				assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			// Restores the network even when an assertion fails, so later steps and tests run
			// online.
			TestApp.online();
		}
	}

	static boolean refreshing(View layout) {
		// Treats the refresh layout's second child being visible as the indicator running; the
		// layout must be a ViewGroup with at least two children.
		return ((android.view.ViewGroup) layout).getChildAt(1).getVisibility() == View.VISIBLE;
	}

	/** The page at url, as the WebView would get it. */
	static String get(String url) throws Exception {
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token; an empty body makes next() throw NoSuchElementException.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	static String rowText(AbsListView list, int position, int id) {
		// Builds a fresh row from the adapter with no recycled view, so off-screen positions work
		// and the views on screen are left alone.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static Intent clickRow(Activity activity, AbsListView list, int position) {
		// Clearing queued starts makes the returned intent the one this click caused, or null when
		// the click starts nothing.
		shadowOf(activity).clearNextStartedActivities();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void groupTabPagesRefreshesOpensAPolicyAndStopsFailedPulls() throws Exception {
		Activity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
		AbsListView list = (AbsListView) activity.findViewById(R.id.polict_group_listView);
		// The first page holds 9 rows; one load-more adds 3 (12), and the next returns nothing and
		// only shows the end toast.
		Wait.until("the first page", () -> list.getCount() == 9);
		assertEquals("退休职工慰问办法", rowText(list, 0, R.id.title));
		assertEquals("2016-12-01", rowText(list, 0, R.id.time));
		loadMore(activity, list);
		Wait.until("the next page", () -> list.getCount() == 12);
		assertEquals("职工带薪休假实施办法", rowText(list, 11, R.id.title));
		loadMore(activity, list);
		Wait.until("the end", () -> "没有数据啦~".equals(ShadowToast.getTextOfLatestToast()));
		list.setSelection(0);
		Wait.until("the list's top", () -> !list.canScrollVertically(-1));
		pull((View) list.getParent(), 400);
		list.scrollListBy(300);
		// The refresh replaces the rows instead of appending: the count becomes 10, not 12 plus a
		// new page.
		Wait.until("the refreshed page", () -> list.getCount() == 10);
		Intent open = clickRow(activity, list, 1);
		// The detail bean travels as a serializable extra under "gdb", tagged with the
		// group-policy source.
		GlobalDetailBean gdb = (GlobalDetailBean) open.getSerializableExtra("gdb");
		assertEquals("集团政策", gdb.from);
		assertEquals("青年职工成长计划", gdb.title);
		// Building the detail activity from the captured intent checks that its WebView loads
		// exactly the bean's link.
		Activity detail = Robolectric.buildActivity(GlobalDetailActivity.class, open).setup().get();
		assertEquals(gdb.link_url, shadowOf((WebView) detail.findViewById(R.id.detail_web_webview)).getLastLoadedUrl());
		assertTrue(get(gdb.link_url).contains("青年职工成长计划全文"));
		failedPullsStop(list);
	}

	@Test
	public void tabsFollowThePagerAndSearchFindsPolicies() {
		Activity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Tabs and pager stay in sync both ways: clicking the second tab moves the pager to page
		// 1, and moving the pager back to 0 checks the first tab.
		activity.findViewById(R.id.btn2).performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertTrue(((RadioButton) activity.findViewById(R.id.btn1)).isChecked());
		activity.findViewById(R.id.com_title_search).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GlobalSearchActivity.class.getName(), intent.getComponent().getClassName());
		// The search screen is shared; the bean's link_url picks the endpoint it queries, here the
		// policy search.
		assertEquals(Constants.POLICY_search_url, ((GlobalDetailBean) intent.getSerializableExtra("gdb")).link_url);
		Activity search = Robolectric.buildActivity(GlobalSearchActivity.class, intent).setup().get();
		assertEquals("搜索政策", ((TextView) search.findViewById(R.id.com_title_title)).getText().toString());
		((TextView) search.findViewById(R.id.et_search_key)).setText("保险");
		search.findViewById(R.id.ib_search_matter).performClick();
		AbsListView found = (AbsListView) search.findViewById(R.id.global_choice_list);
		// Results count as ready once an adapter is set, not when a count changes.
		Wait.until("the results", () -> found.getAdapter() != null);
		assertEquals(4, found.getCount());
		assertEquals("大病保险实施意见", rowText(found, 0, R.id.textView1));
	}

	@Test
	public void societyCategoriesOpenTheirPagedLists() {
		Activity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
		AbsListView grid = (AbsListView) activity.findViewById(R.id.group_grid1);
		Wait.until("the categories", () -> grid.getCount() == 4);
		assertEquals("劳动就业", rowText(grid, 0, R.id.ItemText));
		FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
		for (Fragment f : fm.getFragments()) {
			if (f instanceof PolicySocietyFragment) {
				// Detaching and re-attaching each society fragment tears down and rebuilds its
				// view, so the grid looked up afterwards is a new one.
				fm.beginTransaction().detach(f).attach(f).commit();
			}
		}
		// commit only schedules the transaction; running pending transactions makes the new view
		// exist before findViewById.
		fm.executePendingTransactions();
		AbsListView again = (AbsListView) activity.findViewById(R.id.group_grid1);
		// The rebuilt grid starts empty, so the categories must be fetched again instead of
		// carried over from the old view.
		assertEquals(0, again.getCount());
		Wait.until("the categories again", () -> again.getCount() == 4);
		Intent intent = clickRow(activity, again, 1);
		assertEquals(PolicySocieyListActivity.class.getName(), intent.getComponent().getClassName());
		// The click hands the category over through a static field; clearing it before building
		// the list activity means the steps below run with that field unset.
		assertEquals("社会保险", PolicySocieyListActivity.category.name);
		PolicySocieyListActivity.category = null;
		Activity society = Robolectric.buildActivity(PolicySocieyListActivity.class, intent).setup().get();
		AbsListView list = (AbsListView) society.findViewById(R.id.polict_sociey_listView);
		Wait.until("the category's policies", () -> list.getCount() == 2);
		assertEquals("失业保险金申领办法", rowText(list, 0, R.id.title));
		pull((View) list.getParent(), 400);
		assertTrue(refreshing((View) list.getParent()));
		Wait.until("the refresh", () -> !refreshing((View) list.getParent()));
		// Refreshing this two-row category keeps the same count, and load-more adds nothing beyond
		// the end toast.
		assertEquals(2, list.getCount());
		loadMore(society, list);
		Wait.until("the end", () -> "没有数据啦~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getCount());
		GlobalDetailBean gdb = (GlobalDetailBean) clickRow(society, list, 1).getSerializableExtra("gdb");
		assertEquals("社会制度", gdb.from);
		assertEquals("养老保险缴费基数调整", gdb.title);
	}

	@Test
	public void societyListScrollsAndStopsFailedPulls() throws Exception {
		Activity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
		AbsListView grid = (AbsListView) activity.findViewById(R.id.group_grid1);
		Wait.until("the categories", () -> grid.getCount() == 4);
		// Row 3 is the fourth category, whose list holds 6 rows.
		Intent intent = clickRow(activity, grid, 3);
		Activity society = Robolectric.buildActivity(PolicySocieyListActivity.class, intent).setup().get();
		AbsListView list = (AbsListView) society.findViewById(R.id.polict_sociey_listView);
		View layout = (View) list.getParent();
		Wait.until("the category's policies", () -> list.getCount() == 6);
		pull(layout, 400);
		list.scrollListBy(300);
		Wait.until("the refresh", () -> !refreshing(layout));
		assertEquals(6, list.getCount());
		failedPullsStop(list);
	}
}
