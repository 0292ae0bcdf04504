// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk), which is not served. A plain
// stand-in: it records the services the app hands it and the tags it sets; no Getui server is
// reached. Once initialized it hands out a client id of this install (made here and kept in the
// app's preferences), as the SDK does after it registers the device. A push the stand-in server
// sends to that client id (through standin.PushDelivery) is a transparent message: its data as a
// JSON payload, handed to the registered intent service while push is on.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

import standin.PushDelivery;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<?> pushServiceClass;
    private Class<?> intentServiceClass;
    private Tag[] tags;
    private boolean pushOn = true;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(final Context context, Class<?> serviceClass) {
        pushServiceClass = serviceClass;
        SharedPreferences prefs = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("cid")) {
            prefs.edit().putString("cid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        PushDelivery.register(PushDelivery.GETUI, prefs.getString("cid", null), new PushDelivery.Receiver() {
            @Override
            public void receive(String title, String body, Map<String, String> data) {
                final Class<?> service = intentServiceClass;
                if (service == null || !pushOn) {
                    return;
                }
                final Intent intent = new Intent(context, service)
                        .putExtra(GTIntentService.EXTRA_MESSAGE_ID, UUID.randomUUID().toString())
                        .putExtra(GTIntentService.EXTRA_PAYLOAD, new JSONObject(data).toString().getBytes());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startService(intent);
                    }
                });
            }
        });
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
