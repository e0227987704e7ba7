/*
 * Adds one non-selectable header line to the list. It stays hidden until onRefreshComplete first
 * runs, and each call rewrites it with the current time as HH:mm:ss.
 */
package com.dravolor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A list whose one header line tells when its rows were last refreshed (hidden until then). */
public class MyListView extends ListView {
	private final TextView header;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		header.setPadding(0, pad, 0, pad);
		header.setVisibility(GONE);
		// The header is added in the constructor, before any adapter can be set. The false
		// argument keeps it from being selected or clicked.
		addHeaderView(header, null, false);
	}

	public void onRefreshComplete() {
		header.setText("更新于 " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
		header.setVisibility(VISIBLE);
	}
}
