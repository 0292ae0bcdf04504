/*
 * Adapts the Getui SDK to PushService and tags its results with TYPE 2. register starts the SDK
 * with GetuiPushCustomService as its service and GetuiIntentService as the receiver of its events,
 * then reports the current client id; a later id reaches the host through GetuiIntentService.
 * setTags builds SDK Tag objects and logs the SDK's result code, and the on/off switches pause or
 * resume the SDK.
 */
package com.cynotro.push.getui;

import android.content.Context;

import com.igexin.sdk.Tag;
import com.igexin.sdk.PushManager;
import com.cynotro.push.PushCallback;
import com.cynotro.push.PushService;
import com.cynotro.push.util.Logger;

public class GetuiPushManager implements PushService {

    public static final int TYPE = 2;
    private static void applyTags(Context context, String[] tagsArray) {
        // Tags keep the order of the input array, and a null array throws here.
        Tag[] tags = new Tag[tagsArray.length];
        for (int i = 0; i < tagsArray.length; i++) {
            Tag tag = new Tag();
            tag.setName(tagsArray[i]);
            tags[i] = tag;
        }
        // The serial number sent with the call is the current time in milliseconds as text. Every
        // result, success or not, is only logged, so callers never learn whether the tags were
        // set. Codes without a case get the same message as 20005.
        switch (PushManager.getInstance().setTag(context, tags, "" + System.currentTimeMillis())) {
            case 0:
                Logger.log("设置标签成功");
                break;
            case 20001:
                Logger.log("设置标签失败, tag数量过大, 最大不能超过200个");
                break;
            case 20002:
                Logger.log("设置标签失败, 频率过快, 两次间隔应大于1s");
                break;
            case 20003:
                Logger.log("设置标签失败, 标签重复");
                break;
            case 20004:
                Logger.log("设置标签失败, 服务未初始化成功");
                break;
            case 20005:
                Logger.log("设置标签失败, 未知异常");
                break;
            case 20006:
                Logger.log("设置标签失败, tag 为空");
                break;
            case 20008:
                Logger.log("还未登陆成功");
                break;
            case 20009:
                Logger.log("该应用已经在黑名单中,请联系售后支持!");
                break;
            case 20010:
                Logger.log("已存 tag 超过限制");
                break;
            default:
                Logger.log("设置标签失败, 未知异常");
                break;
        }
    }

    @Override
    public void initialize(Context context) {
        // initialize only logs and calls PushManager.stopService(context). It is not tied to register.
        Logger.log("停止个推");
        PushManager.getInstance().stopService(context);
    }

    @Override
    public void register(Context context, PushCallback callback) {
        // Both SDK calls run before the null check, so the SDK starts even when there is no
        // callback to report to.
        PushManager.getInstance().initialize(context, GetuiPushCustomService.class);
        PushManager.getInstance().registerPushIntentService(context, GetuiIntentService.class);
        Logger.log("注册个推");
        if (callback == null) {
            Logger.log("GetuiPushManager callback为空，请先实例化");
            return;
        }
        // This reports the SDK's own id directly, whereas getClientId returns the copy kept by
        // GetuiIntentService.
        callback.onResult(TYPE, PushManager.getInstance().getClientid(context));
    }

    @Override
    public void setTags(Context context, String[] tags) {
        Logger.log("个推，设置标签");
        applyTags(context, tags);
    }

    @Override
    public String getClientId(Context context) {
        Logger.log("获取 个推Token，" + GetuiIntentService.clientId);
        return GetuiIntentService.clientId;
    }

    @Override
    public void turnOnPush(Context context) {
        PushManager.getInstance().turnOnPush(context);
        Logger.log("开启个推");
    }

    @Override
    public void turnOffPush(Context context) {
        PushManager.getInstance().turnOffPush(context);
        Logger.log("暂停个推");
    }
}
