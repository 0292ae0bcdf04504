/*
 * Hosts the Getui push engine in an Android service belonging to the app.
 * GetuiPushManager.register passes this class to PushManager.initialize. Each lifecycle callback
 * runs the platform's super first, where there is one, and then hands the call to
 * GTServiceManager.
 */
package com.cynotro.push.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.GTServiceManager;

public class GetuiPushCustomService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Every lifecycle call is handed to the same GTServiceManager instance. onStartCommand returns its
        // value instead of the one from super.
        return GTServiceManager.getInstance().onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager gets this service as its context only after super.onCreate has run.
        GTServiceManager.getInstance().onCreate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GTServiceManager.getInstance().onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GTServiceManager.getInstance().onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId);
    }
}
