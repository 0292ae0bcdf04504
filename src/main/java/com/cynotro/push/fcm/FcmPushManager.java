/*
 * Adapts Firebase Cloud Messaging to the PushService interface and tags its results with TYPE 1,
 * so a host can tell them apart from other providers. register starts Firebase and reports the
 * token cached by JDFirebaseInstanceService, which also reports later refreshes. Tags become topic
 * subscriptions, and initialize and the on/off switches do nothing.
 */
package com.cynotro.push.fcm;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.cynotro.push.PushCallback;
import com.cynotro.push.PushService;
import com.cynotro.push.util.Logger;

public class FcmPushManager implements PushService {
    public static final int TYPE = 1;
    @Override
    public void initialize(Context context) {
    }

    @Override
    public void register(Context context, PushCallback callback) {
        // With a null callback, FirebaseApp.initializeApp(context) is never reached.
        if (callback == null) {
            Logger.log("FcmPushManager callback为空，请先实例化");
            return;
        }
        FirebaseApp.initializeApp(context);
        callback.onResult(TYPE, JDFirebaseInstanceService.getToken());
    }

    @Override
    public void setTags(Context context, String[] tags) {
        // Each tag is subscribed as its own topic, and a null array throws here.
        for (String tag : tags) {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic(tag);
        }
    }

    @Override
    public String getClientId(Context context) {
        return JDFirebaseInstanceService.getToken();
    }

    @Override
    public void turnOnPush(Context context) {
    }

    @Override
    public void turnOffPush(Context context) {
    }
}
