// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which is not served. A plain
// stand-in: it records the services the app hands it and the tags it sets; no Getui server is
// reached. Once initialized it hands out a client id of this install (made here and kept in the
// app's preferences), as the SDK does after it registers the device; no push ever arrives.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushServiceClass;
    private Class<?> intentServiceClass;
    private Tag[] tags;
    private boolean pushOn = true;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> serviceClass) {
        pushServiceClass = serviceClass;
        SharedPreferences prefs = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("cid")) {
            prefs.edit().putString("cid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public void registerPushIntentService(Context context, Class<?> serviceClass) {
        intentServiceClass = serviceClass;
    }

    public String getClientid(Context context) {
        if (pushServiceClass == null) {
            return null;
        }
        return context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE).getString("cid", null);
    }

    /**
     * Returns Getui's result code: 0 on success, 20004 when the service was never initialized.
     */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (pushServiceClass == null) {
            return 20004;
        }
        this.tags = tags;
        return 0;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    public void stopService(Context context) {
        pushServiceClass = null;
        intentServiceClass = null;
    }
}
