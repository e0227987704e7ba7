/*
 * Sets up process-wide services in onCreate and keeps this instance for getInstance. The image
 * loader caches in memory and on disk, and shows empty_photo for an empty or failed URI. The push
 * client is initialised last.
 */
package com.dravolor;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The app: starts the image loader and the push client that every screen relies on. */
public class LApplication extends Application {
	private static LApplication instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static LApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
		JPushInterface.init(this);
	}
}
