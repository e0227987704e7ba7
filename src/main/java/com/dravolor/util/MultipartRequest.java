/*
 * Builds a Volley POST whose body getBody assembles in memory. It writes one text part per params
 * entry, one part per file under the same part name, then the closing boundary. BOUNDARY is fixed
 * once per process from the clock and used in both the content type and the body, so the two
 * always match. The reply bytes are decoded as UTF-8 and handed to the listener on delivery.
 */
package com.dravolor.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * POSTs multipart/form-data: every entry of params as a UTF-8 text field, then each file under
 * the part name filePartName. The reply body is delivered as a String.
 */
public class MultipartRequest extends Request<String> {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String BOUNDARY = "----dravolor" + System.currentTimeMillis();
	private final Response.Listener<String> mListener;
	private final String mFilePartName;
	private final List<File> mFiles;
	private final Map<String, String> mParams;

	/** file may be null: then only the fields are sent. */
	public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			String filePartName, File file, Map<String, String> params) {
		// A null file becomes an empty list, so getBody writes only the text fields and the
		// closing boundary.
		this(url, listener, errorListener, filePartName,
				file == null ? Collections.<File>emptyList() : Collections.singletonList(file), params);
	}

	public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			String filePartName, List<File> files, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mFilePartName = filePartName;
		mFiles = files;
		mParams = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// Each field is a boundary line, a Content-Disposition header naming the key, a blank
			// line, then the value and CRLF. A null value is sent as empty text.
			for (Map.Entry<String, String> e : mParams.entrySet())
				bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes(UTF8));
			// Files are copied through one 8 KB buffer. Each file part ends with CRLF before the
			// next boundary.
			byte[] buf = new byte[8192];
			for (File f : mFiles) {
				bos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + mFilePartName
						+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes(UTF8));
				InputStream in = new FileInputStream(f);
				// read returns −1 at end of file, which ends the copy.
				for (int n; (n = in.read(buf)) > 0;)
					bos.write(buf, 0, n);
				in.close();
				bos.write("\r\n".getBytes(UTF8));
			}
			// The final boundary carries two trailing dashes, which marks the end of the multipart
			// body.
			bos.write(("--" + BOUNDARY + "--\r\n").getBytes(UTF8));
		} catch (IOException e) {
			// An unreadable file fails the request; Volley hands the error to the error listener.
			throw new AuthFailureError(e.toString());
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// The body is decoded as UTF-8 whatever charset the response declares. Cache entries come
		// from Volley's header parser.
		return Response.success(new String(response.data, UTF8), HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
