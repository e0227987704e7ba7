/*
 * Draws a step ring whose fields are set from outside and read back by onDraw. setProgress stores
 * a percent and asks for a redraw. SetData only stores the steps, goal and kilocalories, so its
 * numbers appear at the next redraw. Calling SetData before setProgress makes both show together.
 */
package com.dravolor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The day's steps as a ring: the arc shows the progress in percent (0..100) from twelve o'clock,
 * the middle shows the steps, the goal and the kilocalories given to SetData.
 */
public class RoundProgressBarWidthNumber extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress, steps, goal, kcal;

	public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void SetData(int steps, int goal, int kcal) {
		this.steps = steps;
		this.goal = goal;
		this.kcal = kcal;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is 10 dp in pixels. r leaves one stroke width of margin so the centred stroke
		// stays inside the view: a 200×300 px view at density 2 gives stroke 20 and r = 100 − 20 =
		// 80.
		float stroke = 10 * getResources().getDisplayMetrics().density;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) - stroke;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xFFEEEEEE);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(0xFFFA9801);
		// The full ring is drawn first as a track, then the progress arc over it. The sweep is
		// progress × 3.6 degrees clockwise from −90 (twelve o'clock), so 25 ends at three o'clock
		// and 100 closes the circle.
		canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xFF313131);
		// Text scales with r. The step count is r/3 high on the centre baseline, and the goal and
		// kcal lines are r/7 high, at r/3 and r/2 below it.
		paint.setTextSize(r / 3);
		canvas.drawText("" + steps, cx, cy, paint);
		paint.setColor(0xFF777777);
		paint.setTextSize(r / 7);
		canvas.drawText("目标 " + goal + " 步", cx, cy + r / 3, paint);
		canvas.drawText(kcal + " 千卡", cx, cy + r / 2, paint);
	}
}
