// Stand-in for Firebase's FirebaseInstanceId (firebase-iid), which is not served for this support-28
// build. A plain stand-in: once FirebaseApp is initialized, getToken() returns a token made for
// this install (kept in the app's preferences) and registers it with standin.PushDelivery, so a
// push the stand-in server sends to it starts the app's MESSAGING_EVENT service with the message,
// as FCM does. Before that it returns null.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.Map;
import java.util.UUID;

import standin.PushDelivery;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            return null;
        }
        final Context context = app.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("token")) {
            prefs.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        String token = prefs.getString("token", null);
        PushDelivery.register(PushDelivery.FCM, token, new PushDelivery.Receiver() {
            @Override
            public void receive(String title, String body, Map<String, String> data) {
                final Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
                ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
                if (service == null) {
                    return;
                }
                intent.setClassName(context, service.serviceInfo.name);
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
                intent.putExtra("google.message_id", UUID.randomUUID().toString());
                if (title != null || body != null) {
                    intent.putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startService(intent);
                    }
                });
            }
        });
        return token;
    }
}
