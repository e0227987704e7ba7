/*
 * Enters the foreground with notification id 200, the same id WalkService uses, and then stops
 * itself at once.
 */
package com.dravolor.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

@SuppressLint("NewApi")
public class WalkService2 extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(200, new Notification());
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
