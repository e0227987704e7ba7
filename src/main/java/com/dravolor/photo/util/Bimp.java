package com.dravolor.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.ArrayList;

/** The pictures picked so far, shared by the composers, the album and the gallery. */
public class Bimp {
	/** How many of tempSelectBitmap the composer's grid has drawn. */
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/** Decodes the picture at path halved until both sides are at most 1000 pixels. */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0)
			throw new IOException("not a picture: " + path);
		int scale = 1;
		while (options.outWidth / scale > 1000 || options.outHeight / scale > 1000)
			scale *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
}
