/*
 * WheelView calls these when a touch starts and when it ends.
 */
package com.dravolor.util.wheel;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
