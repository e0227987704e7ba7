/*
 * Stores the logged-in user's ids and a per-day step record in the shared preferences file named
 * by Constants.SHARED_PREFERENCES. Every getter and saver reopens that file through prefs. Each
 * saver commits synchronously, so a read right after a save sees the new value. Missing string
 * keys read as empty text, and missing step numbers read as 0.
 */
package com.dravolor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dravolor.bean.WalkBean;
import com.dravolor.constant.Constants;

/** The logged-in user's ids and the day's step record, kept in the app's preferences. */
public class Util {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key) {
		// An absent key gives empty text, never null.
		return prefs(context).getString(key, "");
	}

	private static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getUid(Context context) {
		return get(context, "uid");
	}

	public static void saveUid(Context context, String uid) {
		put(context, "uid", uid);
	}

	public static String getUnitId(Context context) {
		return get(context, "unit_id");
	}

	public static void saveUnitId(Context context, String unitId) {
		put(context, "unit_id", unitId);
	}

	public static String getAdmin(Context context) {
		return get(context, "admin");
	}

	public static void saveAdmin(Context context, String admin) {
		put(context, "admin", admin);
	}

	public static String getSiginDate(Context context) {
		return get(context, "sigin_date");
	}

	public static void saveSiginDate(Context context, String date) {
		put(context, "sigin_date", date);
	}

	/**
	 * Reads the four walk_* fields. With nothing saved yet, date is empty and tamp, total and old
	 * are 0. saveWalkDate writes the same four keys in one commit.
	 */
	public static WalkBean loadWalkDate(Context context) {
		SharedPreferences sp = prefs(context);
		WalkBean wb = new WalkBean();
		wb.date = sp.getString("walk_date", "");
		wb.tamp = sp.getLong("walk_tamp", 0);
		wb.total = sp.getLong("walk_total", 0);
		wb.old = sp.getLong("walk_old", 0);
		return wb;
	}

	public static void saveWalkDate(Context context, WalkBean wb) {
		prefs(context).edit().putString("walk_date", wb.date).putLong("walk_tamp", wb.tamp)
				.putLong("walk_total", wb.total).putLong("walk_old", wb.old).commit();
	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	public static int getAPPVersionCodeFromAPP(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
