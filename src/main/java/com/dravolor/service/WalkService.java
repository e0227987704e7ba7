/*
 * Keeps a per-day step total from the hardware step counter and uploads it every fifteen minutes.
 * onCreate does its setup once per process: it enters the foreground, starts WalkService2, builds
 * the Volley queue, registers for step-counter events and arms walkAlarm. onSensorChanged and the
 * walkTC callback share state only through the WalkBean that Util loads and saves, so each works
 * on the latest saved total. Each sensor update posts message 1 to WalkActivity.handlerUI when
 * that handler is set, and each timer firing re-arms the timer, which keeps the uploads going.
 */
package com.dravolor.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.WalkActivity;
import com.dravolor.bean.WalkBean;
import com.dravolor.constant.Constants;
import com.dravolor.util.Security;
import com.dravolor.util.Timer;
import com.dravolor.util.TimerCallback;
import com.dravolor.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class WalkService extends Service implements SensorEventListener {

    /**
     * Static, so it stays true for the life of the process and a re-created service skips the
     * setup in onCreate.
     */
    static boolean inited = false;

    Context myContext;

    public static Sensor sensor;

    Timer walkAlarm;
    // 异步请求队列
    private RequestQueue mSingleQueue;

    /**
     * Upload interval in milliseconds: 15 * 60 * 1000 = 900000, fifteen minutes.
     */
    static int timeS = 15 * 60 * 1000;

    /**
     * Runs when walkAlarm fires; the parameter from getAlarmParam is always 0 and is not read.
     */
    TimerCallback walkTC = new TimerCallback() {
        @Override
        public void onAlarm(int param) {
            String uid = Util.getUid(myContext);
            if (!uid.isEmpty()) {
                Date d = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String dateNowStr = sdf.format(d);

                WalkBean wb = Util.loadWalkDate(myContext);
                // When the saved date does not include today's yyyyMMdd string, the total is reset
                // to 0 and saved, so an earlier day's count is not sent as today's.
                if (wb.date.isEmpty() || !wb.date.contains(dateNowStr)) {
                    wb.date = dateNowStr;
                    wb.total = 0;
                    wb.tamp = System.currentTimeMillis() / 1000;
                    Util.saveWalkDate(myContext, wb);
                }

                long tamp = System.currentTimeMillis();
                String tampString = tamp + "";
                // The first ten digits of the millisecond clock are the Unix time in seconds while
                // the clock has thirteen digits, so this equals currentTimeMillis() / 1000.
                tampString = tampString.substring(0, 10);

                // A negative total is set to 0 in memory only, and nothing is sent this round.
                if (wb.total < 0) {
                    wb.total = 0;
                } else {
                    int app_version = Util
                            .getAPPVersionCodeFromAPP(myContext);

                    String deviceQuery = "&os=android&version=" + Build.VERSION.SDK + "_"
                            + Build.VERSION.RELEASE + "&model="
                            + Uri.encode(Build.MANUFACTURER + "_" + Build.HARDWARE + "_"
                            + Build.MODEL) + "&app_version=" + app_version;

                    // The total goes through Security.encryptWithURLEncoder before it enters the
                    // query. Both listeners ignore what they receive, so a failed upload waits for
                    // the next firing.
                    StringRequest getStringRequest = new StringRequest(
                            Constants.WALK_ADD_URL + "&date_stamp="
                                    + tampString + "&uid="
                                    + Util.getUid(myContext) + "&walk="
                                    + Security.encryptWithURLEncoder(wb.total + "")
                                    +deviceQuery,
                            new ResponseListener(), new ResponseErrorListener());
                    mSingleQueue.add(getStringRequest);
                }
            }

            // Re-armed on every firing, including when there is no uid, so the next attempt comes
            // fifteen minutes later.
            if (walkAlarm != null) {
                walkAlarm.resetAlarm(timeS);
            }
        }

        @Override
        public int getAlarmParam() {
            return 0;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (!inited) {
            inited = true;
            // 步数累记录需要后台服务
            startForeground(200, new Notification());
            Intent mIntent = new Intent(this, WalkService2.class);
            startService(mIntent);
            myContext = getApplicationContext();
            mSingleQueue = Volley.newRequestQueue(getApplicationContext());

            // 注册计步传感器并定时上传步数
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                try {
                    SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
                    sensor = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                    sm.registerListener(this, sensor,
                            SensorManager.SENSOR_DELAY_NORMAL, 0);
                    walkAlarm = new Timer(myContext, walkTC, "walk");
                    walkAlarm.resetAlarm(timeS);
                } catch (Exception e) {
                    // Any exception during registration or timer setup lands here; if it is thrown
                    // before the timer is built, no uploads are scheduled.
                    Toast.makeText(getBaseContext(), "计步器出现错误！", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 此结果存在的问题是，每次关机后，当前步数都会清零，所以要把数据存入到文件之中。
    @Override
    public void onSensorChanged(SensorEvent event) {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateNowStr = sdf.format(d);

        WalkBean wb = Util.loadWalkDate(myContext);

        if (wb.tamp == 0) {
            wb.tamp = System.currentTimeMillis() / 1000;
        }
        // An old value of 0 means no baseline is stored; taking the current reading as the
        // baseline makes the first delta 0 instead of every step counted since the counter
        // started.
        if (wb.old == 0) {
            wb.old = (long) event.values[0];
        }

        // On a new day the current reading becomes the baseline and the total starts again at 0.
        if (!wb.date.contains(dateNowStr)) {
            // 日期不同，默认该时刻为该天的零点
            wb.date = dateNowStr;
            wb.old = (long) event.values[0];
            wb.total = 0;
            wb.tamp = System.currentTimeMillis() / 1000;
            Util.saveWalkDate(myContext, wb);
        } else {
            long now = System.currentTimeMillis() / 1000;
            // The counter is cumulative, so only the delta since the last event is added: old 5000
            // and reading 5120 adds 120. A reading below old, as after the counter restarts, adds
            // nothing, but old still moves to the new reading so counting resumes from there.
            long total = (long) event.values[0] - wb.old;
            if (total > 0) {
                wb.total = wb.total + total;
            }
            wb.tamp = now;
            wb.old = (long) event.values[0];
            Util.saveWalkDate(myContext, wb);
        }

        if (WalkActivity.handlerUI != null) {
            Message message = new Message();
            message.what = 1;
            WalkActivity.handlerUI.sendMessage(message);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private class ResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
        }
    }

    private class ResponseErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    }
}
