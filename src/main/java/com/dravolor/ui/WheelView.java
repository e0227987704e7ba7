/*
 * Works as a vertical scroll picker. setItems builds a column of fixed-height rows padded with
 * offset blank rows at each end. onMeasure shows exactly 2·offset + 1 rows, and each scroll change
 * or touch release restarts a 100 ms settle task. When scrolling stops, settle snaps to the
 * nearest row and, once aligned, colours it and reports it to the listener. Call setOffset before
 * setItems, because the padding is built from offset at that moment.
 */
package com.dravolor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravolor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：offset 为选中项上下各显示的项数，滚动停止后对齐到最近的一项并回调
 */
public class WheelView extends ScrollView {
	public static Context context;

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int itemHeight;
	private boolean touching;
	private OnWheelViewListener onWheelViewListener;

	/**
	 * Settle runs after 100 ms without a scroll change while no finger is down. With itemHeight
	 * 80, scrollY 130 gives 130/80 = 1.625, rounded to 2 and clamped to the last item. The first
	 * pass scrolls to 160; that scroll posts settle again, and the second pass finds the view
	 * aligned and selects. ScrollY 0 puts item 0 in the middle slot because of the blank rows
	 * above it.
	 */
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			if (touching || itemHeight == 0 || items.isEmpty()) {
				return;
			}
			int index = Math.min(Math.round(getScrollY() / (float) itemHeight), items.size() - 1);
			if (getScrollY() != index * itemHeight) {
				smoothScrollTo(0, index * itemHeight);
				return;
			}
			select(index);
			if (onWheelViewListener != null) {
				onWheelViewListener.onSelected(index, items.get(index));
			}
		}
	};

	public WheelView(Context c, AttributeSet attrs) {
		super(c, attrs);
		setVerticalScrollBarEnabled(false);
		// The row height is 40 dp in pixels. setItems, onMeasure and settle all use this one
		// value, so a scroll position maps to a whole row.
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		views = new LinearLayout(c);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items.clear();
		items.addAll(list);
		views.removeAllViews();
		// Makes items.size() + 2·offset rows, with the first and last offset rows left blank so
		// the end items can reach the middle. With offset 1 and three items there are five rows:
		// "", a, b, c, "".
		for (int i = -offset; i < items.size() + offset; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setText(i >= 0 && i < items.size() ? items.get(i) : "");
			views.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		}
		select(0);
		scrollTo(0, 0);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		onWheelViewListener = listener;
	}

	/**
	 * Item index sits at child index + offset, because the blank rows come first.
	 */
	private void select(int index) {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(getResources().getColor(
					i == index + offset ? R.color.color_base : R.color.text_grey));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		removeCallbacks(settle);
		postDelayed(settle, 100);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// DOWN and MOVE mark a drag, so settle will not snap under the finger. Any other action,
		// such as up or cancel, clears the flag and schedules settle.
		touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
		if (!touching) {
			removeCallbacks(settle);
			postDelayed(settle, 100);
		}
		return super.onTouchEvent(ev);
	}
}
