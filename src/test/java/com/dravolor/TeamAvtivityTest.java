/*
 * Exercises the team-section screens under Robolectric: the menu, the photo grid and gallery, the
 * rule lists with paging, the brand tabs with follow and unfollow, the team detail with likes, and
 * error toasts. The tests that follow or like log in a freshly registered account through TestApp,
 * and Wait.until polls for each asynchronous reply. Shared helpers tap list rows and return the
 * intent started, find each tab's fragment by the tag that FragmentPagerAdapter gives it, and find
 * rows by their title. Some tests set static fields such as TeamDetailAvtivity.id or
 * TeamPhotoActivity.url before building a screen.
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
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.constant.Constants;
import com.dravolor.demo.image.ImagePagerActivity;
import com.dravolor.demo.image.NoScrollGridView;
import com.dravolor.swipyrefreshlayoutdome.view.SwipyRefreshLayout;
import com.dravolor.util.Util;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TeamAvtivityTest {

	static String text(Activity a, int id) {
		// The id must name a TextView or subclass, or the cast throws.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps row `row` of the list `list` and returns the screen it starts. */
	static Intent tap(Activity a, int list, int row) {
		// The shadow calls the item-click listener for the position without any touch;
		// getNextStartedActivity then removes that intent, so consecutive taps each return their
		// own, or null if nothing started.
		shadowOf((ListView) a.findViewById(list)).performItemClick(row);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void teamMenuOpensEachScreen() {
		Activity menu = Robolectric.buildActivity(TeamAvtivity.class).setup().get();
		assertEquals("班组天地", text(menu, R.id.com_title_title));
		// The menu has five rows, and the test taps them in index order, checking each target
		// screen.
		assertEquals(5, ((ListView) menu.findViewById(R.id.group_listView)).getAdapter().getCount());
		assertEquals(TeamSystemActivity.class.getName(), tap(menu, R.id.group_listView, 0).getComponent().getClassName());
		Intent practice = tap(menu, R.id.group_listView, 1);
		assertEquals(GlobalDetailActivity.class.getName(), practice.getComponent().getClassName());
		assertEquals(Constants.TEAM_practice_URL, ((GlobalDetailBean) practice.getSerializableExtra("gdb")).link_url);
		assertEquals(TeamPhotoActivity.class.getName(), tap(menu, R.id.group_listView, 2).getComponent().getClassName());
		// Row 2 leaves its title in TeamPhotoActivity's static menuString rather than only in the
		// intent, and row 4 later sets the static url, so these are asserted as statics.
		assertEquals("班组文化手册", TeamPhotoActivity.menuString);
		assertEquals(TeamListAvtivity.class.getName(), tap(menu, R.id.group_listView, 3).getComponent().getClassName());
		assertEquals(TeamPhotoActivity.class.getName(), tap(menu, R.id.group_listView, 4).getComponent().getClassName());
		assertEquals(Constants.TEAM_ability_URL, TeamPhotoActivity.url);
		menu.findViewById(R.id.com_title_back).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void photoGridShowsTheImagesAndOpensThePager() {
		Activity menu = Robolectric.buildActivity(TeamAvtivity.class).setup().get();
		Intent open = tap(menu, R.id.group_listView, 2);
		Activity photos = Robolectric.buildActivity(TeamPhotoActivity.class, open).setup().get();
		assertEquals("班组文化手册", text(photos, R.id.com_title_title));
		NoScrollGridView grid = (NoScrollGridView) photos.findViewById(R.id.gridView);
		// The grid fills asynchronously; once it holds six images, tapping index 3 must pass all
		// six URLs and index 3 to the pager.
		Wait.until("the photos", () -> grid.getAdapter().getCount() == 6);
		shadowOf(grid).performItemClick(3);
		Intent pager = shadowOf(photos).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(6, pager.getStringArrayExtra("image_urls").length);
		assertEquals(3, pager.getIntExtra("image_index", -1));
	}

	@Test
	public void galleryPagesThroughTheImagesWithACounter() {
		ArrayList<String> imgs = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			imgs.add("http://server.example/uploads/team_book_" + i + ".png");
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GalleryShowActivity.class);
		open.putExtra("img", imgs);
		open.putExtra("position", 1);
		Activity gallery = Robolectric.buildActivity(GalleryShowActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery01);
		assertEquals(1, pager.getCurrentItem());
		// The counter is position plus one over the count: position 1 of 3 shows "2/3", and moving
		// to item 2 shows "3/3".
		assertEquals("2/3", text(gallery, R.id.send_button));
		pager.setCurrentItem(2);
		assertEquals("3/3", text(gallery, R.id.send_button));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.headview).getVisibility());
		gallery.findViewById(R.id.gallery_back).performClick();
		assertTrue(gallery.isFinishing());
		// The same intent with ViewType "SingleImage" added builds a gallery whose header is GONE.
		open.putExtra("ViewType", "SingleImage");
		gallery = Robolectric.buildActivity(GalleryShowActivity.class, open).setup().get();
		assertEquals(View.GONE, gallery.findViewById(R.id.headview).getVisibility());
	}

	static <T> T extra(Intent i, String key) {
		// Unchecked cast: T comes from the caller's target type, so a wrong type fails with
		// ClassCastException at the caller's assignment.
		return (T) i.getSerializableExtra(key);
	}

	@Test
	public void rulesShowBothSectionsTheUsersUnitOnlyAndOpenRowsAndMore() throws Exception {
		String name = TestApp.newName("tsy");
		TestApp.register(name); // unit 2, "一院"
		TestApp.login(name, "123456");
		Activity menu = Robolectric.buildActivity(TeamAvtivity.class).setup().get();
		Activity rules = Robolectric.buildActivity(TeamSystemActivity.class, tap(menu, R.id.group_listView, 0)).setup().get();
		// The body layout becomes visible once the rules have loaded, so the list counts are read
		// only after that.
		Wait.until("the rules", () -> rules.findViewById(R.id.body_layout).getVisibility() == View.VISIBLE);
		ListView news = (ListView) rules.findViewById(R.id.news_listView);
		ListView changes = (ListView) rules.findViewById(R.id.changes_listView);
		assertEquals(5, news.getAdapter().getCount());
		// Five group rules and three rules of the user's unit are expected; the unit list's row 0
		// is its number 3, dated 2016-03-10.
		assertEquals(3, changes.getAdapter().getCount());
		View row = changes.getAdapter().getView(0, null, changes);
		assertEquals("一院班组制度第3号", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("2016-03-10", ((TextView) row.findViewById(R.id.time)).getText().toString());
		GlobalDetailBean gdb = extra(tap(rules, R.id.news_listView, 0), "gdb");
		assertEquals("班组制度", gdb.from);
		assertEquals("集团班组管理制度第12号", gdb.title);
		assertTrue(gdb.link_url.contains("article.php?type=rule"));
		rules.findViewById(R.id.more_change_text).performClick();
		Intent more = shadowOf(rules).getNextStartedActivity();
		// The "more" link passes the unit id as tid, "2" here because TestApp.register puts every
		// account in unit 2.
		assertEquals("2", more.getStringExtra("tid"));
		Activity list = Robolectric.buildActivity(TeamSystemMoreActivity.class, more).setup().get();
		assertEquals("各院制度", text(list, R.id.com_title_title));
		ListView rows = (ListView) list.findViewById(R.id.more_listView);
		Wait.until("the unit's rules", () -> rows.getAdapter().getCount() == 3);
		gdb = extra(tap(list, R.id.more_listView, 2), "gdb");
		// In the full unit list, row 2 is number 1, so row 0 in the section above held the highest
		// number.
		assertEquals("一院班组制度第1号", gdb.title);
	}

	@Test
	public void aRuleTypesListLoadsMoreUntilTheEndAndRefreshes() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TeamSystemMoreActivity.class);
		open.putExtra("tid", "1").putExtra("name", "集团制度");
		TeamSystemMoreActivity list = Robolectric.buildActivity(TeamSystemMoreActivity.class, open).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.more_listView);
		// The first page holds 10 rows. onLoad(1) appends the next page to 12, whose last row is
		// number 1. onLoad(2) finds nothing, so the end toast shows and the count stays 12.
		// onRefresh(0) reloads page one, back to 10 rows.
		Wait.until("the first page", () -> rows.getAdapter().getCount() == 10);
		// the pulls of the SwipyRefreshLayout
		list.onLoad(1);
		Wait.until("the next page", () -> rows.getAdapter().getCount() == 12);
		assertEquals("集团班组管理制度第1号", ((GlobalDetailBean) extra(tap(list, R.id.more_listView, 11), "gdb")).title);
		list.onLoad(2);
		Wait.until("the end", () -> "没有数据啦~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows.getAdapter().getCount());
		list.onRefresh(0);
		Wait.until("the refresh", () -> rows.getAdapter().getCount() == 10);
	}

	@Test
	public void aFailedRefreshOrNextPageStopsTheSpinnerAndSaysWhy() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TeamSystemMoreActivity.class);
		open.putExtra("tid", "1").putExtra("name", "集团制度");
		TeamSystemMoreActivity list = Robolectric.buildActivity(TeamSystemMoreActivity.class, open).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.more_listView);
		Wait.until("the first page", () -> rows.getAdapter().getCount() == 10);
		SwipyRefreshLayout pull = (SwipyRefreshLayout) list.findViewById(R.id.my_SwipyRefreshLayout);
		// The spinner is taken as the layout's last child; after a failure it must be GONE.
		View spinner = pull.getChildAt(pull.getChildCount() - 1);
		TestApp.offline();
		try {
			for (int load = 0; load < 2; load++) {
				// Clearing toasts first makes the wait see this round's error toast, not the
				// previous round's, since both rounds show the same text.
				ShadowToast.reset();
				// as the pull does: the spinner, then the listener
				pull.setRefreshing(true);
				if (load == 0)
					list.onRefresh(0);
				else
					list.onLoad(1);
				Wait.until("the error", () -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
				assertEquals(View.GONE, spinner.getVisibility());
				// A failed refresh or next page leaves the ten rows already shown in place.
				assertEquals(10, rows.getAdapter().getCount());
			}
		} finally {
			TestApp.online();
		}
	}

	/** A finger's tap on `list` at (x, y). */
	static void tap(ListView list, float x, float y) {
		// A down event and an up event at the same point and time make a tap that goes through the
		// list's own touch handling, unlike the shadow's performItemClick.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void brandTabsStartedAgainWithoutNetworkEmptyTheirListsAndSayWhy() throws Exception {
		ActivityController<TeamListAvtivity> screen = Robolectric.buildActivity(TeamListAvtivity.class).setup();
		FragmentActivity brand = screen.get();
		// Selecting the middle tab lets the ViewPager keep its neighbours, with its default
		// off-screen limit of one, so all three tab fragments exist for page() below.
		brand.findViewById(R.id.com_bottom_2).performClick();
		int[] rows = { 3, 2, 2 };
		for (int i = 0; i < 3; i++) {
			ListView list = page(brand, i);
			waitForRows(list, rows[i]);
			// a logo that arrives later lays its list out anew
			Wait.until("the logos", () -> {
				for (int r = 0; r < list.getChildCount(); r++) {
					if (((ImageView) list.getChildAt(r).findViewById(R.id.team_image)).getDrawable() == null)
						return false;
				}
				return true;
			});
		}
		// Row 0 of the first tab is kept only for its size, to aim the later taps where a row was.
		View first = page(brand, 0).getChildAt(0);
		TestApp.offline();
		try {
			ShadowToast.reset();
			// Running the lifecycle through restart makes each of the three tabs reload while
			// offline, so exactly three error toasts are expected.
			screen.pause().stop().restart().start().resume();
			Wait.until("the errors", () -> ShadowToast.shownToastCount() == 3);
			assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
			for (int i = 0; i < 3; i++) {
				// where the first team was shown
				tap(page(brand, i), first.getWidth() / 2f, first.getHeight() / 2f);
				// After the failed reloads each list is empty, so a tap where the first row stood
				// finds no row.
				assertEquals(0, page(brand, i).getChildCount());
			}
		} finally {
			TestApp.online();
		}
	}

	static ListView page(FragmentActivity a, int i) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; the
		// method returns null until both the fragment and its view exist, which is why callers
		// wait for a non-null result.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.team_pager + ":" + i);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.team_listView);
	}

	/** The row of `list` that shows the team `name`, as the list draws it. */
	static View row(ListView list, String name) {
		// Only rows currently laid out as children are searched, so a row scrolled out of view
		// yields null.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static void waitForRows(ListView list, int n) {
		// The adapter count alone is not enough; the child count must also be n, so that row() and
		// the view lookups see laid-out rows.
		Wait.until("the rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n
				&& list.getChildCount() == n);
	}

	@Test
	public void brandTeamsShowPerTabAndFollowAndUnfollow() throws Exception {
		String name = TestApp.newName("tbr");
		TestApp.register(name);
		TestApp.login(name, "123456");
		Activity menu = Robolectric.buildActivity(TeamAvtivity.class).setup().get();
		FragmentActivity brand = Robolectric.buildActivity(TeamListAvtivity.class, tap(menu, R.id.group_listView, 3)).setup().get();
		ViewPager pager = (ViewPager) brand.findViewById(R.id.team_pager);
		Wait.until("the named teams", () -> page(brand, 0) != null);
		waitForRows(page(brand, 0), 3);
		View star = row(page(brand, 0), "星火班组");
		assertEquals("类型:生产型", ((TextView) star.findViewById(R.id.type)).getText().toString());
		assertEquals("荣誉:命名班组", ((TextView) star.findViewById(R.id.honor_name)).getText().toString());
		TextView follow = (TextView) star.findViewById(R.id.team_image_concern);
		assertEquals("+ 关注", follow.getText().toString());
		// Following changes the label and shows a toast naming the team; the label is read back
		// after the toast arrives.
		follow.performClick();
		Wait.until("the follow", () -> "星火班组 关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("√ 已关注", follow.getText().toString());

		brand.findViewById(R.id.com_bottom_2).performClick();
		assertEquals(1, pager.getCurrentItem());
		waitForRows(page(brand, 1), 2);
		assertTrue(row(page(brand, 1), "精益班组") != null);
		brand.findViewById(R.id.com_bottom_3).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(-1168083, ((TextView) brand.findViewById(R.id.com_bottom_name_3)).getCurrentTextColor());
		Wait.until("the third tab", () -> page(brand, 2) != null);
		waitForRows(page(brand, 2), 2);
		assertTrue(row(page(brand, 2), "卓越班组") != null);

		// The title's right button opens the followed-teams screen, which must list the one team
		// followed above.
		brand.findViewById(R.id.com_title_right).performClick();
		Activity followed = Robolectric.buildActivity(TeamConcernAvtivity.class, shadowOf(brand).getNextStartedActivity()).setup().get();
		ListView list = (ListView) followed.findViewById(R.id.group_listView);
		waitForRows(list, 1);
		TextView unfollow = (TextView) row(list, "星火班组").findViewById(R.id.team_image_concern);
		assertEquals("√ 已关注", unfollow.getText().toString());
		unfollow.performClick();
		Wait.until("the unfollow", () -> "星火班组 已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("+ 关注", unfollow.getText().toString());
		// A freshly built followed-teams screen reloads from the server, now with no followed
		// team, so it shows the no-data toast.
		Robolectric.buildActivity(TeamConcernAvtivity.class).setup();
		Wait.until("no followed team", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchFindsATeamWhosePageCountsOneLikePerUserAndFollows() throws Exception {
		String name = TestApp.newName("tde");
		TestApp.register(name);
		TestApp.login(name, "123456");
		Activity brand = Robolectric.buildActivity(TeamListAvtivity.class).setup().get();
		brand.findViewById(R.id.com_title_search).performClick();
		Activity search = Robolectric.buildActivity(GlobalSearchActivity.class, shadowOf(brand).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.et_search_key)).setText("没有这个");
		// A key that matches nothing shows the empty-result toast; the next key matches exactly
		// one team.
		search.findViewById(R.id.ib_search_matter).performClick();
		Wait.until("no result", () -> "搜索结果为空".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) search.findViewById(R.id.et_search_key)).setText("攻坚");
		search.findViewById(R.id.ib_search_matter).performClick();
		Wait.until("the result", () -> ((ListView) search.findViewById(R.id.global_choice_list)).getAdapter() != null);
		assertEquals(1, ((ListView) search.findViewById(R.id.global_choice_list)).getAdapter().getCount());
		Intent open = tap(search, R.id.global_choice_list, 0);
		assertEquals(TeamDetailAvtivity.class.getName(), open.getComponent().getClassName());

		Activity detail = Robolectric.buildActivity(TeamDetailAvtivity.class, open).setup().get();
		Wait.until("the team", () -> "攻坚班组".equals(text(detail, R.id.title)));
		assertEquals("类型:科研型", text(detail, R.id.type));
		assertEquals("第二研究院  2002-03-15", text(detail, R.id.unit_name));
		// The like count is read before liking, so the check is relative: the count must rise by
		// exactly one.
		int likes = Integer.parseInt(text(detail, R.id.support_total));
		detail.findViewById(R.id.support_image).performClick();
		Wait.until("the like", () -> "赞成功了~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(likes + 1 + "", text(detail, R.id.support_total));
		detail.findViewById(R.id.support_image).performClick();
		// The second like is asserted without waiting, so the screen must show this toast at once,
		// sending no request.
		assertEquals("您已经赞过啦~", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.team_image_concern).performClick();
		Wait.until("the follow", () -> "攻坚班组 关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("√ 已关注", text(detail, R.id.team_image_concern));
		ListView acts = (ListView) detail.findViewById(R.id.team_detail_listView);
		assertEquals(2, acts.getAdapter().getCount());
		GlobalDetailBean gdb = extra(tap(detail, R.id.team_detail_listView, 1), "gdb");
		assertEquals("班组详情", gdb.from);
		assertEquals("攻坚班组第1次班组活动", gdb.title);

		// A new detail screen from the same intent must show the persisted like count and follow
		// state.
		Activity again = Robolectric.buildActivity(TeamDetailAvtivity.class, open).setup().get();
		Wait.until("the team again", () -> "攻坚班组".equals(text(again, R.id.title)));
		assertEquals(likes + 1 + "", text(again, R.id.support_total));
		assertEquals("√ 已关注", text(again, R.id.team_image_concern));
		// A like sent straight to the server for the same user and team must come back with status
		// 2, the reply this test expects for a user who has already liked.
		assertEquals(2, TestApp.post("/api/moudle/class/post_class.php?action=support&cid=2",
				"uid=" + Util.getUid(detail)).getInt("status"));
	}

	@Test
	public void followingAgainFromAStaleListKeepsOneFollow() throws Exception {
		String name = TestApp.newName("tfo");
		TestApp.register(name);
		TestApp.login(name, "123456");
		FragmentActivity brand = Robolectric.buildActivity(TeamListAvtivity.class).setup().get();
		Wait.until("the named teams", () -> page(brand, 0) != null);
		waitForRows(page(brand, 0), 3);
		// Following team 3 straight on the server leaves the list showing it as unfollowed;
		// following again from that list must still leave one followed row.
		TestApp.post("/api/moudle/class/post_class.php?action=fav&cid=3", "uid=" + Util.getUid(brand));
		TextView follow = (TextView) row(page(brand, 0), "启航班组").findViewById(R.id.team_image_concern);
		assertEquals("+ 关注", follow.getText().toString());
		follow.performClick();
		Wait.until("the follow", () -> "启航班组 关注成功".equals(ShadowToast.getTextOfLatestToast()));
		Activity followed = Robolectric.buildActivity(TeamConcernAvtivity.class).setup().get();
		ListView list = (ListView) followed.findViewById(R.id.group_listView);
		waitForRows(list, 1);
		shadowOf(list).performItemClick(0);
		assertEquals(TeamDetailAvtivity.class.getName(), shadowOf(followed).getNextStartedActivity().getComponent().getClassName());
		// The row click stores the team id in TeamDetailAvtivity's static id rather than only in
		// the intent.
		assertEquals("3", TeamDetailAvtivity.id);
	}

	@Test
	public void emptyAndFailedRepliesSayWhy() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TeamSystemMoreActivity.class);
		// Type 9 has no rules, so the list shows the no-data toast.
		Robolectric.buildActivity(TeamSystemMoreActivity.class, open.putExtra("tid", "9").putExtra("name", "无")).setup();
		Wait.until("an empty type", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		// The static id is set before the build, so the detail screen requests a team that does
		// not exist, and its reply fails to parse.
		TeamDetailAvtivity.id = "99999";
		Robolectric.buildActivity(TeamDetailAvtivity.class).setup();
		Wait.until("no such team", () -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
		// The static url points the photo screen at a page that fails; the screen must show the
		// network toast and hide its loading view.
		TeamPhotoActivity.url = "http://server.example/api/moudle/class/none.php";
		Activity photos = Robolectric.buildActivity(TeamPhotoActivity.class).setup().get();
		Wait.until("the error", () -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, photos.findViewById(R.id.loading_View).getVisibility());
	}
}
