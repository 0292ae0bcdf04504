/*
 * Single shared entry point for push: register picks FCM when Google Play services are available
 * and Getui otherwise, storing the chosen PushService and the caller's callback. Later calls such
 * as initialize, turnOnPush, turnOffPush and getClientId forward to that service and throw
 * IllegalStateException until a register call has stored one. Tag removal is static and always
 * goes to Firebase topics.
 */
package com.cynotro.push;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.cynotro.push.fcm.FcmPushManager;
import com.cynotro.push.getui.GetuiPushManager;
import com.cynotro.push.util.Logger;
import com.cynotro.push.util.NotificationHelper;

public class PushHelper {

    /**
     * Created on the first getInstance call; the second null check inside the lock stops two
     * racing threads from each making an instance.
     */
    private static PushHelper instance;
    private PushService pushService;
    private PushCallback callback;

    private PushHelper() {
    }

    public static PushHelper getInstance() {
        if (instance == null) {
            synchronized (PushHelper.class) {
                if (instance == null) {
                    instance = new PushHelper();
                }
            }
        }
        return instance;
    }

    public static void setActivityName(String activityName) {
        Logger.log("activityName=" + activityName);
        // Kept in a static field of NotificationHelper, so it applies process-wide and does not
        // need register first.
        NotificationHelper.launchActivity = activityName;
    }

    // 手动删对应的tag
    public static void removeTags(String[] tags) {
        // Each tag unsubscribes the FCM topic of that name, even when register chose Getui; a null
        // or empty array only logs.
        if (tags != null && tags.length > 0) {
            for (String tag : tags) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(tag);
                Logger.log("删除标签");
            }
        } else {
            Logger.log("标签为空，设置失败");
        }
    }

    public void initialize(Context context) {
        if (pushService == null) {
            throw new IllegalStateException("请先调用register");
        }
        pushService.initialize(context);
    }

    // 开通推送：有Google Play服务时使用FCM，否则使用个推
    public void register(Context context, PushCallback callback) {
        // With a null callback nothing is stored, so if this is the first register call, later
        // forwarding calls still throw IllegalStateException.
        if (callback == null) {
            Logger.log("JDPushHelper->register callback=null");
            return;
        }
        this.callback = callback;
        if (NotificationHelper.isGooglePlayServicesAvailable(context)) {
            pushService = new FcmPushManager();
            pushService.register(context, this.callback);
        } else {
            pushService = new GetuiPushManager();
            pushService.register(context, this.callback);
        }
    }

    // 设置标签
    public boolean setTags(Context context, String[] tags) {
        boolean result = false;
        // Returns true once a non-empty array is handed to the service; the success log is written
        // before the service runs, and the service's own outcome is not reported back.
        if (tags != null && tags.length > 0) {
            Logger.log("设置标签成功");
            pushService.setTags(context, tags);
            result = true;
        } else {
            Logger.log("标签为空");
        }

        return result;
    }

    public PushCallback getCallback() {
        return callback;
    }

    public void turnOnPush(Context context) {
        if (pushService == null) {
            throw new IllegalStateException("请先调用register");
        }
        pushService.turnOnPush(context);
    }

    public void turnOffPush(Context context) {
        if (pushService == null) {
            throw new IllegalStateException("请先调用register");
        }
        pushService.turnOffPush(context);
    }

    public String getClientId(Context context) {
        if (pushService == null) {
            throw new IllegalStateException("请先调用register");
        }
        return pushService.getClientId(context);
    }
}
