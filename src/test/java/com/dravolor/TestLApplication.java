package com.dravolor;

import android.os.AsyncTask;

import com.dravolor.constant.Constants;
import com.dravolor.xmpp.XmppConnection;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app as the tests run it (robolectric.properties): each test starts like a fresh process.
 * Static fields outlive a test, so the XMPP session (Constants.USER_NAME, which makes LoginActivity
 * forward to HomeActivity) is closed after each test, once a login still under way has finished.
 */
public class TestLApplication extends LApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		CountDownLatch idle = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(idle::countDown);
		try {
			idle.await(15, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		XmppConnection.getInstance().closeConnection();
		Constants.USER_NAME = Constants.PWD = Constants.JID = "";
	}
}
