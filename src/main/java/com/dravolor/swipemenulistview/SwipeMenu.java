package com.dravolor.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/** The buttons of one row's swipe menu, indexed in the order they are added. */
public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
