/*
 * Wheel adapter over an array: each item shows its toString, centred, with the entry at index
 * current in bold.
 */
package com.dravolor.util.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The given items, as text; the item at current is shown in bold. */
public class ArrayAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;
	private final int current;

	public ArrayAdapter(Context context, T[] items, int current) {
		super(context, NO_RESOURCE, NO_RESOURCE);
		this.items = items;
		this.current = current;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return items[index].toString();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Both resources are NO_RESOURCE, so the base builds a plain TextView and this cast holds.
		TextView view = (TextView) super.getItem(index, convertView, parent);
		view.setGravity(android.view.Gravity.CENTER);
		// Set on every call, so a reused view drops bold from an earlier item.
		view.setTypeface(index == current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return view;
	}
}
