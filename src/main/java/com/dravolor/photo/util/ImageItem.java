package com.dravolor.photo.util;

import android.graphics.Bitmap;

import java.io.IOException;

/** One picked picture: its file, and its bitmap once decoded or given. */
public class ImageItem {
	public String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			try {
				bitmap = Bimp.revitionImageSize(imagePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
