/*
 * Receives Getui SDK events. It stores the client id in a public static field read by
 * GetuiPushManager and forwards that id to the host callback. It turns pass-through payloads into
 * a custom notification, and the other events are ignored.
 */
package com.cynotro.push.getui;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.cynotro.push.Message;
import com.cynotro.push.PushHelper;
import com.cynotro.push.util.Logger;
import com.cynotro.push.util.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiIntentService extends GTIntentService {

    /**
     * Null until onReceiveClientId runs; GetuiPushManager.getClientId returns it as is.
     */
    public static String clientId;

    @Override
    public void onReceiveServicePid(Context context, int i) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        GetuiIntentService.clientId = clientId;
        Logger.log("个推--->onReceiveClientId -> clientid = " + clientId);
        // hand the late client id to the host, as register does
        if (PushHelper.getInstance().getCallback() != null) {
            PushHelper.getInstance().getCallback().onResult(GetuiPushManager.TYPE, clientId);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        Logger.log("===============个推，透传通知来啦=================");
        Message message = new Message();
        message.messageId = gtTransmitMessage.getMessageId();
        // The payload bytes are decoded with the platform default charset, which is UTF-8 on
        // Android.
        message.extra = new String(gtTransmitMessage.getPayload());

        Logger.log(message.extra);
        try {
            // A payload that is not JSON, or that lacks either key, lands in the catch with title
            // or content still null, so the check below returns without a notification.
            JSONObject jsonObject = new JSONObject(message.extra);
            message.title = (String) jsonObject.get("msgTitle");
            message.content = (String) jsonObject.get("msgDesc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike the FCM path, there is no Play services check and no onMessage call to the host.
        if (TextUtils.isEmpty(message.title) || TextUtils.isEmpty(message.content)) {
            // 不弹出推送
            return;
        }

        NotificationHelper.showCustomNotification(context, message.title, message.content, message.extra);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }
}
