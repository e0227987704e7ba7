package com.dravolor.util;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects in named preference files: each value is the Base64 text of the
 * object's Java serialization.
 */
public class ShareManager {
	private final Context context;

	public ShareManager(Context context) {
		this.context = context;
	}

	public void storageObject(Object value, String prefsName, String key) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
					.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).commit();
		} catch (java.io.IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The stored object, or null when nothing is stored under the key. */
	public Object loadObject(String prefsName, String key) {
		String text = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
		if (text == null || text.isEmpty()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}
}
