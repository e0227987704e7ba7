/*
 * Drives the contact screens under Robolectric against the test server. Each test registers fresh
 * users through TestApp.post, links them as contacts, logs in and builds an activity, then acts on
 * its views directly or through synthetic touch events. names reads the list's Friend items back
 * as text, layOut gives views a real size so child views and touch coordinates exist, and contacts
 * asks the server for the stored list to confirm what the screens showed. Replies arrive
 * asynchronously, so every step that depends on one waits with Wait.until before asserting.
 */
package com.dravolor.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.R;
import com.dravolor.TestApp;
import com.dravolor.Wait;
import com.dravolor.bean.Friend;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** The rows' names as shown ("name(remark)"), without header and footer rows. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Friend f = (Friend) list.getItemAtPosition(i);
			// Every adapter position is visited but only non-null Friend items are kept. A remark
			// is shown in brackets only when present: 赵六 with remark 小赵 gives 赵六(小赵), and a null
			// or empty remark gives just 赵六.
			if (f != null) {
				names.add(f.username + (f.remark == null || f.remark.isEmpty() ? "" : "(" + f.remark + ")"));
			}
		}
		return names;
	}

	/** Lays the view out 480 px square, as a screen would. */
	static void layOut(View v) {
		// EXACTLY 480 on both axes forces the size. Without a measure and layout pass the list
		// creates no child views, so getChildAt and the touch coordinates used in the tests would
		// find nothing.
		int spec = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
		v.measure(spec, spec);
		v.layout(0, 0, 480, 480);
	}

	static void touch(View v, int action, int x, int y) {
		// Each call builds a single-pointer event with down time 0, so a DOWN/MOVE/UP gesture is
		// just successive calls on the same view.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	static int user(String realname) throws Exception {
		// The login name is fresh on each call, so tests never share accounts. The real name is
		// set by a separate edit request and URL-encoded because it is Chinese text sent as form
		// data.
		int id = TestApp.register(TestApp.newName("con"));
		TestApp.post("/api/moudle/user/post_reg.php?action=edit", "id=" + id + "&realname=" + URLEncoder.encode(realname, "UTF-8"));
		return id;
	}

	static JSONArray contacts(int uid) throws Exception {
		// Asks for positions 0 to 300, so the returned data array covers the whole list for the
		// few contacts these tests create.
		return TestApp.post("/api/moudle/work/contact/get_contacts.php?action=list", "uid=" + uid + "&start=0&end=300").optJSONArray("data");
	}

	@Test
	public void listsByPinyinFiltersRemarksDeletesAndOpensAContact() throws Exception {
		String me = TestApp.newName("cme");
		int uid = TestApp.register(me);
		// The names are chosen so pinyin order (an before zhao) differs from the order they are
		// added in, which the sort assertion below depends on.
		int zhao = user("赵六"), an = user("安七");
		for (int c : new int[] { zhao, an }) {
			TestApp.post("/api/moudle/work/contact/get_contacts.php?action=add", "uid=" + uid + "&contact_id=" + c);
		}
		TestApp.login(me, "123456");
		MyContactsActivity a = Robolectric.buildActivity(MyContactsActivity.class).setup().get();
		ListView list = a.listView;
		// The list fills asynchronously; asserting before both rows exist would fail depending on
		// timing.
		Wait.until("the contacts", () -> names(list).size() == 2);
		assertEquals(Arrays.asList("安七", "赵六"), names(list));

		// The filter takes effect at once, since the next line asserts with no wait.
		a.searchText.setText("赵");
		assertEquals(Arrays.asList("赵六"), names(list));
		// Long-pressing position 0, the only row the filter leaves, opens the remark dialog, which
		// is then read back with getLatestDialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.contentView)).setText("小赵");
		d.findViewById(R.id.confirmBtn).performClick();
		Wait.until("the remark", () -> names(list).contains("赵六(小赵)"));
		assertEquals("修改备注成功", ShadowToast.getTextOfLatestToast());

		// Row 0 is 安七 here, not 赵六, so after the remark reload the list shows every contact again
		// even though the search text is unchanged. The detail intent must carry that contact's
		// uid and realname.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactsDeatilActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(an, detail.getIntExtra("uid", 0));
		assertEquals("安七", detail.getStringExtra("realname"));

		// Typing the filter again leaves 赵六 as the single row, the contact the swipe will delete;
		// layOut then gives that row a width for the coordinates below.
		a.searchText.setText("赵");
		layOut(list);
		// Each row is a ViewGroup whose second child is the swipe menu, and that menu's second
		// child holds the delete label.
		View menu = ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		assertEquals("删除", ((TextView) ((ViewGroup) menu).getChildAt(1)).getText().toString());
		// The gesture runs at mid-height of row 0, dragging left from x 400 to 100. Afterwards the
		// row's scrollX must equal the menu width, meaning the menu is fully uncovered.
		int y = list.getChildAt(0).getHeight() / 2;
		touch(list, MotionEvent.ACTION_DOWN, 400, y);
		touch(list, MotionEvent.ACTION_MOVE, 300, y);
		touch(list, MotionEvent.ACTION_MOVE, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);
		assertEquals(menu.getWidth(), list.getChildAt(0).getScrollX());
		// A tap at x 470, near the right edge of the 480 px list, lands on the uncovered menu and
		// deletes the contact.
		touch(list, MotionEvent.ACTION_DOWN, 470, y);
		touch(list, MotionEvent.ACTION_UP, 470, y);
		Wait.until("the deletion", () -> names(list).isEmpty());
		assertEquals("删除联系人成功", ShadowToast.getTextOfLatestToast());
		// The server must now hold only 安七, which shows the delete reached it and removed the
		// right contact.
		JSONArray left = contacts(uid);
		assertEquals(1, left.length());
		assertEquals(an, left.getJSONObject(0).getInt("id"));
	}

	@Test
	public void tappingTheMoreFooterDoesNothing() throws Exception {
		String me = TestApp.newName("cft");
		int uid = TestApp.register(me);
		TestApp.post("/api/moudle/work/contact/get_contacts.php?action=add", "uid=" + uid + "&contact_id=" + user("孙九"));
		TestApp.login(me, "123456");
		MyContactsActivity a = Robolectric.buildActivity(MyContactsActivity.class).setup().get();
		ListView list = a.listView;
		Wait.until("the contact", () -> names(list).size() == 1);
		// Drains any activities started while loading, so the later assertNull only sees what the
		// footer tap started.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
		layOut(list);
		// With one contact, the footer is child 1, right after the single row.
		View footer = list.getChildAt(1);
		assertEquals("更多", ((TextView) footer).getText().toString());
		// The tap hits the footer's vertical middle; x 240 is the middle of the 480 px layout.
		int y = footer.getTop() + footer.getHeight() / 2;
		touch(list, MotionEvent.ACTION_DOWN, 240, y);
		touch(list, MotionEvent.ACTION_UP, 240, y);
		// Lets 2 s of main-looper time pass, so any delayed reaction to the tap has run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		// The second round holds the press for 2 s before release, making it a long press. The
		// latest dialog must stay the same object, so no dialog opened.
		Dialog before = ShadowDialog.getLatestDialog();
		touch(list, MotionEvent.ACTION_DOWN, 240, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		touch(list, MotionEvent.ACTION_UP, 240, y);
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void searchesAUserAndAddsThemOnce() throws Exception {
		String me = TestApp.newName("cse"), other = TestApp.newName("cso");
		int uid = TestApp.register(me), otherId = TestApp.register(other);
		TestApp.login(me, "123456");
		SearchContactActivity a = Robolectric.buildActivity(SearchContactActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		// Two texts typed in a row start two searches, and the 2 s wait lets both replies return.
		// The list must then show only the full name, so the reply for the shorter prefix must not
		// leave its rows behind.
		a.searchView.setText(other.substring(0, other.length() - 1));
		a.searchView.setText(other);
		long end = System.currentTimeMillis() + 2000;
		Wait.until("both replies", () -> System.currentTimeMillis() > end);
		assertEquals(Arrays.asList(other), names(list));
		// In this list the result sits at position 1. The first click adds the user; the second
		// must be refused with the already-added toast, and the server must still hold exactly one
		// contact.
		list.performItemClick(null, 1, 1);
		Wait.until("a toast", () -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(otherId, contacts(uid).getJSONObject(0).getInt("id"));
		list.performItemClick(null, 1, 1);
		Wait.until("a toast", () -> "已经添加为联系人".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, contacts(uid).length());
	}

	private static void networkMessage() {
		Wait.until("the network message", () -> "网络不给力，请检查你的网络配置".equals(ShadowToast.getTextOfLatestToast()));
		// The reset matters: without it, the next wait would pass on this same toast even if the
		// next action produced none.
		ShadowToast.reset();
	}

	@Test
	public void withoutNetworkTheContactScreensSaySo() throws Exception {
		String me = TestApp.newName("cnm"), other = TestApp.newName("cno");
		int uid = TestApp.register(me), otherId = TestApp.register(other);
		TestApp.post("/api/moudle/work/contact/get_contacts.php?action=add", "uid=" + uid + "&contact_id=" + otherId);
		TestApp.login(me, "123456");
		// Both screens are loaded while online, so the offline actions below each have a contact
		// row or a search result to act on.
		MyContactsActivity a = Robolectric.buildActivity(MyContactsActivity.class).setup().get();
		ListView list = a.listView;
		Wait.until("the contact", () -> names(list).size() == 1);
		SearchContactActivity s = Robolectric.buildActivity(SearchContactActivity.class).setup().get();
		ListView found = (ListView) s.findViewById(R.id.listView);
		s.searchView.setText(other);
		Wait.until("the search", () -> names(found).size() == 1);
		// The finally block restores the network even when an assertion fails, so later tests run
		// online.
		TestApp.offline();
		try {
			// A fresh contacts screen built offline must raise the network toast from its initial
			// load alone.
			Robolectric.buildActivity(MyContactsActivity.class).setup();
			networkMessage();
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			Dialog d = ShadowDialog.getLatestDialog();
			((TextView) d.findViewById(R.id.contentView)).setText("小");
			d.findViewById(R.id.confirmBtn).performClick();
			networkMessage();
			found.performItemClick(null, 1, 1);
			networkMessage();
			s.searchView.setText(me);
			networkMessage();
			// The detail screen is built from an intent carrying only a uid; sending 1 point
			// offline must also end in the network toast.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsDeatilActivity.class).putExtra("uid", otherId);
			ContactsDeatilActivity c = Robolectric.buildActivity(ContactsDeatilActivity.class, intent).setup().get();
			c.editText1.setText("1");
			c.send.performClick();
			networkMessage();
		} finally {
			TestApp.online();
		}
	}

	@Test
	public void sendsPointsToAContactWithinTheBalance() throws Exception {
		String me = TestApp.newName("cpm");
		int uid = TestApp.register(me), other = user("钱八");
		// Sign-in gives the balance this test spends. 6 points are refused and 3 accepted, and the
		// server balance of 2 afterwards means sign-in credited 5 (5 - 3 = 2).
		TestApp.post("/api/moudle/user/post_point.php?action=signin", "uid=" + uid);
		TestApp.login(me, "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsDeatilActivity.class)
				.putExtra("uid", other).putExtra("realname", "钱八").putExtra("chatName", "qian");
		ContactsDeatilActivity a = Robolectric.buildActivity(ContactsDeatilActivity.class, intent).setup().get();
		assertEquals("钱八", a.realnameView.getText().toString());
		// An empty amount is rejected without waiting for any reply, since the toast is asserted
		// at once.
		a.send.performClick();
		assertEquals("积分额数不能为空", ShadowToast.getTextOfLatestToast());
		a.editText1.setText("6");
		a.send.performClick();
		// An amount above the balance is refused by making errorView visible, not with a toast.
		Wait.until("the refusal", () -> a.errorView.getVisibility() == View.VISIBLE);
		a.editText1.setText("3");
		a.send.performClick();
		Wait.until("a toast", () -> "积分红包发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful send finishes the screen.
		assertTrue(a.isFinishing());
		assertEquals("2", TestApp.post("/api/moudle/user/get_user.php?action=search", "id=" + uid).getString("point"));
		// The recipient's newest log entry must record +3, the sender's login name and the
		// red-packet message.
		String log = TestApp.post("/api/moudle/user/get_user_point_log.php?action=search", "uid=" + other).getJSONArray("data").getJSONObject(0).toString();
		assertTrue(log, log.contains("\"+3\"") && log.contains("\"from_name\":\"" + me + "\"") && log.contains("恭喜发财,大吉大利"));
	}
}
