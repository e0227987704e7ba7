/*
 * Performs one step-total upload each time the service is started, with the same checks as the
 * WalkService timer callback. It loads the saved WalkBean through Util, resets it to 0 when the
 * saved date is not today, and sends the total as a Volley GET unless there is no uid or the total
 * is negative. Nothing is carried over between starts except the fields it sets again each time.
 */
package com.dravolor.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dravolor.bean.WalkBean;
import com.dravolor.constant.Constants;
import com.dravolor.util.Security;
import com.dravolor.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WalkService3 extends Service {

    // 异步请求队列
    private RequestQueue mSingleQueue;

    Context myContext;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        myContext = getBaseContext();
        // A new request queue is built on every start command.
        mSingleQueue = Volley.newRequestQueue(getApplicationContext());
        String uid = Util.getUid(myContext);
        if (!uid.isEmpty()) {
            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String dateNowStr = sdf.format(d);

            WalkBean wb = Util.loadWalkDate(myContext);
            // An empty or older saved date resets the total to 0 before the upload, so the server
            // receives 0 rather than an earlier day's count.
            if (wb.date.isEmpty() || !wb.date.contains(dateNowStr)) {
                wb.date = dateNowStr;
                wb.total = 0;
                wb.tamp = System.currentTimeMillis() / 1000;
                Util.saveWalkDate(myContext, wb);
            }

            long tamp = System.currentTimeMillis();
            String tampString = tamp + "";
            // The ten leading digits of the millisecond clock give the time in seconds while the
            // clock has thirteen digits.
            tampString = tampString.substring(0, 10);

            if (wb.total < 0) {
                wb.total = 0;
            } else {
                int app_version = Util.getAPPVersionCodeFromAPP(myContext);

                String deviceQuery = "&os=android&version=" + Build.VERSION.SDK + "_"
                        + Build.VERSION.RELEASE + "&model="
                        + Uri.encode(Build.MANUFACTURER + "_" + Build.HARDWARE + "_"
                        + Build.MODEL) + "&app_version=" + app_version;

                StringRequest getStringRequest = new StringRequest(
                        Constants.WALK_ADD_URL + "&date_stamp=" + tampString
                                + "&uid=" + Util.getUid(myContext) + "&walk="
                                +  Security.encryptWithURLEncoder(wb.total + "") + deviceQuery,
                        new ResponseListener(), new ResponseErrorListener());
                mSingleQueue.add(getStringRequest);
            }
        }

        // START_STICKY asks the system to re-create the service after it is killed; the intent is
        // never read, so a restart with a null intent runs the same upload.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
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
