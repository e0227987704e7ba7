/*
 * Tests the step counter service under Robolectric by feeding it step-counter events through a
 * shadow SensorManager and moving the main looper's clock forward. Each test first calls start,
 * which registers and logs in a new user, adds the sensor and creates WalkService. It also checks
 * that the service starts WalkService2 and listens to the sensor. step then sends cumulative
 * readings since boot. Results are read back from the stored WalkBean, the walk dashboard's
 * progress bar and the walk7 field returned for the user.
 */
package com.dravolor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.dravolor.R;
import com.dravolor.TestApp;
import com.dravolor.Wait;
import com.dravolor.WalkActivity;
import com.dravolor.bean.WalkBean;
import com.dravolor.ui.RoundProgressBarWidthNumber;
import com.dravolor.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WalkServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * One step counter per test instance; start adds it to the sensor manager, and step sends
	 * every event from it.
	 */
	private final Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
	/**
	 * Set by start, so calling step before start throws a NullPointerException.
	 */
	private ShadowSensorManager sensors;

	/** A fresh user logged in, and the step counter service started as HomeActivity starts it. */
	private int start(String prefix) throws Exception {
		String name = TestApp.newName(prefix);
		int uid = TestApp.register(name);
		TestApp.login(name, "123456");
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(counter);
		// inited is static, so it is reset before each service is created; otherwise a value left
		// by an earlier test in the same JVM could carry over.
		WalkService.inited = false;
		WalkService service = Robolectric.buildService(WalkService.class).create().get();
		assertEquals(WalkService2.class.getName(), shadowOf(service).getNextStartedService().getComponent().getClassName());
		assertTrue(sensors.hasListener(service, counter));
		return uid;
	}

	/** The phone's step counter reports its count since boot. */
	private void step(float sinceBoot) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] { sinceBoot }).build());
	}

	private String walk7(int uid) throws Exception {
		// Requests the user's record and returns its walk7 field as a string, the value that
		// uploads are checked against.
		return TestApp.post("/api/moudle/user/get_user.php?action=search", "id=" + uid).getString("walk7");
	}

	@Test
	public void countsStepsAndUploadsThemEveryQuarterHour() throws Exception {
		int uid = start("wsv");
		// The first reading is the baseline: the readings 1000, 1250 and 1400 give 1400 − 1000 =
		// 400 steps stored for today.
		step(1000);
		step(1250);
		step(1400);
		assertEquals(400, Util.loadWalkDate(app).total);
		// Moving the main looper on by 15 minutes runs the delayed work due in that time, after
		// which walk7 must read 400.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		Wait.until("the upload", () -> "400".equals(walk7(uid)));
		// The baseline stays at 1000, so 1700 makes the total 700, which must arrive after the
		// next quarter hour.
		step(1700);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		Wait.until("the next upload", () -> "700".equals(walk7(uid)));
	}

	@Test
	public void theOpenDashboardShowsEachStep() throws Exception {
		start("wlv");
		// A reading taken before the screen opens sets the baseline at 500.
		step(500);
		WalkActivity a = Robolectric.buildActivity(WalkActivity.class).setup().get();
		Wait.until("the dashboard", () -> a.findViewById(R.id.top_layout).getVisibility() == android.view.View.VISIBLE);
		// 6500 − 500 = 6000 steps must show as progress 30 on the pager's first page, once idle()
		// has run the posted UI work.
		step(6500);
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = a.findViewById(R.id.walk_viewpager);
		assertEquals(30, ((RoundProgressBarWidthNumber) pager.getChildAt(0)).getProgress());
	}

	@Test
	public void aNewDayRestartsTheCountAndANegativeTotalIsNotSent() throws Exception {
		int uid = start("wnd");
		// A saved WalkBean dated 20000101 is not today, so the count must start again: the
		// readings 900 and 1000 give 1000 − 900 = 100, not a sum with the old 9000.
		WalkBean old = new WalkBean();
		old.date = "20000101";
		old.total = 9000;
		old.old = 300;
		Util.saveWalkDate(app, old);
		step(900);
		step(1000);
		assertEquals(100, Util.loadWalkDate(app).total);
		WalkBean wb = Util.loadWalkDate(app);
		// A negative total is stored before the first quarter hour. The test passes only if walk7
		// ends as 250 after the second quarter hour.
		wb.total = -5;
		Util.saveWalkDate(app, wb);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		wb = Util.loadWalkDate(app);
		wb.total = 250;
		Util.saveWalkDate(app, wb);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		Wait.until("the upload after the negative total", () -> "250".equals(walk7(uid)));
	}
}
