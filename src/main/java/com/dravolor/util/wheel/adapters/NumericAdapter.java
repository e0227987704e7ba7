/*
 * Wheel adapter for the whole numbers from min to max inclusive, centred, with the value equal to
 * current in bold.
 */
package com.dravolor.util.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The whole numbers from min to max; the number current is shown in bold. */
public class NumericAdapter extends AbstractWheelTextAdapter {
	private final int min, max, current;

	public NumericAdapter(Context context, int min, int max, int current) {
		super(context, NO_RESOURCE, NO_RESOURCE);
		this.min = min;
		this.max = max;
		this.current = current;
	}

	@Override
	public int getItemsCount() {
		// Inclusive count: min 1 and max 12 give 12 items, and index 0 reads 1.
		return max - min + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		return String.valueOf(min + index);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getItem(index, convertView, parent);
		view.setGravity(android.view.Gravity.CENTER);
		// current is compared with the number shown, not the index: with min 1 and current 3,
		// index 2 is bold.
		view.setTypeface(min + index == current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return view;
	}
}
