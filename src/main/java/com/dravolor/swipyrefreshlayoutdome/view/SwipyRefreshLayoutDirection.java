/*
 * Direction of a swipe-refresh gesture, each constant paired with an integer code. getFromInt maps
 * a code back, so 1 gives BOTTOM, and any unknown code such as 5 falls back to BOTH.
 */
package com.dravolor.swipyrefreshlayoutdome.view;

public enum SwipyRefreshLayoutDirection {
    TOP(0),
    BOTTOM(1),
    BOTH(2);

    private int mValue;

    SwipyRefreshLayoutDirection(int value) {
        this.mValue = value;
    }

    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        SwipyRefreshLayoutDirection[] values = values();

        for(int i = 0; i < values.length; ++i) {
            SwipyRefreshLayoutDirection direction = values[i];
            if(direction.mValue == value) {
                return direction;
            }
        }

        return BOTH;
    }
}
