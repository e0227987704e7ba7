package com.dravolor.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewFactory {
	/** Loads the picture at url (http://, file://, drawable://) into the view. */
	public static void getImageView(ImageView view, String url) {
		ImageLoader.getInstance().displayImage(url, view);
	}
}
