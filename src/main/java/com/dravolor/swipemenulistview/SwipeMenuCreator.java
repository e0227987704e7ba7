package com.dravolor.swipemenulistview;

/**
 * Interface definition for a callback to be invoked to create the menu to be
 * shown for a list item.
 * 
 */
public interface SwipeMenuCreator {

	/**
	 * Called to fill the given menu with the items for one list row.
	 */
	void create(SwipeMenu menu);

}
