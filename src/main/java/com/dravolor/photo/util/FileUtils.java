package com.dravolor.photo.util;

import android.graphics.Bitmap;

import com.dravolor.constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/** Writes bm as Constants.SAVE_IMG_PATH/name.jpg and returns that file. */
	public static File saveBitmap(Bitmap bm, String name) {
		File dir = new File(Constants.SAVE_IMG_PATH);
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
