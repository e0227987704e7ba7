package com.dravolor.demo.image;

import android.content.Context;
import android.util.AttributeSet;

import com.dravolor.util.MenuGridView;

/** The grid of server pictures on the composers: shows all rows, never scrolls. */
public class NoScrollGridView extends MenuGridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
