/*
 * Makes a captcha. createBitmap picks four characters from CHARS, stores them in code, and draws
 * them into a 120×44 bitmap with random colours, slight vertical jitter and four random lines. The
 * single shared instance keeps that text between calls, so getCode is empty until the first
 * createBitmap and changes with each new bitmap.
 */
package com.dravolor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/** The registration captcha: a picture of four random characters, and its text. */
public class Code {
	private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
	private static Code instance;
	private final Random random = new Random();
	private String code = "";

	public static Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	/** Draws a new captcha; {@link #getCode()} then gives its text. */
	public Bitmap createBitmap() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			text.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = text.toString();
		Bitmap bitmap = Bitmap.createBitmap(120, 44, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(30);
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// The characters step 27 px from x = 10, so the last starts at 91 and all four fit in
			// the 120 px width. Each baseline falls between 28 and 35.
			canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * 27, 32 + random.nextInt(8) - 4, paint);
		}
		for (int i = 0; i < 4; i++) {
			paint.setColor(Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255)));
			canvas.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}
}
