/*
 * Simulates push-service deliveries as broadcasts to the app and checks their effects on the
 * message screens and stored flags. push builds the JSON extras, sends the broadcast to the app's
 * own package and idles the main looper, so receivers have run before any assertion. received and
 * opened choose between the received and opened actions, and opened returns the next activity the
 * app started. rows rebuilds each list row from the adapter so its title and badge show the
 * current state; this is how badge changes are read after each push.
 */
package com.dravolor.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.GlobalDetailActivity;
import com.dravolor.GroupsAvtivity;
import com.dravolor.HomeActivity;
import com.dravolor.MyActivity;
import com.dravolor.R;
import com.dravolor.bean.GlobalDetailBean;
import com.dravolor.util.ShareManager;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Shared by all helpers, so broadcasts, preferences and started activities all go through the
	 * same Robolectric application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** A push as the push service delivers it: a broadcast with its action and the JSON extras. */
	private void push(String action, String moudle, String pushAction, String messages, String url) {
		String extra = "{\"moudle\":\"" + moudle + "\",\"action\":\"" + pushAction + "\",\"messages\":\"" + messages
				+ "\",\"url\":\"" + url + "\"}";
		// setPackage limits delivery to this app's receivers; the notification id is fixed at 7.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		// Idling runs the queued receiver work now, so callers can assert right after a push.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void received(String moudle, String action, String messages, String url) {
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, moudle, action, messages, url);
	}

	private Intent opened(String moudle, String action, String messages, String url) {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, moudle, action, messages, url);
		// Reads the application's started-activity queue, where the screen for an opened push is
		// expected.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Each row's title, with "*" when its badge shows. */
	static List<String> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.myself_listView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// A new view is built for each position with no convertView, so no recycled row state
			// can hide a badge change.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.title)).getText()
					+ (row.findViewById(R.id.ivMessage).getVisibility() == View.VISIBLE ? "*" : ""));
		}
		return rows;
	}

	@Test
	public void anUnreadableStoredNoticeIsSkipped() {
		// A stored point_100 entry whose value is not a notice must not break either screen: the
		// news rows show no badge and the system list stays empty.
		app.getSharedPreferences("point_100", 0).edit().putString("old", "not a notice").commit();
		MyNewsActivity news = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
		assertEquals("[系统消息, 协会提示, 积分提示]", rows(news).toString());
		SystemActivity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
		assertEquals(0, ((ListView) system.findViewById(R.id.myself_listView)).getCount());
	}

	@Test
	public void receivedPushesRaiseTheBadgesAndFillTheSystemMessages() {
		Activity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// Row 5 of MyActivity's list is the messages entry; before any push it has no badge.
		assertEquals("我的消息", rows(my).get(5));
		MyNewsActivity news = Robolectric.buildActivity(MyNewsActivity.class).setup().get();
		assertEquals("[系统消息, 协会提示, 积分提示]", rows(news).toString());
		// A receive_point push badges the third row and a ca push the second; the MyActivity entry
		// gains a badge too.
		received("user", "receive_point", "", "");
		received("user", "ca", "认证通过", "");
		assertEquals("[系统消息, 协会提示*, 积分提示*]", rows(news).toString());
		assertEquals("我的消息*", rows(my).get(5));
		((ListView) news.findViewById(R.id.myself_listView)).performItemClick(null, 1, 1);
		assertEquals(GroupsAvtivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		((ListView) news.findViewById(R.id.myself_listView)).performItemClick(null, 2, 2);
		assertEquals(MyPointActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		assertEquals("[系统消息, 协会提示, 积分提示]", rows(news).toString());

		// The point_100 and public pushes badge the first row. In SystemActivity only the
		// point_100 notice carries a badge, and its ASCII comma shows as a full-width one.
		received("user", "point_100", "积分满100,有奖", "http://server.example/api/moudle/slice/article.php?id=3");
		received("public", "list", "新的公示", "");
		assertEquals("[系统消息*, 协会提示, 积分提示]", rows(news).toString());
		((ListView) news.findViewById(R.id.myself_listView)).performItemClick(null, 0, 0);
		assertEquals(SystemActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		SystemActivity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
		assertEquals("[积分满100，有奖*, 新的公示]", rows(system).toString());
		((ListView) system.findViewById(R.id.myself_listView)).performItemClick(null, 0, 0);
		Intent detail = shadowOf(system).getNextStartedActivity();
		assertEquals(GlobalDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("http://server.example/api/moudle/slice/article.php?id=3", ((GlobalDetailBean) detail.getSerializableExtra("gdb")).link_url);
		system.onResume();
		assertEquals("[积分满100，有奖, 新的公示]", rows(system).toString());
		assertEquals("[系统消息, 协会提示, 积分提示]", rows(news).toString());

		// The title's right button asks for confirmation; pressing the positive button empties the
		// list.
		system.findViewById(R.id.com_title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
		assertEquals(0, ((ListView) system.findViewById(R.id.myself_listView)).getCount());
	}

	@Test
	public void openedPushesOpenTheirScreensAndClearTheirFlags() {
		// ShareManager reads the flags the receiver stores, addressed by file and key name.
		ShareManager flags = new ShareManager(app);
		received("user", "receive_point", "", "");
		// Each push is first received, which sets its flag, then opened; opening starts the
		// matching screen and stores false for that flag.
		assertEquals(MyPointActivity.class.getName(), opened("user", "receive_point", "", "").getComponent().getClassName());
		assertEquals(false, flags.loadObject("pushuser", "user"));
		received("user", "birthday", "生日快乐", "");
		assertEquals(MyNewsActivity.class.getName(), opened("user", "birthday", "生日快乐", "").getComponent().getClassName());
		assertEquals(false, flags.loadObject("pushuser", "birthday"));
		// A birthday push also keeps its message under birthday/message.
		assertEquals("生日快乐", flags.loadObject("birthday", "message"));
		received("user", "point_100", "满100", "http://server.example/p");
		Intent detail = opened("user", "point_100", "满100", "http://server.example/p");
		assertEquals("http://server.example/p", ((GlobalDetailBean) detail.getSerializableExtra("gdb")).link_url);
		// The point_100 file's first key holds the notice as comma-separated fields: flag,
		// message, URL and a last field. lastIndexOf drops that last field, so only false and the
		// pushed values are compared.
		String stored = (String) flags.loadObject("point_100", app.getSharedPreferences("point_100", 0).getAll().keySet().iterator().next());
		assertEquals("false,满100,http://server.example/p", stored.substring(0, stored.lastIndexOf(',')));
		// Group pushes open the groups screen; an unknown module and action fall back to
		// HomeActivity.
		assertEquals(GroupsAvtivity.class.getName(), opened("group", "agree_user", "", "").getComponent().getClassName());
		assertEquals(HomeActivity.class.getName(), opened("other", "thing", "", "").getComponent().getClassName());
	}
}
