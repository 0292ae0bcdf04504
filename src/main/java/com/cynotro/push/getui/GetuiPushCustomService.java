package com.cynotro.push.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.a_2;

public class GetuiPushCustomService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Every lifecycle call is handed to the same a_2.a() instance. onStartCommand returns its
        // value instead of the one from super.
        return a_2.a().a(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        a_2.a().a(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        a_2.a().c();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        a_2.a().b();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return a_2.a().a(this, intent, flags, startId);
    }
}
