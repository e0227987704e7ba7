package com.dravolor.photo.util;

import android.graphics.Bitmap;

public class BitmapCache {
	/** Shown in the picker's cells until their pictures have loaded. */
	public static Bitmap bimap;
}
