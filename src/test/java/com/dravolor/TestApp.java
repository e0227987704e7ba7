package com.dravolor;

import android.widget.TextView;

import com.dravolor.util.Util;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.dravolor.message.HttpResClient;
import com.loopj.android.http.AsyncHttpClient;

import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.ProxySelector;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test set-up: fresh accounts on the backend stand-in, and logging in through LoginActivity. */
public final class TestApp {
	private TestApp() {
	}

	/** A user name that no earlier run has registered. */
	public static String newName(String prefix) {
		return prefix + Long.toString(System.nanoTime() % 1000000000L, 36);
	}

	/** Registers a new account (password 123456, security question 1, answer "答案") and returns its id. */
	public static int register(String username) throws Exception {
		String form = "username=" + URLEncoder.encode(username, "UTF-8") + "&password=123456&unit_id=2&ask_id=1&answer="
				+ URLEncoder.encode("答案", "UTF-8");
		return post("/api/moudle/user/post_reg.php?action=add", form).getInt("id");
	}

	public static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://server.example" + path).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
	}

	/** Logs in through the login screen, as a user would, and waits until the app holds the session. */
	public static void login(String username, String password) {
		Util.saveUid(RuntimeEnvironment.getApplication(), "");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.log_text_name_content)).setText(username);
		((TextView) activity.findViewById(R.id.log_text_password_content)).setText(password);
		activity.findViewById(R.id.yesterday).performClick();
		Wait.until("login", () -> !Util.getUid(RuntimeEnvironment.getApplication()).isEmpty());
	}

	private static final ProxySelector DIRECT = ProxySelector.getDefault();

	private static ServerSocket gateway;

	/** Until online(), the app's requests (Volley's and HttpResClient's) fail as with no network: no reply body. */
	public static void offline() throws Exception {
		offline(false);
	}

	/** As offline(), or with emptyErrors each request gets status 502 and an empty body, as from a failing gateway. */
	public static void offline(boolean emptyErrors) throws Exception {
		int port = 9;
		if (emptyErrors) {
			ServerSocket server = gateway = new ServerSocket(0);
			Thread thread = new Thread(() -> {
				while (!server.isClosed()) {
					try (Socket socket = server.accept()) {
						socket.setSoTimeout(2000);
						InputStream in = socket.getInputStream();
						StringBuilder head = new StringBuilder();
						for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0;) {
							head.append((char) c);
						}
						Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
						in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
						socket.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
					} catch (IOException e) {
						// one broken exchange; the gateway goes on until online() closes it
					}
				}
			});
			thread.setDaemon(true);
			thread.start();
			port = server.getLocalPort();
		}
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("localhost", port)));
		client().setProxy("localhost", port);
		client().setMaxRetriesAndTimeout(0, 0);
	}

	public static void online() throws Exception {
		if (gateway != null) {
			gateway.close();
			gateway = null;
		}
		ProxySelector.setDefault(DIRECT);
		client().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		client().setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
	}

	private static AsyncHttpClient client() throws Exception {
		Field field = HttpResClient.class.getDeclaredField("client");
		field.setAccessible(true);
		return (AsyncHttpClient) field.get(null);
	}
}
