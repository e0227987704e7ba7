package com.dravolor.pic.ui.util;

import android.os.Environment;

public class Util {
	private static final Util INSTANCE = new Util();

	public static Util getInstance() {
		return INSTANCE;
	}

	/** The root of the external storage, where the app keeps its pictures and sounds. */
	public String getExtPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
