/*
 * Stand-in for the push service's client library (no build of it runs on the JVM).
 * It keeps the names the app uses: the broadcast actions and extras that the service's
 * notifications arrive with (the app's MyReceiver handles them), the start call and the
 * device's registration id. It connects to nothing: a push reaches the app as the broadcast
 * that Android would deliver, sent by whoever stands in for the push server.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static String registrationId = "";

	/** Starts the client: the device gets its registration id, as the service would give it. */
	public static void init(Context context) {
		registrationId = "android-" + android.provider.Settings.Secure.getString(
				context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	/** The id the service knows this device by; empty until {@link #init} has run. */
	public static String getRegistrationID(Context context) {
		return registrationId;
	}
}
