/*
 * Splits the view's height into 27 equal bands, one per label. onDraw paints each label centred in
 * its band and highlights the one at choose. onTouchEvent maps the finger's y to a band, reports
 * the label only when the band changes, and clears the highlight when the finger lifts or the
 * gesture is cancelled.
 */
package com.dravolor.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** The letter bar beside a contact list: touching or sliding over a letter reports it. */
public class MySideBar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private int choose = -1;

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) LETTERS.length;
		// Text size is 80% of the band height or of the width, whichever is smaller, so labels fit
		// a short or narrow bar.
		paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With a height of 540, each band is 20 px, so y = 105 gives band 5, which is "E". Indexes
		// outside 0..26 are stored but never reported.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Release or cancel resets choose to −1, which removes the highlight and lets the next
			// touch on the same letter be reported again.
			c = -1;
		} else if (c != choose && c >= 0 && c < LETTERS.length && listener != null) {
			listener.onTouchingLetterChanged(LETTERS[c]);
		}
		choose = c;
		invalidate();
		return true;
	}
}
