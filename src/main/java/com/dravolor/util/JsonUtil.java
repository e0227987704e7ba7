package com.dravolor.util;

import com.google.gson.Gson;

public class JsonUtil {
	/** The object as JSON text (a list becomes a JSON array). */
	public static String objectToJson(Object value) {
		return new Gson().toJson(value);
	}
}
