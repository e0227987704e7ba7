/*
 * Reports and empties the internal and external cache directories. getTotalCacheSize walks both
 * trees, sums the file lengths and formats the total in 1024-based units. clearAllCache deletes
 * everything inside the two directories but keeps the directories themselves.
 */
package com.dravolor.util;

import android.content.Context;

import java.io.File;

/** Size and clearing of the app's caches (internal and external cache directories). */
public class DataCleanManager {
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		// Each step divides by 1024 and shows two decimals: 1,572,864 bytes is 1536 KB, which
		// gives "1.50MB".
		if (size < 1024) {
			return size + "B";
		}
		double kb = size / 1024.0;
		if (kb < 1024) {
			return String.format("%.2fKB", kb);
		}
		double mb = kb / 1024;
		return mb < 1024 ? String.format("%.2fMB", mb) : String.format("%.2fGB", mb / 1024);
	}

	public static void clearAllCache(Context context) {
		deleteContent(context.getCacheDir());
		deleteContent(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		for (File f : file.listFiles()) {
			size += getFolderSize(f);
		}
		return size;
	}

	private static void deleteContent(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File f : dir.listFiles()) {
			// Contents are emptied before the delete call, because File.delete removes only empty
			// directories.
			deleteContent(f);
			f.delete();
		}
	}
}
