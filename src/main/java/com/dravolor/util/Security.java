package com.dravolor.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The step count's encoding for the walk upload (the "walk" parameter). Rule: each byte of the
 * text's UTF-8 form is XORed with the byte of KEY at the same index modulo its length, the result
 * is written in standard Base64 without line breaks, and that text is URL-encoded (UTF-8). The
 * server decodes it the other way round: URL-decode, Base64-decode, XOR with KEY again.
 */
public class Security {
	private static final String KEY = "dravolor";

	public static String encryptWithURLEncoder(String plain) {
		try {
			byte[] b = plain.getBytes("UTF-8");
			for (int i = 0; i < b.length; i++)
				b[i] ^= KEY.charAt(i % KEY.length());
			return URLEncoder.encode(Base64.encodeToString(b, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
