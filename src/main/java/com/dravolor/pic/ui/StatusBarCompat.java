package com.dravolor.pic.ui;

import android.app.Activity;
import android.os.Build;

/** Tints the status bar with the screen's title colour. */
public class StatusBarCompat {
	public static void compat(Activity activity, int statusColor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(statusColor);
		}
	}
}
