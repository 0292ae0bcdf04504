/*
 * Registers the device for push messages, keeps the resulting push type and token in static
 * fields, tags the device, and can upload the token to the server. registerPush has to produce a
 * result first. Its callback stores PUSH_TYPE and PUSH_TOKEN and then calls bindPushTags. Until a
 * type has been stored, uploadPushToken and bindPushTags both return early because the type is
 * still -1. The static fields are shared across the process, and each later registration result
 * overwrites them.
 */
package com.cynotro.rokk.tool;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynotro.common.datacenter.network.BaseType;
import com.cynotro.common.datacenter.network.ResponseListener;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.util.AppInfo;
import com.cynotro.push.PushCallback;
import com.cynotro.push.PushHelper;
import com.cynotro.rokk.LoadingActivity;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.datatype.UserInfo;
import com.cynotro.rokk.protocol.PushDeviceTokenProtocol;

import java.util.ArrayList;
import java.util.List;

public class PushRegistrar {

    // 推送类型， -1表示无效
    private static int PUSH_TYPE = -1;
    // 推送token
    private static String PUSH_TOKEN;

    public static void uploadPushToken() {
        // A valid type and a non-empty token are both required. Before any successful registration
        // the type is -1 and the token null, so the upload is skipped with a debug log.
        if (PUSH_TYPE < 0 || TextUtils.isEmpty(PUSH_TOKEN)) {
            Logger.logDebug("sPushType=" + PUSH_TYPE + "; sToken=" + PUSH_TOKEN);
            return;
        }

        PushDeviceTokenProtocol protocol = new PushDeviceTokenProtocol();
        PushDeviceTokenProtocol.PushDeviceTokenRequest request = new PushDeviceTokenProtocol.PushDeviceTokenRequest();
        request.deviceToken = PUSH_TOKEN;
        request.pushType = PUSH_TYPE;
        // The server response is ignored in all three outcomes. A failed upload is neither retried
        // nor logged.
        protocol.execute(request, new ResponseListener<BaseType>() {
            @Override
            public void onSuccess(BaseType result) {

            }

            @Override
            public void onHttpError(int statusCode, String statusMsg) {

            }

            @Override
            public void onBizError(int errno, String errmsg) {

            }
        });
    }

    public static void registerPush(final Context context) {
        PushHelper.setActivityName(LoadingActivity.class.getName());
        PushHelper.getInstance()
                .register(context, new PushCallback() {
                    @Override
                    public void onResult(int type, String token) {
                        // Only types 1 and 2 update the stored values; any other type keeps the
                        // previous ones. bindPushTags still runs in every case and returns early
                        // if no type was ever stored.
                        switch (type) {
                            case 1:
                                Logger.logDebug("注册FCM 推送成功 ,FCM token=" + token);
                                PUSH_TYPE = 1;
                                PUSH_TOKEN = token;
                                break;
                            case 2:
                                Logger.logDebug("注册个推 推送成功 ,个推 token=" + token);
                                PUSH_TYPE = 2;
                                PUSH_TOKEN = token;
                                break;
                            default:
                                break;
                        }
                        bindPushTags(context);
                    }

                    @Override
                    public void onMessage(Bundle bundle) {
                    }
                });
    }

    public static void bindPushTags(Context context) {
        if (PUSH_TYPE < 0) {
            Logger.logError("token is empty");
            return;
        }

        List<String> tagList = new ArrayList<>();

        tagList.add("Language_" + AppInfo.getLanguage() + "_" + AppInfo.getRegion());
        tagList.add("Language_" + AppInfo.getLanguage());
        tagList.add("Region_" + AppInfo.getRegion());
        tagList.add("Version_" + AppInfo.getVersionName(context));

        // The brand is added only when it consists of 1 to 900 ASCII letters or digits. A brand
        // containing spaces, hyphens or non-ASCII characters gets no Brand_ tag.
        if (Build.BRAND.matches("[a-zA-Z0-9]{1,900}"))
            tagList.add("Brand_" + Build.BRAND);

        // The sex tag needs a user to be available. Before that it is left out, and calling
        // bindPushTags again later adds it.
        UserInfo userInfo = UserAccountManager.getInstance().getUserInfo();
        if (userInfo != null)
            tagList.add("UserSex_" + userInfo.getSexTag());

        String[] tags = new String[tagList.size()];
        for (int i = 0; i < tagList.size(); i++) {
            tags[i] = tagList.get(i);
            Logger.logDebug(tags[i]);
        }
        PushHelper.getInstance().setTags(context, tags);
    }
}
