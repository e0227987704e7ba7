/*
 * Exercises the info window screens: the home tabs, an article page, a category list with
 * pull-to-refresh and the search. Tests log in as new accounts through TestApp, then chain screens
 * by handing each started intent to the next Robolectric build; next reads those intents from the
 * application's shadow, so starts from any activity are seen in order. Network replies are awaited
 * with Wait.until. Failures are simulated either by swapping MessageActivity's private request
 * queue through reflection or by TestApp.offline, always followed by TestApp.online in a finally
 * block. titles, next and gdb are also used by MessageReleaseTest.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.demo.image.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The info window: the home tabs, an article, a category's list and the search. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	/** The titles of the rows a list shows. */
	static List<String> titles(ListView list) {
		// populateItems lays out the rows, so the loop reads the list's laid-out children, not the
		// adapter directly.
		shadowOf(list).populateItems();
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			t.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return t;
	}

	static Intent next() {
		// The application's shadow collects activity starts from every screen, so callers need not
		// know which activity fired.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The body the stand-in serves at url. */
	static String get(String url) throws Exception {
		// The "\\A" delimiter makes the whole stream one token, so next returns the entire body;
		// an empty body makes next throw NoSuchElementException.
		return new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	static GlobalDetailBean gdb(Intent intent) {
		// The article or item passed under the key "gdb"; the cast fails if another type is stored
		// there.
		return (GlobalDetailBean) intent.getSerializableExtra("gdb");
	}

	@Test
	public void homeShowsBothTabsAndOpensArticlesAndCategories() throws Exception {
		// A fresh account is registered and logged in before the hall is opened.
		String name = TestApp.newName("inf");
		TestApp.register(name);
		TestApp.login(name, "123456");
		Activity hall = Robolectric.buildActivity(HallActivity.class).setup().get();
		hall.findViewById(R.id.hall_menu_1).performClick();
		Intent open = shadowOf(hall).getNextStartedActivity();
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		assertEquals("信息窗", ((TextView) home.findViewById(R.id.com_title_title)).getText().toString());
		// The title bar's right button stays hidden for this account; in MessageReleaseTest the
		// admin sees it.
		assertEquals(View.GONE, home.findViewById(R.id.com_title_right).getVisibility());
		ListView news = (ListView) home.findViewById(R.id.news_listView);
		ListView changes = (ListView) home.findViewById(R.id.changes_listView);
		// Only the changes list is waited on, and the news count is asserted straight after, so
		// both tabs are expected filled by then.
		Wait.until("the tabs", () -> changes.getAdapter().getCount() > 0);
		assertEquals(5, news.getAdapter().getCount());
		assertEquals(List.of("三院慰问一线职工", "二院开展读书月活动", "一院举办职工运动会"), titles(changes));

		// Row 1 is the second title in the list above, which the article must carry along with its
		// tab name as from.
		shadowOf(changes).performItemClick(1);
		GlobalDetailBean article = gdb(next());
		assertEquals("基层动态", article.from);
		assertEquals("二院开展读书月活动", article.title);
		shadowOf(news).performItemClick(0);
		assertEquals("集团新闻", gdb(next()).from);

		// The more link opens MessageMoreActivity with tab id "2" and the tab's name as extras.
		home.findViewById(R.id.more_change_text).performClick();
		Intent more = next();
		assertEquals(MessageMoreActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("2", more.getStringExtra("tid"));
		assertEquals("基层动态", more.getStringExtra("name"));
	}

	@Test
	public void homeKeepsItsListsWhenAReplyIsRefused() throws Exception {
		// The controller is kept so the activity can be paused and resumed after its queue is
		// swapped.
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
		ListView news = (ListView) c.get().findViewById(R.id.news_listView);
		ListView changes = (ListView) c.get().findViewById(R.id.changes_listView);
		Wait.until("the tabs", () -> changes.getAdapter().getCount() > 0);
		List<String> shown = titles(news);
		// the next reply to the home request is a refusal (status 0)
		RequestQueue refusing = new RequestQueue(new NoCache(),
				r -> new NetworkResponse("{\"status\":0}".getBytes()));
		// A queue that is not started never delivers responses.
		refusing.start();
		// mSingleQueue is private, so reflection swaps it; the activity's next request then gets
		// the refusal.
		java.lang.reflect.Field queue = MessageActivity.class.getDeclaredField("mSingleQueue");
		queue.setAccessible(true);
		queue.set(c.get(), refusing);
		// The pause/resume cycle makes the activity send its request again, now to the refusing
		// queue.
		c.pause().resume();
		Wait.until("the refusal", () -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
		// Stops the refusing queue's dispatch threads once the refusal has been shown.
		refusing.stop();
		// The fifth row still opens the title recorded before the refusal, so the refused reply
		// did not clear the list.
		shadowOf(news).performItemClick(4);
		assertEquals(shown.get(4), gdb(next()).title);
	}

	@Test
	public void articlePageCyclesTextSizeSavesAFavouriteAndOpensItsImages() throws Exception {
		String name = TestApp.newName("art");
		TestApp.register(name);
		TestApp.login(name, "123456");
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView changes = (ListView) home.findViewById(R.id.changes_listView);
		Wait.until("the tabs", () -> changes.getAdapter().getCount() > 0);
		shadowOf(changes).performItemClick(2);
		Intent open = next();
		MessageDetailActivity page = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
		assertEquals("基层动态", ((TextView) page.findViewById(R.id.com_title_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.detail_web_webview);
		String link = gdb(open).link_url;
		// The page loads the article's link_url as given, and fetching that URL returns a body
		// with the article's title.
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		assertTrue(get(link).contains("一院举办职工运动会"));

		WebSettings settings = web.getSettings();
		// Starting at LARGEST, the first tap gives SMALLER and the second NORMAL, as the two
		// asserts show.
		settings.setTextSize(WebSettings.TextSize.LARGEST);
		page.findViewById(R.id.com_bottom_image1).performClick();
		assertEquals(WebSettings.TextSize.SMALLER, settings.getTextSize());
		page.findViewById(R.id.com_bottom_image1).performClick();
		assertEquals(WebSettings.TextSize.NORMAL, settings.getTextSize());

		page.findViewById(R.id.com_bottom_image2).performClick();
		Wait.until("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second tap on the same article gives a different toast and stores no duplicate
		// favourite.
		page.findViewById(R.id.com_bottom_image2).performClick();
		Wait.until("the second favourite", () -> "已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));

		// The page registers a JavaScript object under "demo"; reflection calls its openImage as
		// page script would.
		Object js = shadowOf(web).getJavascriptInterface("demo");
		java.lang.reflect.Method openImage = js.getClass().getMethod("openImage", String.class);
		openImage.setAccessible(true);
		openImage.invoke(js, "http://server.example/uploads/x.png");
		Intent viewer = next();
		assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, viewer).setup().get();
		// The viewer opens on the single image passed, so the indicator reads "1/1".
		assertEquals("1/1", ((TextView) pager.findViewById(R.id.indicator)).getText().toString());
	}

	/** Drags a finger over the refresh layout from y0 to y1. */
	static void pull(View layout, float y0, float y1) {
		// Four events share the same down time t, spaced 50 ms apart; pull(swipy, 100, 500) sends
		// DOWN at 100, MOVE at 300, MOVE at 500 and UP at 500, a drag down, while 500 to 100 drags
		// up.
		long t = android.os.SystemClock.uptimeMillis();
		float[] ys = { y0, (y0 + y1) / 2, y1, y1 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
	}

	@Test
	public void categoryListRefreshesLoadsMoreAndOpensItsRows() {
		Intent intent = new Intent().putExtra("tid", "1").putExtra("name", "集团新闻");
		Activity more = Robolectric.buildActivity(MessageMoreActivity.class, intent).setup().get();
		assertEquals("集团新闻", ((TextView) more.findViewById(R.id.com_title_title)).getText().toString());
		ListView list = (ListView) more.findViewById(R.id.more_listView);
		ViewGroup swipy = (ViewGroup) more.findViewById(R.id.my_SwipyRefreshLayout);
		// The first page of tab 1 holds 10 rows.
		Wait.until("the first page", () -> list.getAdapter().getCount() == 10);

		// A downward drag from the top starts a refresh; the layout's second child is visible
		// while it runs and hidden when it ends, and the row count stays 10.
		pull(swipy, 100, 500);
		assertEquals(View.VISIBLE, swipy.getChildAt(1).getVisibility());
		Wait.until("the refresh", () -> swipy.getChildAt(1).getVisibility() == View.GONE);
		assertEquals(10, list.getAdapter().getCount());

		// Selecting the last row and idling the main looper scrolls to the bottom, so the upward
		// drag loads the next page.
		list.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pull(swipy, 500, 100);
		Wait.until("the next page", () -> list.getAdapter().getCount() > 10);

		shadowOf(list).performItemClick(0);
		Intent open = next();
		assertEquals(GlobalDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("集团新闻", gdb(open).from);
		assertEquals(titles(list).get(0), gdb(open).title);

		// Tab 2 has only 3 rows; loading more yields the end-of-list toast and leaves the count at
		// 3.
		intent = new Intent().putExtra("tid", "2").putExtra("name", "基层动态");
		more = Robolectric.buildActivity(MessageMoreActivity.class, intent).setup().get();
		ListView few = (ListView) more.findViewById(R.id.more_listView);
		Wait.until("the rows", () -> few.getAdapter().getCount() == 3);
		pull(more.findViewById(R.id.my_SwipyRefreshLayout), 500, 100);
		Wait.until("the end of the list", () -> "没有数据啦~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, few.getAdapter().getCount());
	}

	@Test
	public void categoryListRecoversFromFailedAndEmptyReplies() throws Exception {
		Intent intent = new Intent().putExtra("tid", "1").putExtra("name", "集团新闻");
		Activity more;
		// Going offline before the build makes the first load fail as well as the refresh and the
		// load-more below.
		TestApp.offline();
		try {
			more = Robolectric.buildActivity(MessageMoreActivity.class, intent).setup().get();
			ViewGroup swipy = (ViewGroup) more.findViewById(R.id.my_SwipyRefreshLayout);
			pull(swipy, 100, 500);
			Wait.until("the failed refresh", () -> swipy.getChildAt(1).getVisibility() == View.GONE);
			assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
			// The reset lets the second check see the load-more failure, not the refresh failure's
			// toast.
			ShadowToast.reset();
			pull(swipy, 500, 100);
			assertEquals(View.VISIBLE, swipy.getChildAt(1).getVisibility());
			Wait.until("the failed load", () -> swipy.getChildAt(1).getVisibility() == View.GONE);
			assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		} finally {
			TestApp.online();
		}
		ListView list = (ListView) more.findViewById(R.id.more_listView);
		// Back online, an upward drag fills the first page the failed loads left empty.
		pull(more.findViewById(R.id.my_SwipyRefreshLayout), 500, 100);
		Wait.until("the first page", () -> list.getAdapter().getCount() == 10);

		// For a nonnegative nanoTime the id falls between 1000 and 1000999, so the new category
		// most likely holds only the row added next.
		int tid = 1000 + (int) (System.nanoTime() % 1000000);
		TestApp.post("/api/moudle/work/info/post_info.php", "action=add&uid=1&is_link=0&is_up=1&w_i_t_id=" + tid + "&title=单条");
		intent = new Intent().putExtra("tid", "" + tid).putExtra("name", "新栏目");
		MessageMoreActivity one = Robolectric.buildActivity(MessageMoreActivity.class, intent).setup().get();
		ListView rows = (ListView) one.findViewById(R.id.more_listView);
		Wait.until("the row", () -> rows.getAdapter().getCount() == 1);
		// mmb is the activity's loaded model; its first row's id is the one deleted.
		TestApp.post("/api/moudle/work/info/post_info.php", "action=del&uid=1&id=" + one.mmb.data.get(0).id);
		pull(one.findViewById(R.id.my_SwipyRefreshLayout), 100, 500);
		Wait.until("the empty refresh", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		// After a refresh that returns no rows, the list is emptied instead of keeping the deleted
		// row.
		assertEquals(0, rows.getCount());
	}

	@Test
	public void searchFindsPublishedItemsOnlyAndOpensThem() throws Exception {
		// One published (is_up=1) and one draft (is_up=0) item share a unique word, so the search
		// result is fully known.
		String word = TestApp.newName("搜");
		TestApp.post("/api/moudle/work/info/post_info.php", "action=add&uid=1&w_i_t_id=1&is_link=0&is_up=1&title=" + word + "发布");
		TestApp.post("/api/moudle/work/info/post_info.php", "action=add&uid=1&w_i_t_id=1&is_link=0&is_up=0&title=" + word + "草稿");
		String name = TestApp.newName("sea");
		TestApp.register(name);
		TestApp.login(name, "123456");
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		home.findViewById(R.id.com_title_search).performClick();
		Activity search = Robolectric.buildActivity(GlobalSearchActivity.class, next()).setup().get();
		assertEquals("搜索信息", ((TextView) search.findViewById(R.id.com_title_title)).getText().toString());
		ListView list = (ListView) search.findViewById(R.id.global_choice_list);

		((TextView) search.findViewById(R.id.et_search_key)).setText(word);
		search.findViewById(R.id.ib_search_matter).performClick();
		// The adapter is set only when results arrive; exactly one row, the published item, must
		// show.
		Wait.until("the results", () -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		assertEquals(word + "发布", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent open = next();
		// The opened page's from field carries the found item's title.
		assertEquals(word + "发布", gdb(open).from);
		GlobalDetailActivity page = Robolectric.buildActivity(GlobalDetailActivity.class, open).setup().get();
		assertEquals(gdb(open).link_url, shadowOf((WebView) page.findViewById(R.id.detail_web_webview)).getLastLoadedUrl());
		assertTrue(get(gdb(open).link_url).contains(word + "发布"));
		page.findViewById(R.id.com_bottom_image2).performClick();
		Wait.until("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		((TextView) search.findViewById(R.id.et_search_key)).setText(word + "草稿");
		search.findViewById(R.id.ib_search_matter).performClick();
		Wait.until("no result", () -> "搜索结果为空".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) search.findViewById(R.id.et_search_key)).setText(" ");
		search.findViewById(R.id.ib_search_matter).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
	}
}
