/*
 * Walks the honour screens: open goes from HallActivity's tile through MedalListActivity1 into
 * MedalListActivity2, each time feeding the intent the previous screen started into the next
 * Robolectric build. filter then narrows the list through a wheel dialog and uses the total label
 * as the sign that the reload finished. Results are compared as one string built by rows, and the
 * expected dates are offsets from the current calendar year. One test swaps the JVM-wide default
 * ProxySelector to hold back two endpoints and calls TestApp.online afterwards in a finally block.
 */
package com.dravolor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravolor.util.wheel.WheelView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedalListActivityTest {

	/**
	 * Assumes the view with this id is a TextView; any other view type throws ClassCastException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the honours of group `row` from the hall's tile, through the honour wall. */
	static Activity open(int row, String group) {
		Activity hall = Robolectric.buildActivity(HallActivity.class).setup().get();
		hall.findViewById(R.id.hall_menu_2).performClick();
		// Building from the started intent hands the wall the same extras the hall put in it.
		Activity wall = Robolectric.buildActivity(MedalListActivity1.class, shadowOf(hall).getNextStartedActivity()).setup().get();
		assertEquals("荣誉墙", text(wall, R.id.com_title_title));
		ListView groups = (ListView) wall.findViewById(R.id.group_listView);
		// The groups load asynchronously, so the adapter is null until the reply arrives; exactly
		// four groups are expected.
		Wait.until("the groups", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 4);
		shadowOf(groups).performItemClick(row);
		Intent open = shadowOf(wall).getNextStartedActivity();
		// Evaluated left to right, so row 1 gives 1 + 1 = 2 and then "2", the one-based id of the
		// group.
		assertEquals(row + 1 + "", open.getStringExtra("w_h_t_p_b_id"));
		Activity honours = Robolectric.buildActivity(MedalListActivity2.class, open).setup().get();
		assertEquals(group, text(honours, R.id.com_title_title));
		// The honour list is made visible only after its data is shown, so visibility is the ready
		// signal.
		Wait.until("the honours", () -> honours.findViewById(R.id.medal_listView).getVisibility() == View.VISIBLE);
		return honours;
	}

	/** Rows as the list shows them: "<title> <time>". */
	static String rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.medal_listView);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as convertView inflates a fresh row for each position, so every adapter
			// item is read, not only rows already laid out.
			View row = list.getAdapter().getView(i, null, list);
			b.append(((TextView) row.findViewById(R.id.title)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.time)).getText()).append(';');
		}
		return b.toString();
	}

	/** Opens the filter `label`, turns its wheel to `item`, confirms, and waits for the new count. */
	static void filter(Activity a, int label, int item, String count) {
		a.findViewById(label).performClick();
		// The click on the label opens the wheel dialog, which is therefore the latest one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.gender)).setCurrentItem(item);
		dialog.findViewById(R.id.ok).performClick();
		// The expected count string is also the wait condition, so a filter that yields the old
		// count would time out.
		Wait.until("the filtered honours", () -> count.equals(text(a, R.id.medal_total)));
	}

	@Test
	public void honourWallGroupOpensItsHonoursNewestFirst() {
		Activity honours = open(1, "省部级劳动模范");
		int y = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals("4", text(honours, R.id.medal_total));
		assertEquals("第一研究院 " + y + "-05-01;集团总部 " + y + "-04-01;第二研究院 " + (y - 1) + "-06-01;第三研究院 "
				+ (y - 3) + "-07-01;", rows(honours));
	}

	@Test
	public void theThreeFiltersCombineAndTheirAllEntryClearsOne() {
		Activity honours = open(0, "全国劳动模范");
		int y = Calendar.getInstance().get(Calendar.YEAR);
		// Type entry 0 keeps 2 of the 4 honours; the year and unit filters then narrow further, to
		// 1 and then 0.
		filter(honours, R.id.type, 0, "2");
		assertEquals("全国劳动模范 ▼", text(honours, R.id.type));
		assertEquals("集团总部 " + y + "-04-01;第二研究院 " + (y - 1) + "-06-01;", rows(honours));
		filter(honours, R.id.year, 0, "1");
		assertEquals(y + " ▼", text(honours, R.id.year));
		filter(honours, R.id.union, 2, "0");
		assertEquals("第二研究院 ▼", text(honours, R.id.union));
		// The year wheel grows with the current year, so its index is computed from y; this
		// position carries the all-years label and lifts only the year filter, leaving the type
		// and unit filters in force.
		filter(honours, R.id.year, y - 1948, "1");
		assertEquals("全部年度 ▼", text(honours, R.id.year));
		assertEquals("第二研究院 " + (y - 1) + "-06-01;", rows(honours));
		// Unit entry 5 and type entry 2 are each list's all entry, so the count climbs back to 2
		// and then to all 4.
		filter(honours, R.id.union, 5, "2");
		assertEquals("全部单位 ▼", text(honours, R.id.union));
		filter(honours, R.id.type, 2, "4");
		assertEquals("全部奖项 ▼", text(honours, R.id.type));
	}

	@Test
	public void aGroupWithoutAwardTypesFiltersByAllAwardsOnly() throws Exception {
		// the award types answer first: the honours and the units come a second later
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only these two paths sleep for a second before connecting; every other request
				// connects straight away.
				if (uri.getPath().endsWith("get_honors.php") || uri.getPath().endsWith("get_honor_type_w.php")) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// select cannot throw checked exceptions, so an interrupt is rethrown
						// unchecked.
						throw new IllegalStateException(e);
					}
				}
				// NO_PROXY makes the connection direct after the delay.
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			Activity honours = open(3, "集团先进集体");
			// The award-type reply arrives first and cannot be parsed, which this toast reports;
			// the type filter then offers only its all entry.
			assertEquals("奖项数据解析错误", ShadowToast.getTextOfLatestToast());
			filter(honours, R.id.type, 0, "1");
			assertEquals("全部奖项 ▼", text(honours, R.id.type));
			assertEquals("第一研究院 " + Calendar.getInstance().get(Calendar.YEAR) + "-03-01;", rows(honours));
		} finally {
			TestApp.online();
		}
	}
}
