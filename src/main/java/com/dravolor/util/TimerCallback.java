package com.dravolor.util;

/** What a Timer calls when its alarm goes off. */
public interface TimerCallback {
	void onAlarm(int param);

	int getAlarmParam();
}
