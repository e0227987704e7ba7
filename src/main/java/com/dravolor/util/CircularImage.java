package com.dravolor.util;

import android.content.Context;
import android.util.AttributeSet;

import com.dravolor.ui.CircleImageView;

/** The round head image of the friend screen. */
public class CircularImage extends CircleImageView {
	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
