/*
 * Draws one month as a square grid of seven columns: a weekday header row, then 42 day cells
 * starting on the Sunday on or before the 1st, so neighbouring months fill the edges. month holds
 * midnight on the 1st of the shown month. dayAt turns a cell index into a date from it, and both
 * onDraw and onTouchEvent use dayAt, so a tapped cell matches what is drawn. Each tap updates the
 * selected start and end, redraws and reports them to the listener.
 */
package com.dravolor.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A month grid (a row of weekdays, then six weeks from Sunday). A tap picks a day; in select-more
 * mode a second tap closes a range.
 */
public class CalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private final Calendar month = Calendar.getInstance();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean selectMore;
	private Date selectedStartDate, selectedEndDate;
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		setCalendarData(new Date());
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	public void setCalendarData(Date date) {
		month.setTime(date);
		// Moving to the 1st at midnight lets dayAt step whole days from it, giving midnight dates
		// that can be compared with the tapped dates in the range test.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		invalidate();
	}

	public String getYearAndmonth() {
		return new SimpleDateFormat("yyyy-MM").format(month.getTime());
	}

	public String clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private Calendar dayAt(int index) {
		Calendar c = (Calendar) month.clone();
		// DAY_OF_WEEK counts Sunday as 1. For a month starting on a Wednesday (4), cell 0 is the
		// 1st minus 3 days, a Sunday, and cell 3 is the 1st.
		c.add(Calendar.DAY_OF_MONTH, index - month.get(Calendar.DAY_OF_WEEK) + 1);
		return c;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// The height equals the width, so each of the 7×7 cells is square.
		setMeasuredDimension(w, w);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = getWidth() / 7f, ch = getHeight() / 7f;
		paint.setTextSize(ch * 0.4f);
		for (int i = -7; i < 42; i++) {
			// i runs from −7 to −1 for the header. Adding 7 gives the row and column: i = 10
			// becomes 17, which is row 2, column 3.
			float x = (i + 7) % 7 * cw, y = ((i + 7) / 7) * ch;
			String text;
			if (i < 0) {
				paint.setColor(Color.GRAY);
				text = WEEK[i + 7];
			} else {
				Calendar c = dayAt(i);
				Date d = c.getTime();
				// A day is highlighted when it lies between start and end inclusive. Each tap sets
				// start and end together or moves one of them, so end is never null while start is
				// set.
				boolean selected = selectedStartDate != null && !d.before(selectedStartDate) && !d.after(selectedEndDate);
				if (selected) {
					paint.setColor(0xFFEE2D2D);
					canvas.drawRect(x, y, x + cw, y + ch, paint);
				}
				// Selected days get white text on the filled cell. Other days of the shown month
				// are dark grey and the spill-over days are light grey.
				paint.setColor(selected ? Color.WHITE : c.get(Calendar.MONTH) == month.get(Calendar.MONTH) ? Color.DKGRAY : Color.LTGRAY);
				text = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			}
			canvas.drawText(text, x + cw / 2, y + ch * 0.65f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		// Row is reduced by one to skip the header, so a tap on the header gives −1 and is ignored
		// like taps outside the grid. With a width of 700, x = 350 is column 3.
		int col = (int) (event.getX() * 7 / getWidth()), row = (int) (event.getY() * 7 / getHeight()) - 1;
		if (row < 0 || row > 5 || col < 0 || col > 6) {
			return true;
		}
		Date downDate = dayAt(row * 7 + col).getTime();
		// A tap starts a new one-day selection unless select-more mode is on and the current
		// selection is a single day. In that case the tap extends it: an earlier date becomes the
		// new start, otherwise it becomes the end. A third tap starts over, because start and end
		// now differ.
		if (!selectMore || selectedStartDate == null || !selectedStartDate.equals(selectedEndDate)) {
			selectedStartDate = selectedEndDate = downDate;
		} else if (downDate.before(selectedStartDate)) {
			selectedStartDate = downDate;
		} else {
			selectedEndDate = downDate;
		}
		invalidate();
		if (onItemClickListener != null) {
			onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
		}
		return true;
	}
}
