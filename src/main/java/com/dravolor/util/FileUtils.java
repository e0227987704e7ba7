package com.dravolor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/** The folder dir under the external storage (the app's own files when none is mounted), created if needed. */
	public static File createFileDir(Context context, String dir) {
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : context.getFilesDir();
		File file = new File(root, dir);
		file.mkdirs();
		return file;
	}

	/** The last segment of a path, e.g. "a/b/c.jpg" gives "c.jpg". */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Writes bm to dir/name in format (JPEG when null). */
	public static void savaBitmap(Bitmap.CompressFormat format, File dir, String name, Bitmap bm) {
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bm.compress(format == null ? Bitmap.CompressFormat.JPEG : format, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
