package com.dravolor.util;

/** Helpers for the push receiver. */
public class ExampleUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
