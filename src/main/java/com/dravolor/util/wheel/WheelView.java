/*
 * Draws the chosen adapter item between two red lines, with its neighbours above and below, and
 * turns touches into a new choice. Each whole item height dragged from downY moves the choice by
 * one. The remaining pixels in dragged shift the drawing, so rows follow the finger. currentItem
 * changes only through setCurrentItem, which clamps it and tells the changed listeners.
 */
package com.dravolor.util.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravolor.util.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker that shows a few items of its adapter above and below the chosen one. Dragging moves
 * the choice an item at a time; a tap on an item chooses it.
 */
public class WheelView extends View {
	private AbstractWheelTextAdapter adapter;
	private int visibleItems = 5;
	private int currentItem;
	/**
	 * downY is where the drag is measured from; dragged is the leftover offset, under one item
	 * height.
	 */
	private float downY, dragged;
	/**
	 * Set once a gesture moves a whole item, so its release is not taken as a tap.
	 */
	private boolean moved;
	private final Paint linePaint = new Paint();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.rgb(0xEE, 0x2D, 0x2D));
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		// Clamps the kept choice to the new item count, which may notify listeners.
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Chooses the item at index, kept within the adapter's items. */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// With no adapter or no items, count - 1 is -1 and the choice becomes 0; index 9 with 5
		// items becomes 4.
		int item = Math.max(0, Math.min(index, count - 1));
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, item);
			}
			invalidate();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		return (int) (44 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int height = itemHeight();
		int center = (getHeight() - height) / 2;
		int width = getWidth();
		// One extra row on each side, -3 to 3 for five visible, so a row being dragged into view
		// is drawn.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			View item = adapter.getItem(index, null, null);
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, height);
			canvas.save();
			canvas.translate(0, center + i * height + dragged);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, center, width, center, linePaint);
		canvas.drawLine(0, center + height, width, center + height, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			downY = event.getY();
			moved = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dragged = event.getY() - downY;
			// Truncates toward zero: with 88 px items, a 200 px downward drag gives 2 steps. The
			// choice drops by 2, downY advances 176 and dragged keeps 24.
			int steps = (int) (dragged / itemHeight());
			if (steps != 0) {
				moved = true;
				setCurrentItem(currentItem - steps);
				downY += steps * itemHeight();
				dragged = event.getY() - downY;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!moved && event.getAction() == MotionEvent.ACTION_UP) {
				// floor rather than a cast, so taps above the chosen row count as negative: with
				// height 440 and 88 px rows, y 100 gives -0.86, row -1, and y 300 gives 1.
				int row = (int) Math.floor((event.getY() - (getHeight() - itemHeight()) / 2f) / itemHeight());
				setCurrentItem(currentItem + row);
			}
			dragged = 0;
			invalidate();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}
}
