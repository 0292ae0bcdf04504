/*
 * Builds the single default MQTT connection config: the push host from ApiUrls, one fixed topic,
 * and a client id made from a device id, the connection type and the logged-in user id.
 * createDefaultConfigs calls getHost, buildClientId and buildTopics in turn and wraps the one
 * result in a list of the type MqttHelper.start takes.
 */
package com.cynotro.rokk.backstage.mqtt;

import android.text.TextUtils;

import com.cynotro.common.datacenter.network.ApiUrls;
import com.cynotro.common.debug.Logger;
import com.cynotro.common.tool.AppContextHolder;
import com.cynotro.common.util.ScreenUtils;
import com.cynotro.rokk.account.UserAccountManager;
import com.cynotro.rokk.backstage.DeviceIdProvider;
import com.cynotro.rokk.datatype.MqttConfigInfo;

import java.util.ArrayList;

public class MqttConfigBuilder {

    private static final String TAG = MqttConfigBuilder.class.getSimpleName();

    public static final int DEFAULT_TYPE = 0;

    public static final String USER_TOPIC = "rokk/user/20000";

    /**
     * Returns the push URL whatever type is passed.
     */
    public static String getHost(int type) {
        return ApiUrls.getPushUrl();
    }

    public static ArrayList<MqttConfigInfo> createDefaultConfigs() {
        ArrayList<MqttConfigInfo> result = new ArrayList<>();

        MqttConfigInfo configInfo = new MqttConfigInfo();

        configInfo.type = DEFAULT_TYPE;
        configInfo.host = getHost(DEFAULT_TYPE);
        configInfo.clientID = buildClientId(DEFAULT_TYPE);
        configInfo.subscribeList = buildTopics(false, null);

        result.add(configInfo);

        return result;
    }

    /**
     * Each call returns a new list holding only USER_TOPIC, whatever isLogin and userID are, so
     * callers may modify it.
     */
    public static ArrayList<String> buildTopics(boolean isLogin, String userID) {
        ArrayList<String> topics = new ArrayList<>();

        topics.add(USER_TOPIC);

        return topics;
    }

    /**
     * The id is up to 15 characters of type followed by the device id, then the user id as eight
     * lowercase hex digits. Example: type 0 and device id 123456789012345 give 0123456789012345,
     * cut to 012345678901234; user id 255 adds 000000ff, for 012345678901234000000ff.
     */
    public static String buildClientId(int type) {
        String imei = ScreenUtils.getImei(AppContextHolder.getContext());

        boolean hasImei = true;
        if (TextUtils.isEmpty(imei) || "unknown".equalsIgnoreCase(imei)) {
            hasImei = false;
            Logger.logWithTag(TAG, "getClientID, imei is invalid!");
        } else {
            Logger.logWithTag(TAG, "getClientID, imei is " + imei);
        }

        // An empty or "unknown" value falls back to DeviceIdProvider's custom id, so hasImei is
        // true from here on.
        if (!hasImei) {
            imei = DeviceIdProvider.getCustomImei(AppContextHolder.getContext());
            hasImei = true;
            Logger.logWithTag(TAG, "getClientID, imei is set to random custom :" + imei);
        }

        if (hasImei) {
            String temp = String.valueOf(type) + imei;
            if(temp.length() > 15) {
                temp = temp.substring(0, 15);
                Logger.logWithTag(TAG, "getClientID, imei is reset to " + temp);
            }

            imei = temp;
        }

        // With no user id the suffix is 00000000. A non-empty id must parse as a decimal int, or
        // Integer.valueOf throws NumberFormatException; a negative id prints as its two's
        // complement, so -1 gives ffffffff.
        int userID = 0;
        String userIDString = UserAccountManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(userIDString)) {
            userID = Integer.valueOf(userIDString);
            Logger.logWithTag(TAG, "getClientID, userID is " + userIDString);
        } else {
            Logger.logWithTag(TAG, "getClientID, userID is null!");
        }
        String clientID = imei + String.format("%08x", userID);

        Logger.logWithTag(TAG, "getClientID, final clientID = " + clientID);

        return clientID;
    }
}
