package com.dravolor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot alarm on the main thread: resetAlarm(ms) arms it (dropping a pending one), and when it
 * goes off it calls callback.onAlarm(callback.getAlarmParam()) once. A repeating alarm re-arms
 * itself from onAlarm.
 */
public class Timer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable fire;

	public Timer(Context context, final TimerCallback callback, String name) {
		fire = new Runnable() {
			@Override
			public void run() {
				callback.onAlarm(callback.getAlarmParam());
			}
		};
	}

	public void resetAlarm(int delayMs) {
		handler.removeCallbacks(fire);
		handler.postDelayed(fire, delayMs);
	}
}
