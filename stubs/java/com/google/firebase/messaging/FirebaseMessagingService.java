// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging), which is
// not served for this support-28 build. A plain stand-in: started with a message (as the stand-in
// FirebaseInstanceId does for a push the stand-in server sends to its token: data keys as extras,
// the notification part under gcm.notification.*), it hands it to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null && extras.containsKey("google.message_id")) {
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                if (!key.startsWith("google.") && !key.startsWith("gcm.")) {
                    data.put(key, extras.getString(key));
                }
            }
            RemoteMessage.Notification notification = extras.containsKey("gcm.notification.title")
                    ? new RemoteMessage.Notification(extras.getString("gcm.notification.title"), extras.getString("gcm.notification.body"))
                    : null;
            onMessageReceived(new RemoteMessage(extras.getString("google.message_id"), data, notification));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onMessageSent(String msgId) {
    }
}
