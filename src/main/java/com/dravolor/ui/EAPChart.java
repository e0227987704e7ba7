package com.dravolor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The mood chart: one column per day label, the moods 1..5 (EAPActivity's grid position + 1) as
 * rows named like the grid, a dot per recorded day (0 = none) and a line through the dots.
 */
public class EAPChart extends View {
	private static final String[] MOODS = { "开心", "悲痛", "平静", "愤怒", "生病" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] days = new String[0];
	private int[] moods = new int[0];

	public EAPChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** days and moods run oldest first and have the same length. */
	public void setData(String[] days, int[] moods) {
		this.days = days;
		this.moods = moods;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float d = getResources().getDisplayMetrics().density;
		float left = 40 * d, top = 12 * d, bottom = getHeight() - 20 * d;
		float dy = (bottom - top) / MOODS.length;
		float dx = (getWidth() - left) / Math.max(days.length, 1);
		paint.setTextSize(11 * d);
		paint.setStrokeWidth(d);
		for (int v = 1; v <= MOODS.length; v++) {
			paint.setColor(0xFFDDDDDD);
			canvas.drawLine(left, bottom - v * dy, getWidth(), bottom - v * dy, paint);
			paint.setColor(0xFF777777);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(MOODS[v - 1], left - 4 * d, bottom - v * dy + 4 * d, paint);
		}
		canvas.drawLine(left, bottom, getWidth(), bottom, paint);
		paint.setTextAlign(Paint.Align.CENTER);
		float px = 0, py = 0;
		boolean last = false;
		for (int i = 0; i < days.length; i++) {
			float x = left + dx * (i + 0.5f);
			paint.setColor(0xFF777777);
			canvas.drawText(days[i], x, bottom + 15 * d, paint);
			last = last && moods[i] > 0;
			if (moods[i] <= 0)
				continue;
			float y = bottom - moods[i] * dy;
			paint.setColor(0xFFEE2D2D);
			paint.setStrokeWidth(2 * d);
			if (last)
				canvas.drawLine(px, py, x, y, paint);
			canvas.drawCircle(x, y, 4 * d, paint);
			paint.setStrokeWidth(d);
			px = x;
			py = y;
			last = true;
		}
	}
}
