package com.dravolor.util;

import com.android.volley.Response;

import java.io.File;
import java.util.Map;

/** The same multipart POST as MultipartRequest, with one file (or none). */
public class MultipartRequest2 extends MultipartRequest {
	public MultipartRequest2(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			String filePartName, File file, Map<String, String> params) {
		super(url, listener, errorListener, filePartName, file, params);
	}
}
