/*
 * Keeps the FCM token in a static field that every caller shares. onTokenRefresh overwrites it and
 * forwards it to the host callback, and getToken fills it on first use.
 */
package com.cynotro.push.fcm;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.cynotro.push.PushHelper;
import com.cynotro.push.util.Logger;

public class JDFirebaseInstanceService extends FirebaseInstanceIdService {
    private static String token;
    @Override
    public void onTokenRefresh() {
        token = FirebaseInstanceId.getInstance().getToken();
        Logger.log("FCM Token :" + token);
        // hand the refreshed token to the host, as register does
        if (PushHelper.getInstance().getCallback() != null) {
            PushHelper.getInstance().getCallback().onResult(FcmPushManager.TYPE, token);
        }
    }

    public static String getToken() {
        // A fetch happens only when the cache is empty or null; if the fetch also gives nothing,
        // the next call tries again.
        if (TextUtils.isEmpty(token)) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        Logger.log("获取 FCM token:  " + token);
        return token;
    }
}
