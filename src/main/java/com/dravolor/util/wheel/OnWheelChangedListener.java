/*
 * WheelView calls this with the old and new index when its choice changes.
 */
package com.dravolor.util.wheel;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
