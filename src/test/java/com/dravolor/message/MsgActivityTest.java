/*
 * Tests the message centre, contact profile, one-to-one chat and group rooms over XMPP. User A is
 * registered fresh and logged in through the app, which sets Constants.USER_NAME once its XMPP
 * login is done; user B is a seeded account opened as a separate smack connection, disconnected
 * after each test. Screens are driven by replaying the intents that each one starts, and lists are
 * compared as text: every adapter row is drawn and its visible TextView texts joined. Unique
 * bodies from TestApp.newName keep messages left by earlier runs from matching.
 */
package com.dravolor.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.HallActivity;
import com.dravolor.LoginActivity;
import com.dravolor.R;
import com.dravolor.TestApp;
import com.dravolor.Wait;
import com.dravolor.bean.Friend;
import com.dravolor.constant.Constants;
import com.dravolor.util.PinyinUtils;
import com.dravolor.xmpp.XmppConnection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat over XMPP against the running prosody and backend stand-in: user A goes through the app's
 * screens, user B (a seeded user, so that A's contact list holds B) is a plain smack connection.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {
	/**
	 * Holds every connection that connect opens, so closeOthers can disconnect them after each
	 * test, failed or not.
	 */
	private final List<XMPPConnection> others = new ArrayList<XMPPConnection>();

	@After
	public void closeOthers() {
		for (XMPPConnection c : others)
			c.disconnect();
	}

	/** Registers and logs in a fresh user A through the login screen, HTTP then XMPP. */
	private static String loginA() throws Exception {
		String a = TestApp.newName("im");
		TestApp.register(a);
		TestApp.login(a, "123456");
		// The HTTP login returns before XMPP is up, so this waits until the app has set the user
		// name.
		Wait.until("the XMPP login", () -> a.equals(Constants.USER_NAME));
		// Empties the queue of started activities so later peeks and reads see only what the test
		// itself triggers.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			; // the login screen's HomeActivity
		return a;
	}

	private XMPPConnection connect(String user, String resource) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(Constants.SERVER_HOST, Constants.SERVER_PORT,
				Constants.SERVER_NAME);
		// With security mode disabled the connection is not upgraded to TLS.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(config);
		c.connect();
		others.add(c);
		// Each caller picks the resource; the takeover test logs A's own account in again under
		// android.
		c.login(user, "123456", resource);
		return c;
	}

	/** The next message with this body that reaches the collector (earlier runs may have left others). */
	private static Message next(PacketCollector in, String body) {
		// Polls in 500 ms steps for up to 15 seconds and skips messages with other bodies.
		long end = System.currentTimeMillis() + 15000;
		for (Packet p; System.currentTimeMillis() < end;)
			if ((p = in.nextResult(500)) != null && body.equals(((Message) p).getBody()))
				return (Message) p;
		throw new AssertionError("no message " + body);
	}

	private static void send(XMPPConnection from, String to, String body) {
		// A chat-type message addressed to the full JID that the app's own helper builds from the
		// user name.
		Message m = new Message(XmppConnection.getFullUsername(to), Message.Type.chat);
		m.setBody(body);
		from.sendPacket(m);
	}

	/** The texts of every row of a list, one row a line, as the adapter draws them. */
	private static String rows(ListView list) {
		// Each row ends with a newline and each text with a space, so a row holding a name and a
		// body reads "name body \n".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// Hidden texts are left out so a row reads as the user sees it; children are visited in
		// order, depth first.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	private static int rowOf(ListView list, String text) {
		// Returns the first row whose line contains the text, and fails showing the whole list
		// when none does.
		String[] lines = rows(list).split("\n");
		for (int i = 0; i < lines.length; i++)
			if (lines[i].contains(text))
				return i;
		throw new AssertionError(text + " not in " + rows(list));
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Checks that the intent targets the expected screen before building that screen from it.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent next(Activity from) {
		// Only peeks while waiting, so the intent stays queued until it is taken on the next line.
		Wait.until("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	private static ListView tab(MsgActivity msg, int index, String tag) {
		// The tab's fragment is attached after the switch, so this waits for it by tag before
		// reading its list.
		msg.getTabHost().setCurrentTab(index);
		Wait.until(tag, () -> msg.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return (ListView) msg.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listView);
	}

	/** G2-J39: the hall's tile 7 opens the message centre; its three tabs show what A has. */
	@Test
	public void messageCentreShowsConversationsContactsAndRooms() throws Exception {
		String a = loginA();
		String body = TestApp.newName("hello");
		// B writes first so A has a conversation to list; the wait holds until the app has stored
		// it.
		send(connect("lisi", "test"), a, body);
		Wait.until("B's message", () -> !XmppConnection.getInstance().getMessages("lisi", 0).isEmpty());

		Activity hall = Robolectric.buildActivity(HallActivity.class).setup().get();
		// Tile 7 of the hall opens the message centre, built from the intent the click recorded.
		hall.findViewById(R.id.hall_menu_7).performClick();
		MsgActivity msg = start(MsgActivity.class, shadowOf(hall).getNextStartedActivity());
		String[] tags = { "conversation", "contacts", "group" }, titles = { "会话", "通讯录", "群组" };
		// Each tab's indicator view carries its title; the tab spec's shadow hands that view back.
		for (int i = 0; i < 3; i++)
			assertEquals(titles[i], ((TextView) ((ShadowTabHost.ShadowTabSpec) Shadow.extract(
					shadowOf(msg.getTabHost()).getSpecByTag(tags[i]))).getIndicatorAsView()).getText().toString());

		ListView conversations = tab(msg, 0, "conversation");
		// The single conversation row shows B's real name and the body just sent.
		assertEquals("李四 " + body + " \n", rows(conversations));
		conversations.performItemClick(null, 0, 0);
		Intent chat = shadowOf(msg).getNextStartedActivity();
		assertEquals("lisi", chat.getStringExtra("chatName"));
		// A one-to-one chat carries type 0; the room test later sees type 1.
		assertEquals(0, chat.getIntExtra("chatType", -1));
		String contacts = rows(tab(msg, 1, "contacts"));
		// The contacts tab must list three seeded users, B among them.
		assertTrue(contacts, contacts.contains("李四") && contacts.contains("张三") && contacts.contains("王管理"));
		ListView rooms = tab(msg, 2, "group");
		assertEquals(0, rooms.getAdapter().getCount());
		// An empty rooms list shows the empty view beside it.
		assertEquals(View.VISIBLE, ((View) rooms.getParent()).findViewById(R.id.emptyView).getVisibility());

		msg.findViewById(R.id.com_title_back).performClick();
		assertTrue(msg.isFinishing());
	}

	/** G2-J40, J41: a contact's row opens the profile, whose chat button opens the chat with them. */
	@Test
	public void contactProfileOpensAChat() throws Exception {
		loginA();
		MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView contacts = tab(msg, 1, "contacts");
		int row = rowOf(contacts, "李四");
		// Clicks by position, with the id argument set to the same row.
		contacts.performItemClick(null, row, row);
		Intent profile = shadowOf(msg).getNextStartedActivity();
		assertEquals("lisi", profile.getStringExtra("chatName"));

		FriendActivity friend = start(FriendActivity.class, profile);
		assertEquals("lisi", friend.nameView.getText().toString());
		// The login name shows at once while the other fields fill in once the profile request
		// returns, so the wait is on one of those.
		Wait.until("the profile", () -> "第二研究院".equals(friend.nickNameView.getText().toString()));
		assertEquals("李四", friend.realView.getText().toString());
		assertEquals("13800000003", friend.mobileView.getText().toString());
		friend.chatBtn.performClick();
		Intent chat = shadowOf(friend).getNextStartedActivity();
		assertEquals("lisi", chat.getStringExtra("chatName"));
		// Opening the chat also finishes the profile screen.
		assertTrue(friend.isFinishing());

		ChatActivity screen = start(ChatActivity.class, chat);
		assertEquals("李四", screen.titleView.getText().toString());
	}

	/** Chat: A's message reaches B, and B's reply shows in A's chat. */
	@Test
	public void chatMessageReachesTheOtherUserAndTheReplyComesBack() throws Exception {
		String a = loginA();
		XMPPConnection b = connect("lisi", "test");
		PacketCollector toB = b.createPacketCollector(new PacketTypeFilter(Message.class));
		ChatActivity chat = start(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ChatActivity.class).putExtra("chatName", "lisi").putExtra("realname", "李四"));

		String hello = TestApp.newName("hi");
		chat.msgText.setText(hello);
		chat.sendBtn.performClick();
		// Sending clears the input box.
		assertEquals("", chat.msgText.getText().toString());
		Message got = next(toB, hello);
		// The part before the slash is the sender's bare JID, which must be A's account.
		assertEquals(a + "@server.example", got.getFrom().split("/")[0]);

		String reply = TestApp.newName("re");
		send(b, a, reply);
		Wait.until("the reply", () -> rows(chat.msgList).contains(reply));
		// A's own message and B's reply are listed in order, each under its sender's user name.
		assertEquals(a + " " + hello + " \nlisi " + reply + " \n", rows(chat.msgList));
	}

	/**
	 * G2-J42: a room with a chosen member, made from the rooms tab: the member is invited, the room
	 * shows in the rooms tab with both members, and a message in it reaches the member.
	 */
	@Test
	public void groupChatRoomWithChosenMembers() throws Exception {
		loginA();
		XMPPConnection b = connect("lisi", "test");
		final String[] invited = new String[1];
		// Records the room B is invited to; the one-element array lets the lambda hand the room
		// back to the test.
		MultiUserChat.addInvitationListener(b, (conn, room, inviter, reason, password, message) -> invited[0] = room);

		MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
		tab(msg, 2, "group");
		msg.findViewById(R.id.createBtn).performClick();
		ChoseActivity chose = start(ChoseActivity.class, shadowOf(msg).getNextStartedActivity());
		int row = rowOf(chose.listView, "lisi");
		// Ticks B's row; the right button then shows the layout for entering the room name.
		chose.listView.performItemClick(null, row, row);
		chose.rightBtn.performClick();
		assertEquals(View.VISIBLE, chose.nameLayout.getVisibility());
		String name = TestApp.newName("room");
		chose.nameText.setText(name);
		// Submitting creates the room, invites the ticked members and starts the chat screen.
		chose.subBtn.performClick();

		Intent open = next(chose);
		assertEquals(name, open.getStringExtra("chatName"));
		assertEquals(1, open.getIntExtra("chatType", 0));
		// The chosen members arrive as their list's text, here holding one name.
		assertEquals("[lisi]", open.getStringExtra("friends"));
		Wait.until("the invitation", () -> invited[0] != null);
		// The invitation names the full room JID that the app builds from the room name.
		assertEquals(XmppConnection.getFullRoomname(name), invited[0]);
		MultiUserChat room = new MultiUserChat(b, invited[0]);
		room.join("lisi");

		ChatActivity chat = start(ChatActivity.class, open);
		// Repeats the join until it returns true, so A is in the room before sending.
		Wait.until("A in the room", () -> XmppConnection.getInstance().joinRoom(name));
		String hello = TestApp.newName("all");
		chat.msgText.setText(hello);
		chat.sendBtn.performClick();
		long end = System.currentTimeMillis() + 15000;
		Message got;
		// Polls B's side of the room in 500 ms steps for up to 15 seconds until the sent body
		// arrives, skipping other bodies.
		while ((got = room.nextMessage(500)) == null || !hello.equals(got.getBody()))
			assertTrue("no message in the room", System.currentTimeMillis() < end);
		// The sent body must also show in A's own chat list.
		Wait.until("the room's echo", () -> rows(chat.msgList).contains(hello));

		// A new message centre is built so its rooms tab loads the list afresh.
		ListView rooms = tab(Robolectric.buildActivity(MsgActivity.class).setup().get(), 2, "group");
		Wait.until("the room in the list", () -> rooms.getAdapter().getCount() > 0);
		// The row shows the room name and its member count: A and B make 2.
		assertEquals(name + " 2人 \n", rows(rooms));
	}

	/** A room name must be letters, digits or Chinese; a room needs no member besides its owner. */
	@Test
	public void roomNameRuleAndARoomWithoutMembers() throws Exception {
		loginA();
		ChoseActivity chose = Robolectric.buildActivity(ChoseActivity.class).setup().get();
		chose.rightBtn.performClick();
		// An empty name, one with a space and one with punctuation are each refused with the same
		// toast, and no screen starts.
		for (String bad : new String[] { "", "a b", "房间!" }) {
			chose.nameText.setText(bad);
			chose.subBtn.performClick();
			assertEquals("房间名只能使用中文,英文或者数字", ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(chose).getNextStartedActivity());
		// A name of Chinese characters plus the unique suffix passes the rule.
		String name = TestApp.newName("独室");
		chose.nameText.setText(name);
		chose.subBtn.performClick();
		Intent open = next(chose);
		// No member was ticked, so the member list is empty; the name layout is hidden again after
		// submitting.
		assertEquals("[]", open.getStringExtra("friends"));
		assertEquals(View.GONE, chose.nameLayout.getVisibility());
	}

	/** The contacts tab's search keeps the rows whose name holds the text; no match leaves none; a letter of the side bar brings its first row to the top. */
	@Test
	public void contactSearchFiltersTheList() throws Exception {
		loginA();
		MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView contacts = tab(msg, 1, "contacts");
		int all = contacts.getAdapter().getCount();
		TextView search = (TextView) msg.findViewById(R.id.searchText);
		search.setText("李四");
		// Searching by the real name leaves only B's row, and clicking row 0 opens B, so clicks
		// follow the filtered list.
		assertEquals("李四 \n", rows(contacts));
		contacts.performItemClick(null, 0, 0);
		assertEquals("lisi", shadowOf(msg).getNextStartedActivity().getStringExtra("chatName"));
		search.setText("没有此人");
		assertEquals(0, contacts.getAdapter().getCount());
		search.setText("");
		// Clearing the search brings back every row.
		assertEquals(all, contacts.getAdapter().getCount());

		int w = 0;
		// Finds the first contact whose name's pinyin starts with W; the loop expects one to
		// exist.
		while (!PinyinUtils.getPingYin(((Friend) contacts.getAdapter().getItem(w)).username).toUpperCase().startsWith("W"))
			w++;
		View bar = ((View) contacts.getParent()).findViewById(R.id.sideBar);
		// The side bar gets a 30 by 270 layout so that a touch at y 235 falls where the test
		// expects the W entry.
		bar.layout(0, 0, 30, 270);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 235, 0));
		// A 480 by 1 measure and layout make the list apply the selection the touch set, so its
		// first visible row can be read.
		contacts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
		contacts.layout(0, 0, 480, 1);
		assertEquals(w, contacts.getFirstVisiblePosition());
	}

	/** The same account logging in elsewhere closes A's session and brings back the login screen. */
	@Test
	public void loginElsewhereReturnsToTheLoginScreen() throws Exception {
		String a = loginA();
		// A second login of A's own account, under the resource android.
		connect(a, "android");
		Wait.until("the login screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(login.getBooleanExtra("isRelogin", false));
		// The session was closed: the user name is cleared and the connection dropped.
		assertEquals("", Constants.USER_NAME);
		assertNull(XmppConnection.getInstance().getConnection());
		LoginActivity screen = start(LoginActivity.class, login);
		// With isRelogin the login screen shows this toast and does not move on, since no user
		// name is set.
		assertEquals("此账号已在别处登陆", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
