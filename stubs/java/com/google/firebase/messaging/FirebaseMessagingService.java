// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging), which is
// not served for this support-28 build. A plain stand-in: a Service whose callbacks do nothing;
// no FCM connection delivers messages to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onMessageSent(String msgId) {
    }
}
