/*
 * Exercises the publicity board end to end: the paged list with its expiry marks, search, the
 * detail page with text size, collecting and suggestions, the composer's drafts, preview and
 * publishing, and the saved-list tabs. Each test creates its own user and rows through
 * TestApp.post, using unique names from TestApp.newName. It then drives the activities under
 * Robolectric and waits for server replies with Wait.until. Several steps read state the app keeps
 * in static fields, such as PublicityDetailActivity.myDetailBean and
 * ReleaseSaveListFragment.releaseType, so the order of set-up inside a test matters. Paging,
 * pulling and row helpers come from PolicyTest.
 */
package com.dravolor;

import static com.dravolor.PolicyTest.clickRow;
import static com.dravolor.PolicyTest.get;
import static com.dravolor.PolicyTest.loadMore;
import static com.dravolor.PolicyTest.pull;
import static com.dravolor.PolicyTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.bean.PreViewBean;
import com.dravolor.bean.ReleaseBean;
import com.dravolor.constant.Constants;

import java.net.URLEncoder;
import org.json.JSONArray;
import org.json.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicityTest {

	/** Set-up: a published publicity of uid, as the composer would store it; returns its id. */
	static int publish(int uid, String title, String endtime) throws Exception {
		// is_up=1 stores the row as published, while the tests post 0 for drafts. Title and
		// derived content are URL-encoded because they hold non-ASCII text. builttime is fixed, so
		// only endtime varies between rows.
		return TestApp.post("/api/moudle/work/public/post_public.php", "action=add&is_up=1&uid=" + uid + "&title="
				+ URLEncoder.encode(title, "UTF-8") + "&content=" + URLEncoder.encode(title + "的内容", "UTF-8")
				+ "&builttime=2016-01-02&endtime=" + endtime).getInt("id");
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Dialog dialogSaying(String msg) {
		// Polls until the latest dialog has a message view holding exactly msg; the null checks
		// let it pass over dialogs without that view, such as progress dialogs.
		Wait.until("the dialog " + msg, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg) != null
				&& msg.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg)).getText().toString()));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void listMarksExpiredRowsPagesAndSearches() throws Exception {
		int uid = TestApp.register(TestApp.newName("pub"));
		String prefix = TestApp.newName("公示");
		// Nine filler rows plus an open one and an expired one give eleven rows under one unique
		// prefix, one more than the first page of 10, so a load-more has something to fetch.
		for (int i = 0; i < 9; i++) {
			publish(uid, prefix + "其他" + i, "2099-1-1");
		}
		publish(uid, prefix + "开放", "2099-1-1");
		// Posted last, the expired row is expected at the head of the list, which the row-0
		// assertions rely on.
		publish(uid, prefix + "过期", "2000-01-01");
		// The admin account is used here; the detail test shows that a plain user gets no compose
		// button.
		TestApp.login("admin", "123456");
		ActivityController<PublicityActivity> controller = Robolectric.buildActivity(PublicityActivity.class).setup();
		PublicityActivity activity = controller.get();
		AbsListView list = (AbsListView) activity.findViewById(R.id.publicity_listView);
		Wait.until("the list", () -> list.getCount() == 10);
		// Pausing and resuming must leave the board at one page of 10 rows.
		controller.pause().resume();
		list.scrollListBy(300);
		Wait.until("the list again", () -> list.getCount() == 10);
		assertEquals(prefix + "过期", rowText(list, 0, R.id.title));
		// Only the expired row shows the timeout marker; row 1 ends in the future.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.publicity_timeout).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.publicity_timeout).getVisibility());
		// Tapping the expired row starts nothing and only toasts, so clickRow returns null.
		assertNull(clickRow(activity, list, 0));
		assertEquals("该条公告过期啦~", ShadowToast.getTextOfLatestToast());
		assertEquals(PublicityDetailActivity.class.getName(), clickRow(activity, list, 1).getComponent().getClassName());
		// The click leaves the chosen row in a static field of the detail activity.
		assertEquals(prefix + "开放", PublicityDetailActivity.myDetailBean.title);
		loadMore(activity, list);
		// Only the arrival of a second page is checked, since rows published by other tests can
		// also be on the board.
		Wait.until("the next page", () -> list.getCount() > 10);
		list.setSelection(0);
		Wait.until("the list's top", () -> !list.canScrollVertically(-1));
		pull((View) list.getParent(), 400);
		list.scrollListBy(300);
		// The refresh drops the extra page and returns to the first 10 rows.
		Wait.until("the refreshed list", () -> list.getCount() == 10);

		// For this admin, the compose button starts the composer.
		activity.findViewById(R.id.com_title_right).performClick();
		assertEquals(PublicityReleaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.com_title_search).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Constants.Publicity_search_url, ((GlobalDetailBean) intent.getSerializableExtra("gdb")).link_url);
		GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class, intent).setup().get();
		assertEquals("搜索公示", text(search, R.id.com_title_title));
		((TextView) search.findViewById(R.id.et_search_key)).setText(prefix + "开");
		search.findViewById(R.id.ib_search_matter).performClick();
		AbsListView found = (AbsListView) search.findViewById(R.id.global_choice_list);
		Wait.until("the results", () -> found.getAdapter() != null);
		assertEquals(1, found.getCount());
		assertEquals(prefix + "开放", rowText(found, 0, R.id.textView1));
	}

	@Test
	public void emptyBoardShowsRowsOnResumeAndFailedPullsStop() throws Exception {
		// Empties the board: every published row is fetched and deleted by its id and owner uid.
		JSONArray rows = TestApp.post("/api/moudle/work/public/get_publics.php?action=search&is_up=1", "").getJSONArray("data");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			TestApp.post("/api/moudle/work/public/post_public.php?action=del", "id=" + row.getString("id") + "&uid=" + row.getString("uid"));
		}
		int uid = TestApp.register(TestApp.newName("pub"));
		TestApp.login("admin", "123456");
		ActivityController<PublicityActivity> controller = Robolectric.buildActivity(PublicityActivity.class).setup();
		View empty = controller.get().findViewById(R.id.nothing_layout), layout = controller.get().findViewById(R.id.my_SwipyRefreshLayout);
		Wait.until("the empty board", () -> empty.getVisibility() == View.VISIBLE);
		// The row is published while the board shows its empty view, so only the following resume
		// can bring it in.
		publish(uid, TestApp.newName("公示"), "2099-1-1");
		controller.pause().resume();
		AbsListView list = (AbsListView) controller.get().findViewById(R.id.publicity_listView);
		Wait.until("the new row", () -> list.getCount() == 1);
		// The empty view and the refresh layout swap visibility once rows exist.
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, layout.getVisibility());
		// With a single row, failedPullsStop sends both pulls to position 0, which is the top and
		// the end at once.
		PolicyTest.failedPullsStop(list);
	}

	@Test
	public void detailCollectsAndTakesSuggestions() throws Exception {
		String name = TestApp.newName("pub");
		int uid = TestApp.register(name);
		String title = TestApp.newName("公示");
		// A far-future end date keeps the row open, so tapping it opens the detail page instead of
		// the expiry toast.
		int id = publish(uid, title, "2099-12-31");
		// Logged in as the author rather than the admin, the board hides its compose button.
		TestApp.login(name, "123456");
		PublicityActivity board = Robolectric.buildActivity(PublicityActivity.class).setup().get();
		assertEquals(View.GONE, board.findViewById(R.id.com_title_right).getVisibility());
		AbsListView list = (AbsListView) board.findViewById(R.id.publicity_listView);
		// Waits for this title to be at the top, as the newest row.
		Wait.until("the list", () -> list.getCount() > 0 && title.equals(rowText(list, 0, R.id.title)));
		PublicityDetailActivity detail = Robolectric.buildActivity(PublicityDetailActivity.class, clickRow(board, list, 0))
				.setup().get();
		WebView web = (WebView) detail.findViewById(R.id.detail_web_webview);
		String link = PublicityDetailActivity.myDetailBean.link_url;
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// The page served at the link shows the content and a suggestion count, which is checked
		// again after a suggestion is sent.
		assertTrue(get(link).contains(title + "的内容"));
		assertTrue(get(link).contains("已收到意见 0 条"));
		WebSettings.TextSize size = web.getSettings().getTextSize();
		detail.findViewById(R.id.com_bottom_1).performClick();
		// The first bottom button steps the text size to the next TextSize constant in declaration
		// order; values()[ordinal + 1] throws if the size is already the last constant.
		assertEquals(WebSettings.TextSize.values()[size.ordinal() + 1], web.getSettings().getTextSize());

		detail.findViewById(R.id.com_bottom_2).performClick();
		// Collecting twice gives a success toast and then an already-collected toast; each wait
		// matches its exact text, so the second wait cannot be met by the first reply.
		Wait.until("the collect reply", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.com_bottom_2).performClick();
		Wait.until("the second reply", () -> "已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));

		detail.findViewById(R.id.com_bottom_3).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// The suggestion box gets the publicity id as a String extra, so it is compared with
		// String.valueOf(id).
		assertEquals(String.valueOf(id), intent.getStringExtra("w_p_id"));
		PublicitySuggestionActivity box = Robolectric.buildActivity(PublicitySuggestionActivity.class, intent).setup().get();
		box.findViewById(R.id.submit).performClick();
		// An empty submission is refused with a toast.
		assertEquals("不可以提交空白哦", ShadowToast.getTextOfLatestToast());
		((TextView) box.findViewById(R.id.suggestedit)).setText("建议延长公示期");
		box.findViewById(R.id.submit).performClick();
		dialogSaying("提交成功").findViewById(R.id.alert_positive).performClick();
		// Confirming the success dialog closes the box, and the page's count goes from 0 to 1.
		assertTrue(box.isFinishing());
		assertTrue(get(link).contains("已收到意见 1 条"));
	}

	@Test
	public void composerSavesADraftThatReopensAndIsPublishedWithItsEndDate() throws Exception {
		String name = TestApp.newName("pub");
		TestApp.register(name);
		TestApp.login(name, "123456");
		PublicityReleaseActivity composer = Robolectric.buildActivity(PublicityReleaseActivity.class).setup().get();
		// Both date fields default to today in yyyy-MM-dd, so the expected value is formatted the
		// same way in the default time zone.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, text(composer, R.id.release_edit_time));
		assertEquals(today, text(composer, R.id.release_timeout_time));
		composer.findViewById(R.id.com_bottom_3).performClick();
		// Publishing with an empty title and content is refused.
		assertEquals("请把信息输入完整", ShadowToast.getTextOfLatestToast());
		String title = TestApp.newName("草稿");
		((TextView) composer.findViewById(R.id.release_edit_title)).setText(title);
		((TextView) composer.findViewById(R.id.release_edit_content)).setText("第一条 a+b 100%");
		composer.findViewById(R.id.com_bottom_2).performClick();
		dialogSaying("保存成功").findViewById(R.id.alert_positive).performClick();
		// Saving finishes the composer, yet its views still take the click below.
		assertTrue(composer.isFinishing());

		composer.findViewById(R.id.com_title_right).performClick();
		Intent drafts = shadowOf(composer).getNextStartedActivity();
		assertEquals(ReleaseSaveListActivity.class.getName(), drafts.getComponent().getClassName());
		android.app.Activity saved = Robolectric.buildActivity(ReleaseSaveListActivity.class, drafts).setup().get();
		// Type 0 is the drafts tab; the new user has exactly one draft.
		AbsListView draftList = savedList(saved, 0);
		Wait.until("the draft", () -> draftList.getCount() == 1);
		assertEquals(title, rowText(draftList, 0, R.id.title));
		Intent reopen = clickRow(saved, draftList, 0);
		// The draft row opens the composer with the draft as a ReleaseBean.Bean extra under "bb".
		assertEquals(title, ((ReleaseBean.Bean) reopen.getSerializableExtra("bb")).title);
		ActivityController<PublicityReleaseActivity> reopened = Robolectric.buildActivity(PublicityReleaseActivity.class, reopen).setup();
		composer = reopened.get();
		assertEquals(title, text(composer, R.id.release_edit_title));
		assertEquals("第一条 a+b 100%", text(composer, R.id.release_edit_content));
		((TextView) composer.findViewById(R.id.release_edit_content)).setText("第二稿");
		composer.findViewById(R.id.com_bottom_1).performClick();
		Intent preview = shadowOf(composer).getNextStartedActivity();
		assertEquals(GlobalPreViewActivity.class.getName(), preview.getComponent().getClassName());
		// The preview carries the edited text, not the saved one.
		assertEquals("第二稿", ((PreViewBean) preview.getSerializableExtra("pb")).content);
		// Going through stop and restart must keep the unsaved edit in the field.
		reopened.pause().stop().restart().start().resume();
		assertEquals("第二稿", text(composer, R.id.release_edit_content));

		Calendar ended = Calendar.getInstance();
		// September 9 of last year is already past, so the published row must show as expired.
		ended.set(ended.get(Calendar.YEAR) - 1, Calendar.SEPTEMBER, 9);
		composer.findViewById(R.id.release_timeout_time).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(ended.get(Calendar.YEAR), ended.get(Calendar.MONTH), ended.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the dialog's click posted, so the field has its new
		// text before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The field shows the date unpadded (month and day as 9), while the stored endtime below
		// is compared zero-padded in yyyy-MM-dd (09).
		assertEquals(new SimpleDateFormat("yyyy-M-d").format(ended.getTime()), text(composer, R.id.release_timeout_time));
		composer.findViewById(R.id.com_bottom_3).performClick();
		dialogSaying("发布成功").findViewById(R.id.alert_positive).performClick();

		PublicityActivity board = Robolectric.buildActivity(PublicityActivity.class).setup().get();
		AbsListView list = (AbsListView) board.findViewById(R.id.publicity_listView);
		Wait.until("the published row", () -> list.getCount() > 0 && title.equals(rowText(list, 0, R.id.title)));
		// pbList is read straight from the board to get the endtime the server stored.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(ended.getTime()), board.pbList.get(0).endtime);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.publicity_timeout).getVisibility());
		assertTrue(get(board.pbList.get(0).link_url).contains("第二稿"));
		// The static releaseType is set before the activity is built; savedList still finds tabs
		// by each fragment's own type.
		ReleaseSaveListFragment.releaseType = 1;
		android.app.Activity lists = Robolectric.buildActivity(ReleaseSaveListActivity.class).setup().get();
		AbsListView published = savedList(lists, 1);
		Wait.until("the published list", () -> published.getCount() == 1);
		assertEquals(title, rowText(published, 0, R.id.title));
		// showedToast looks at every toast shown since the last reset, so the empty-drafts message
		// counts even if another toast came after it.
		Wait.until("no draft left", () -> ShadowToast.showedToast("未发布暂无数据"));
	}

	@Test
	public void composerReportsAFailedSaveAndARefusedEdit() throws Exception {
		String name = TestApp.newName("pub");
		int uid = TestApp.register(name);
		TestApp.login(name, "123456");
		// Bean is an inner class, so creating it needs a ReleaseBean instance.
		ReleaseBean.Bean bb = new ReleaseBean().new Bean();
		// A real draft id is taken from the server and that row is then deleted, so the composer
		// edits a publicity that no longer exists.
		bb.id = String.valueOf(TestApp.post("/api/moudle/work/public/post_public.php", "action=add&is_up=0&uid=" + uid
				+ "&title=t&content=c&builttime=2016-01-02&endtime=2099-01-01").getInt("id"));
		bb.title = "删掉的草稿";
		bb.content = "c";
		bb.builttime = "2016-01-02";
		bb.endtime = "2099-01-01";
		TestApp.post("/api/moudle/work/public/post_public.php?action=del", "id=" + bb.id + "&uid=" + uid);
		PublicityReleaseActivity composer = Robolectric.buildActivity(PublicityReleaseActivity.class,
				new Intent().putExtra("bb", bb)).setup().get();
		try {
			TestApp.offline();
			composer.findViewById(R.id.com_bottom_2).performClick();
			// The latest dialog right after the click is taken as the progress dialog; the wait
			// ends when it is dismissed.
			Dialog progress = ShadowDialog.getLatestDialog();
			Wait.until("the failed save", () -> !progress.isShowing());
			assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		} finally {
			TestApp.online();
		}
		// Back online, both saving and publishing reach the server and are refused for the missing
		// publicity.
		for (int button : new int[] { R.id.com_bottom_2, R.id.com_bottom_3 }) {
			ShadowToast.reset();
			composer.findViewById(button).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			Wait.until("the refusal", () -> !progress.isShowing());
			assertEquals("公示不存在", ShadowToast.getTextOfLatestToast());
		}
		// Neither failure closes the composer.
		assertFalse(composer.isFinishing());
	}

	@Test
	public void draftsListKeepsItsTabsWhenMadeAgainAndDeletesTheTappedRows() throws Exception {
		String name = TestApp.newName("pub");
		int uid = TestApp.register(name);
		for (String title : new String[] { "甲", "乙", "丙" }) {
			TestApp.post("/api/moudle/work/public/post_public.php", "action=add&is_up=0&uid=" + uid + "&title=" + title
					+ "&content=c&builttime=2016-01-02&endtime=2099-01-01");
		}
		TestApp.login(name, "123456");
		// releaseType is set to 1 before the activity is built and recreated; the drafts tab must
		// still be present afterwards.
		ReleaseSaveListFragment.releaseType = 1;
		ActivityController<ReleaseSaveListActivity> controller = Robolectric.buildActivity(ReleaseSaveListActivity.class).setup();
		controller.recreate();
		AbsListView drafts = savedList(controller.get(), 0);
		Wait.until("the drafts", () -> drafts.getCount() == 3);
		// Goes through the laid-out child views, not the adapter, so the click lands on the real
		// on-screen row; the second child of the row's second child is the view tapped to delete
		// it.
		View first = ((ViewGroup) ((ViewGroup) drafts.getChildAt(0)).getChildAt(1)).getChildAt(1);
		View second = ((ViewGroup) ((ViewGroup) drafts.getChildAt(1)).getChildAt(1)).getChildAt(1);
		first.performClick();
		// The second tap comes before the first deletion has come back.
		second.performClick();
		Wait.until("both deletions", () -> drafts.getCount() == 1);
		// 甲, posted first, is the one left, which fits rows 0 and 1 being the two newer drafts.
		assertEquals("甲", rowText(drafts, 0, R.id.title));
	}

	/** The list of the saved-list tab whose type (1 published, 0 drafts) is given. */
	static AbsListView savedList(android.app.Activity activity, int type) {
		// Every fragment is cast to ReleaseSaveListFragment, so the activity must host no other
		// kind; the match uses each fragment's type field, not its position.
		for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			if (((ReleaseSaveListFragment) f).type == type) {
				return (AbsListView) f.getView().findViewById(R.id.save_listView);
			}
		}
		// A missing tab fails the test instead of returning null.
		throw new AssertionError("no tab of type " + type);
	}
}
