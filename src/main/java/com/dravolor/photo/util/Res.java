package com.dravolor.photo.util;

import android.content.Context;
import android.content.res.Resources;

/** Looks up the picker's layouts and views by name, in the package of the app that called init. */
public class Res {
	private static Resources resources;
	private static String pkg;

	public static void init(Context context) {
		resources = context.getResources();
		pkg = context.getPackageName();
	}

	public static int getLayoutID(String name) {
		return resources.getIdentifier(name, "layout", pkg);
	}

	public static int getWidgetID(String name) {
		return resources.getIdentifier(name, "id", pkg);
	}
}
