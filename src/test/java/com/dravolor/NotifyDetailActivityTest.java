/*
 * Covers the notice detail, forwarding and readers screens end to end. Notices are posted through
 * NotifyActivityTest's helper, opened as a chosen user and forwarded to a contact. The result is
 * then checked on the readers screen, whose groups are the direct recipients and whose children
 * are the users each of them forwarded to. Fetching a notice's page stands in for the WebView
 * loading it, and the readers checks expect that fetch to count as reading.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.bean.NotifyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class NotifyDetailActivityTest {

	/** What the WebView would be served for this address. */
	static String load(String url) throws Exception {
		// The \A delimiter makes the whole stream a single token, so next returns the entire body.
		return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Group rows ("name:read") of the readers screen, each followed by its children's rows. */
	static String readers(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			android.view.View row = a.getGroupView(g, false, null, list);
			sb.append(text(row, R.id.nameView)).append(':').append(text(row, R.id.addView)).append(' ');
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				row = a.getChildView(g, c, false, null, list);
				// The '-' prefix marks a child, so b forwarding to c gives "b:未读 -c:已读".
				sb.append('-').append(text(row, R.id.nameView)).append(':').append(text(row, R.id.addView)).append(' ');
			}
		}
		// trim drops the trailing space, so expected strings end without one.
		return sb.toString().trim();
	}

	static ExpandableListView openReaders(int id, String expected) {
		NotifyPerActivity per = Robolectric.buildActivity(NotifyPerActivity.class,
				new Intent().putExtra("id", id + "")).setup().get();
		assertEquals("阅读人列表", ((TextView) per.findViewById(R.id.com_title_title)).getText().toString());
		ExpandableListView list = (ExpandableListView) per.findViewById(R.id.save_listView);
		// Polls until the adapter exists and the text matches, because the read states arrive from
		// the server after setup.
		Wait.until("the readers", () -> list.getExpandableListAdapter() != null && readers(list).equals(expected));
		return list;
	}

	@Test
	public void detailShowsThePageAndForwardsToAChosenContact() throws Exception {
		String u = TestApp.newName("du"), b = TestApp.newName("db"), c = TestApp.newName("dc");
		int uid = TestApp.register(u), bid = TestApp.register(b), cid = TestApp.register(c);
		// u and b are direct recipients; c receives the notice only later, through forwarding.
		int id = NotifyActivityTest.notice("转发" + u, "2023-03-03", 1, uid, bid);
		for (int contact : new int[] { bid, cid })
			TestApp.post("/api/moudle/work/contact/get_contacts.php?action=add", "uid=" + uid + "&contact_id=" + contact);
		TestApp.login(u, "123456");
		NotifyActivity list = Robolectric.buildActivity(NotifyActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.notify_listView);
		Wait.until("the notice", () -> rows.getAdapter().getCount() == 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();

		NotifyDetailActivity detail = Robolectric.buildActivity(NotifyDetailActivity.class, intent).setup().get();
		assertEquals("通知", ((TextView) detail.findViewById(R.id.com_title_title)).getText().toString());
		String page = shadowOf((WebView) detail.findViewById(R.id.detail_web_webview)).getLastLoadedUrl();
		// The WebView loads the link_url carried by the bean from the list click.
		assertEquals(((NotifyBean) intent.getSerializableExtra("ndb")).getLink_url(), page);
		assertTrue(load(page).contains("<h2>转发" + u + "</h2>"));

		detail.findViewById(R.id.com_bottom_image3).performClick();
		Dialog chose = ShadowDialog.getLatestDialog();
		assertEquals("选择发送人", ((TextView) chose.findViewById(R.id.com_title_title)).getText().toString());
		ListView contacts = (ListView) chose.findViewById(R.id.listView);
		Wait.until("the contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
		// b, already a recipient, shows as unread; c, who is not a recipient, shows no read mark.
		assertEquals(Arrays.asList("未读", ""), NotifyActivityTest.rows(contacts, R.id.read));
		// Row 1 is c, the contact without a read mark.
		contacts.performItemClick(contacts.getAdapter().getView(1, null, contacts), 1, 1);
		try {
			// Both offline modes must toast the network message and leave no dialog showing, while
			// the selection stays in place for the retry below.
			for (boolean emptyErrors : new boolean[] { false, true }) {
				TestApp.offline(emptyErrors);
				ShadowToast.reset();
				chose.findViewById(R.id.com_title_right).performClick();
				Wait.until("the failure", () -> "网络不给力，请检查你的网络配置".equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			TestApp.online();
		}
		chose.findViewById(R.id.com_title_right).performClick();
		Wait.until("the reply", () -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("转发成功", text(done.getWindow().getDecorView(), R.id.alert_msg));
		done.findViewById(R.id.alert_positive).performClick();
		// Confirming the success alert finishes the detail screen.
		assertTrue(detail.isFinishing());

		// u is listed as read after the page was fetched above. c, forwarded by u, sits under u,
		// and b stays unread.
		openReaders(id, u + ":已读 -" + c + ":未读 " + b + ":未读");
	}

	@Test
	public void readersGroupTheForwardedUnderTheirForwarder() throws Exception {
		String a = TestApp.newName("ra"), b = TestApp.newName("rb"), c = TestApp.newName("rc");
		int aid = TestApp.register(a), bid = TestApp.register(b), cid = TestApp.register(c);
		int id = NotifyActivityTest.notice("阅读" + a, "2023-04-04", 1, aid, bid);
		// b forwards to c directly through the API, then fetching the page with c's uid marks c as
		// read.
		TestApp.post("/api/moudle/work/notice/post_notice.php?action=turn", "uid=" + bid + "&id=" + id + "&user_uids=[" + cid + "]");
		load("http://server.example/api/moudle/work/notice/notice.php?id=" + id + "&uid=" + cid);
		TestApp.login(b, "123456");
		ExpandableListView list = openReaders(id, a + ":未读 " + b + ":未读 -" + c + ":已读");
		// Group 0 (a) has no children, so a click leaves it collapsed; group 1 (b) holds c and
		// expands.
		list.performItemClick(null, 0, 0);
		assertFalse(list.isGroupExpanded(0));
		list.performItemClick(null, 1, 1);
		assertTrue(list.isGroupExpanded(1));
	}

	@Test
	public void forwardingADeletedNoticeTellsWhy() throws Exception {
		String u = TestApp.newName("dd");
		NotifyBean ndb = new NotifyBean();
		// The notice is posted and then deleted as admin. The bean gets only an id and a link_url,
		// which is all the detail screen needs here.
		ndb.setId(NotifyActivityTest.notice("删除" + u, "2023-05-05", 1, TestApp.register(u)));
		ndb.setLink_url("http://server.example/api/moudle/work/notice/notice.php?id=" + ndb.getId());
		TestApp.post("/api/moudle/work/notice/post_notice.php?action=del&id=" + ndb.getId(), "uid=1");
		TestApp.login(u, "123456");
		NotifyDetailActivity detail = Robolectric.buildActivity(NotifyDetailActivity.class,
				new Intent().putExtra("ndb", ndb)).setup().get();
		// Clicking the third bottom label, instead of its image, starts forwarding too.
		detail.findViewById(R.id.com_bottom_name_3).performClick();
		Wait.until("the reason", () -> "通知不存在".equals(ShadowToast.getTextOfLatestToast()));
		// When the server reports the notice gone, the contact list stays empty.
		assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).getCount());
	}
}
