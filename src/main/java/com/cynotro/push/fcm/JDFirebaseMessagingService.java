/*
 * Turns each incoming FCM message into a Message built from its data fields. It shows a custom
 * notification only for notification messages marked for display, then passes every data field to
 * the host callback as a Bundle. The notification step needs a title, a body and Google Play
 * services.
 */
package com.cynotro.push.fcm;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cynotro.push.Message;
import com.cynotro.push.PushCallback;
import com.cynotro.push.PushHelper;
import com.cynotro.push.util.Logger;
import com.cynotro.push.util.NotificationHelper;

import org.json.JSONObject;

import java.util.Map;

public class JDFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.log("FCM RemoteMessage=" + remoteMessage.toString());

        Message message = new Message();
        message.messageId = remoteMessage.getMessageId();
        Map<String, String> remoteMessageDataMap = remoteMessage.getData();
        // With no data fields, displayType stays null, so no notification is shown and extra stays
        // unset.
        if (remoteMessageDataMap.size() > 0) {
            Logger.log("====FCM，remoteMessageDataMap===" + remoteMessageDataMap.toString());
            message.messageType = remoteMessageDataMap.get("msgType");
            message.displayType = remoteMessageDataMap.get("msgDisplay");
            message.title = remoteMessageDataMap.get("msgTitle");
            message.content = remoteMessageDataMap.get("msgDesc");
            // the data goes with the notification, as the launch activity reads a custom push
            message.extra = new JSONObject(remoteMessageDataMap).toString();
        }

        // 如果是 notification 消息类型
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Logger.log("FCM notification=" + notification);
        if (notification != null) {
            // Only msgDisplay equal to "1" shows anything, and the notification's own title and
            // body then replace msgTitle and msgDesc; for example, data {msgDisplay:"1",
            // msgTitle:"A"} with a notification titled "B" shows "B".
            if ("1".equals(message.displayType)) {
                message.title = notification.getTitle();
                message.content = notification.getBody();
                sendNotification(message);
            }
        }

        // The callback gets the raw data whether or not a notification was shown.
        PushCallback callback = PushHelper.getInstance().getCallback();
        if (callback != null) {
            Bundle bundle = new Bundle();
            for (String key : remoteMessageDataMap.keySet()) {
                bundle.putString(key, remoteMessageDataMap.get(key));
            }
            callback.onMessage(bundle);
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        Logger.log("onMessageSent" + s);
    }

    private void sendNotification(Message message) {
        // An empty title or content, or a Play services status other than success, drops the
        // notification without a message to the host.
        if (TextUtils.isEmpty(message.title)
                || TextUtils.isEmpty(message.content)
                || !NotificationHelper.isGooglePlayServicesAvailable(getApplicationContext())) {
            // 不弹出推送
            return;
        }
        NotificationHelper.showCustomNotification(getApplicationContext(), message.title, message.content, message.extra);
    }
}
