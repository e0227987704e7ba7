/*
 * Parses JSON text into an object of the given class, using one shared Gson instance.
 */
package com.dravolor.util;

import com.google.gson.Gson;

public class GsonUtil {
	private static final Gson GSON = new Gson();

	public static <T> T json2Bean(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}
}
